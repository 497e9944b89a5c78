/*
 * Keeps, per ship type, a list of option mounts read from a comma-delimited file, and maps option
 * kinds to abbreviations read from an '='-delimited file. Both are held in static tables shared by
 * every caller. loadOptionSelection must run for a ship type before getSelection returns anything
 * for it, and loadOptionAbbreviations must run before getAbbreviation. Each OptionBox stores a
 * mount string in which every character names a mount, with the first being the main one. It also
 * holds a kind and firing arc converted through SSD and can copy them onto an SSD box.
 */
package gub.plugins.game.sfb_cadet;

import gub.plugins.game.sfb.SSD;

import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Vector;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

public class OptionSelection {
	
	/**
	 * Maps ship type to OptionSelection; loading the same type again replaces the earlier entry.
	 */
	static Hashtable selection = new Hashtable();    
	/**
	 * Filled once; later calls to loadOptionAbbreviations return early, even when given a
	 * different file name.
	 */
	static Hashtable kindAbbrev = null;
	protected Vector optionBoxes;  // OptionBoxes
    
    public OptionSelection(){
    	optionBoxes = new Vector();
    }
    
    public static void loadOptionSelection( String shipType, String optionDir)
		throws FileNotFoundException {        
        OptionSelection sel = new OptionSelection();        
        DelimitedFile dFile = new DelimitedFile( optionDir, ",", false, true);
        dFile.readFile();
        for( int i = 0; i < dFile.getRowCount(); i++){
        	 DelimitedLine line = dFile.getRow( i);
        	 // Rows with fewer than three fields are skipped, and fields beyond the third are
        	 // ignored. The three fields are taken as mount string, kind name and firing arc text.
        	 if( line.size() >= 3){
        		 sel.addOptionBox( line.elementAt(0), line.elementAt(1), line.elementAt(2));
        	 }
        	 line = null;
        }

        selection.put( shipType, sel);
        dFile = null;
    }
    
    public static void loadOptionAbbreviations( String filename) throws FileNotFoundException{
    	if( kindAbbrev != null ){
    		return;
    	}
    	DelimitedFile dFile = new DelimitedFile( filename, "=", false, true);
        dFile.readFile();
        kindAbbrev = dFile.loadResourceIntoHash();
        dFile = null;
    }
    
    public static OptionSelection getSelection( String shipType){
    	return (OptionSelection)selection.get( shipType);
    }
    
    public static String getAbbreviation( int kind){
    	// Throws NullPointerException if the abbreviations were never loaded. The key is an
    	// Integer, so it matches only if the loaded table holds Integer keys.
    	return (String)kindAbbrev.get( new Integer( kind));
    }
    
    protected void addOptionBox( String optionMount, String kindStr, String firingArcStr){       
       OptionBox box = new OptionBox( optionMount, kindStr, firingArcStr);       
       optionBoxes.addElement( box);
    }    

    public Vector getOptionBoxes(){
    	return optionBoxes;
    }
    
    /**
     * Collects the distinct one-character mounts of all boxes in first-seen order; for example,
     * boxes "AB" and "BC" give A, B, C.
     */
    public Vector getMounts(){
    	Vector vector = new Vector();
    	for( int i = 0; i < optionBoxes.size(); i++){
    		OptionBox optionBox = (OptionBox)optionBoxes.elementAt( i);
    		Vector mounts = optionBox.getMounts();
    		for( int j = 0; j < mounts.size(); j++){
    			if( !vector.contains( mounts.elementAt(j))){
    				vector.addElement( mounts.elementAt(j));
    			}
    		}
    		optionBox = null;
    		mounts = null;
    	}
    	return vector;
    }
    
    public boolean usesMount( String mount){    	    	
    	for( int i = 0; i < optionBoxes.size(); i++){
    		OptionBox optionBox = (OptionBox)optionBoxes.elementAt( i);
    		if( optionBox.usesMount( mount)){
    			return true;
    		}
    	}
    	return false;
    }
    
    public boolean isAssociatedMount( String mount){
    	for( int i = 0; i < optionBoxes.size(); i++){
    		OptionBox optionBox = (OptionBox)optionBoxes.elementAt( i);
    		if( optionBox.isAssociatedMount( mount)){
    			return true;
    		}    		
    	}
    	return false;
    }
    
    public Vector getOptionBoxesForMount( String mount){
    	Vector vector = new Vector();
    	// The first element is always an empty OptionBox (kind -1) for the mount itself. It is
    	// followed by boxes whose mount string starts with mount: "A" matches "A" and "AB" but not
    	// "BA".
    	vector.addElement( new OptionBox( mount));
    	for( int i = 0; i < optionBoxes.size(); i++){
    		OptionBox optionBox = (OptionBox)optionBoxes.elementAt( i);
    		if( optionBox.getOptionMount().startsWith( mount)){
    			vector.addElement( optionBox);
    		}
    		optionBox = null;
    	}
    	return vector;
    }
    
    /**
     * Returns the first box of the given kind whose mount string contains mount anywhere, or null
     * if there is none.
     */
    public OptionBox getOptionBox( String mount, int kind){    	
    	for( int i = 0; i < optionBoxes.size(); i++){
    		OptionBox optionBox = (OptionBox)optionBoxes.elementAt( i);
    		if( optionBox.getKind() == kind &&
    			optionBox.usesMount( mount)){    			
    			return optionBox;
    		}
    		optionBox = null;
    	}
    	return null;
    }

    
    public class OptionBox {
    	String optionMount;
    	int kind;
    	int firingArc;
    	
    	
    	
    	public OptionBox( String optionMount, String kindStr, String firingArcStr){    		
    		this.optionMount = optionMount;    		    		
    		Integer intKind = SSD.getKindInt( kindStr);
    		// An unknown kind name leaves kind at 0 rather than -1, so such a box does not count
    		// as empty.
    		if( intKind != null ){
    			kind = intKind.intValue();
    		}
    		firingArc = SSD.convertStringToFiringArc( firingArcStr);
    	}
    	
    	public OptionBox( String optionMount){
    		this.optionMount = optionMount;
    		kind = -1;
    	}
    	
    	public OptionSelection getOptionSelection(){
    		return OptionSelection.this;
    	}
    	
    	public String getOptionMount(){
    		return optionMount;
    	}
    	public String getMainOptionMount(){
    		// An empty mount string throws StringIndexOutOfBoundsException here.
    		return optionMount.substring( 0, 1);
    	}
    	public boolean usesMount( String mount){    		
    		// This is a substring test, so "AB" uses "A", "B" and "AB".
    		return optionMount.indexOf( mount) >= 0 ? true : false;    		
    	}
    	public boolean isAssociatedMount( String mount){
    		// Position 0 is excluded, so the main mount is never associated: for "AB", B is
    		// associated and A is not.
    		return optionMount.indexOf( mount) > 0 ? true : false;
    	}
    	public String getAssociatedMounts(){
    		return optionMount.substring( 1);
    	}
    	public Vector getMounts(){    		
    		Vector vector = new Vector();
    		for( int i = 0; i < optionMount.length(); i++){
    			vector.addElement( optionMount.substring( i, i+1));
    		}
    		return vector;
    	}
    	public int getKind(){
    		return kind;
    	}
    	public int getFiringArc(){
    		return firingArc;
    	}
    	public boolean isEmpty(){
    		return kind == -1;
    	}
    	/**
    	 * An empty box prints as an empty string.
    	 */
    	public String toString(){
    		if( isEmpty()){
    			return "";
    		}
    		return SSD.getLabel( kind, null, firingArc);
    	}
    	
    	/**
    	 * Overwrites the box's kind, firing arc and possible hits with this option's kind, its
    	 * firing arc and the default hits SSD gives for that kind.
    	 */
    	public void copyMount( SSD.Box box){
    		int[] hits = SSD.getDefaultHits( kind);
    		box.setKind( kind);
    		box.setFiringArc( firingArc);    		
    		box.setPossibleHits( hits);
    	}
    }
}
