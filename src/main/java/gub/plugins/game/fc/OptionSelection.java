/*
 * Loads, into static tables shared by all callers, which option boxes may be mounted for each box
 * type, plus an abbreviation table. loadOptions reads an index file whose rows give an attribute,
 * an integer box type and a file path relative to baseDir; each named file is read by
 * loadOptionSelection into one OptionSelection stored under that type, and the types are kept in
 * file order. Each option row gives a size, a kind name and a firing arc. Lookups by size or kind
 * then return the boxes that fit a given number of spaces.
 */
package gub.plugins.game.fc;

import gub.Util;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

public class OptionSelection
	{
	/**
	 * Keyed by Integer box type; loading the same type again replaces its earlier selection.
	 */
	static Hashtable        selection = new Hashtable();
	static Hashtable kindAbbrev;
	static int [] listOfTypes;

	public static void loadOptions(String optFile, String baseDir)
	throws FileNotFoundException
    	{
		int i;
		DelimitedLine boxLine;
		DelimitedFile optionsFile;
		ArrayList typesList = new ArrayList();
		   optionsFile = new DelimitedFile(optFile, ",", false, true);
		   optionsFile.readFile();
		 for(i=0; i < optionsFile.getRowCount(); i++)
		    	{
		    	boxLine = optionsFile.getRow(i);
		    	// Rows with fewer than three fields are skipped; a type that is not an integer
		    	// throws NumberFormatException.
		    	if(boxLine.size() >= 3)
		    		{
		    		int type = Integer.valueOf(boxLine.elementAt(1)).intValue();
		    		loadOptionSelection(boxLine.elementAt(0), type, Util.getFullPath(baseDir, boxLine.elementAt(2), true));
		    		typesList.add(new Integer(type));
		    		}
		    	}
		 // Rebuilt on every call in file order, keeping duplicate types.
		 listOfTypes = new int[typesList.size()];
		 for(i = 0; i < typesList.size(); i++)
		 	{
		 	Integer t = (Integer) typesList.get(i);
		 	listOfTypes[i] = t.intValue();
		 	}
		 optionsFile = null;
      	}
	
    public static void loadOptionSelection(String attribute, int type, String fname)
    throws FileNotFoundException
		{
		int i;
		DelimitedLine boxLine;
		DelimitedFile optionsFile;
		OptionSelection select;
		OptionBox box;
		select = new OptionSelection(attribute);
		  optionsFile = new DelimitedFile(fname, ",", false, true);
		    	optionsFile.readFile();
		    	for(i = 0; i < optionsFile.getRowCount(); i++)
		    		{
		    		boxLine = optionsFile.getRow(i);
		    		// Short rows are skipped, and boxes whose kind name is unknown are dropped
		    		// below.
		    		if(boxLine.size() < 3)
		    			continue;
		    		box = new OptionBox(Integer.valueOf(boxLine.elementAt(0)).intValue(),
		    							boxLine.elementAt(1), boxLine.elementAt(2));
		    		if(box.getKind() >= 0)
		    			select.addOptionBox(box);
		    		}
		    	optionsFile = null;
		    	selection.put(new Integer(type), select);
		}
    
    public static void loadOptionAbbreviations(String fname)
    throws FileNotFoundException
    	{
    	DelimitedFile optionsFile;
    	// The table is loaded only once; later calls return at once, even with a different file.
    	if(kindAbbrev != null)
    		return;
    	optionsFile = new DelimitedFile(fname, "=", false, true);
    	optionsFile.readFile();
    	kindAbbrev = optionsFile.loadResourceIntoHash();
    	optionsFile = null;
    	}
    
    public static int [] getListOfBoxTypes()
    	{
    	return listOfTypes;
    	}
    
    public static OptionSelection getSelection(int boxType)
    	{
    	return (OptionSelection)selection.get(new Integer(boxType));
    	}
  
    
    public static String getAbbreviation(int kind)
    	{
    	return (String)kindAbbrev.get(new Integer(kind));
    	}
    
	protected Vector optionBoxes = new Vector();
	protected String attribute;

	public OptionSelection(String attribute)
		{
		super();
		this.attribute = attribute;
		}

	public String getAttribute()
		{
		return attribute;
		}
	protected void addOptionBox(OptionBox box)
		{
		optionBoxes.addElement(box);
		}

	public Vector getOptionBoxes()
		{
		return optionBoxes;
		}
	/** returns all boxes that can fit 
	 */
	public Vector getOptionBoxesForSize(int numBoxes)
		{
		Vector boxes = new Vector();
		int i;
		OptionBox optBox;
		for(i = 0; i < optionBoxes.size(); i++)
			{
			optBox = (OptionBox)optionBoxes.elementAt(i);
			if(optBox.canFit(numBoxes))
				boxes.addElement(optBox);
			optBox = null;
			}
		return boxes;
		}
	/**
	 * Returns the first box of the given kind that fits, or null if none does.
	 */
	public OptionBox getOptionBox(int numBoxes, int kind)
		{
		int i;
		OptionBox optBox;
		for(i = 0; i < optionBoxes.size(); i++)
			{
			optBox = (OptionBox)optionBoxes.elementAt(i);
			if(optBox.getKind() == kind && optBox.canFit(numBoxes))
				return optBox;
			optBox = null;
			}
		return null;
		}

	public static class OptionBox
		{
		int size;
		/**
		 * Stays -1 when SSD.getKindInt returns null for the kind name.
		 */
		int kind = -1;
		int firingArc;
		public OptionBox(int size, String type, String firing)
			{
			this.size = size;
			Integer kindInt = SSD.getKindInt(type);
			if(kindInt != null)
				kind = kindInt.intValue();
			firingArc = SSD.convertStringToFiringArc(firing);
			}
		public int getSize()
			{
			return size;
			}
		public boolean canFit(int space)
			{
			return (size <= space);
			}
		public int getKind()
			{
			return kind;
			}
		public int getFiringArc()
			{
			return firingArc;
			}
		public String toString()
			{
			return SSD.getLabel(kind, null, firingArc);
			}
		/**
		 * Copies the kind and its default hits onto the box; the firing arc is not copied.
		 */
		public void copyMount(SSD.Box b)
			{
			int hits[] = SSD.getDefaultHits(kind);
			b.setKind(kind);
			b.setPossibleHits(hits);
			}
		}


	}
