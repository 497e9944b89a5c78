/*
 * Loads tables of mountable option choices, keyed by an integer kind, from comma-separated files
 * and hands them to UI code. loadOptions reads an index file whose rows give an attribute, a kind
 * and a per-kind file. loadOptionSelection parses each per-kind file into an OptionSelection of
 * OptionBox entries and stores it in the shared static table. That table is never cleared, so a
 * repeat load adds entries or overwrites existing ones. getAbbreviation needs
 * loadOptionAbbreviations to have run first, because kindAbbrev starts out null.
 */
package gub.plugins.game.sfb;

import gub.Util;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

public class OptionSelection {
	static Hashtable selection = new Hashtable();
	static Hashtable kindAbbrev;
	static int[] listOfTypes;
	
	public static void loadOptions(String name,String dir) throws FileNotFoundException {
		ArrayList iList = new ArrayList();
		DelimitedFile df = new DelimitedFile(name,",",false,true);
		df.readFile();
		for (int r=0;r<df.getRowCount();r++) {
			DelimitedLine dl = df.getRow(r);
			// Rows with fewer than three fields are skipped. A non-numeric second field throws
			// NumberFormatException, which aborts the load and leaves listOfTypes as it was.
			if (dl.size() >= 3) {
				int kind = Integer.valueOf(dl.elementAt(1)).intValue();
				String file = Util.getFullPath(dir,dl.elementAt(2),true);
				loadOptionSelection(dl.elementAt(0),kind,file);
				iList.add(new Integer(kind));
			}
		}
		// Holds the kinds in file order. A duplicate kind appears twice here, while selection
		// keeps only the last one loaded.
		listOfTypes = new int[iList.size()];
		for (int i=0;i<iList.size();i++) {
			Integer it = (Integer)iList.get(i);
			listOfTypes[i] = it.intValue();
		}
		df = null;
	}
	
	public static void loadOptionSelection(String s,int kind,String file) throws FileNotFoundException {
		OptionSelection os = new OptionSelection(s);
		DelimitedFile df = new DelimitedFile(file,",",false,true);
		df.readFile();
		for (int r=0;r<df.getRowCount();r++) {
			DelimitedLine dl = df.getRow(r);
			// Each row holds a size, a kind name and a firing arc, in that order.
			if (dl.size() >= 3) {
				os.addOptionBox(new OptionBox(
						Integer.valueOf(dl.elementAt(0)),
						dl.elementAt(1),
						dl.elementAt(2)));
			}
		}
		// Loading the same kind again replaces the earlier selection.
		selection.put(new Integer(kind),os);
		os = null;
	}
	
	public static void loadOptionAbbreviations(String file) throws FileNotFoundException {
		// Only the first call loads anything; later calls are ignored even if they name a
		// different file.
		if (kindAbbrev != null) return;
		DelimitedFile df = new DelimitedFile(file,"=",false,true);
		df.readFile();
		kindAbbrev = df.loadResourceIntoHash();
		df = null;
	}
	
	public static int[] getListOfBoxTypes() { 
		return listOfTypes;
	}
	
	public static OptionSelection getSelection(int kind) {
		return (OptionSelection)selection.get(new Integer(kind));
	}
	
	public static String getAbbreviation(int kind) {
		return (String)kindAbbrev.get(new Integer(kind));
	}
	
	protected Vector optionBoxes = new Vector();
	protected String attribute;
	
	public OptionSelection(String a) {
		attribute = a;
	}
	
	public String getAttribute() {
		return attribute;
	}
	
	protected void addOptionBox(OptionBox ob) {
		optionBoxes.addElement(ob);
	}
	
	public Vector getOptionBoxes() {
		return optionBoxes;
	}
	
	/**
	 * Builds a new Vector of the boxes whose size is at most the slot size, in file order. For
	 * example, boxes of size 1, 2 and 3 with size 2 yield the first two.
	 */
	public Vector getOptionBoxesForSize(int size) {
		Vector v = new Vector();
		for (int i=0;i<optionBoxes.size();i++) {
			OptionBox ob = (OptionBox)optionBoxes.elementAt(i);
			if (ob.canFit(size))
				v.addElement(ob);
			ob = null;
		}
		return v;
	}
	
	/**
	 * Returns the first box in file order that matches the kind and fits, or null if none does.
	 */
	public OptionBox getOptionBox(int size,int kind) {
		for (int i=0;i<optionBoxes.size();i++) {
			OptionBox ob = (OptionBox)optionBoxes.elementAt(i);
			if ((ob.getKind() == kind) && ob.canFit(size))
				return ob;
			ob = null;
		}
		return null;
	}
	
	public static class OptionBox {
		int size;
		int kind;
		int firingArc;
		
		public OptionBox(int size,String n,String arc) {
			this.size = size;
			// An unknown kind name leaves kind at its default of 0.
			Integer in = SSD.getKindInt(n);
			if (in != null)
				kind = in.intValue();
			firingArc = SSD.convertStringToFiringArc(arc);
		}
		
		public int getSize() { return size; }
		
		/**
		 * A box fits a slot when it needs no more than the slot's size, so a size-2 box fits slots
		 * of size 2 and up.
		 */
		public boolean canFit(int s) {
			return size <= s;
		}
		
		public int getKind() { return kind; }
		public int getFiringArc() { return firingArc; }
		
		public String toString() {
			return SSD.getLabel(kind, null, firingArc);
		}
		
		public void copyMount(SSD.Box b) {
			int dh[] = SSD.getDefaultHits(kind);
			b.setKind(kind);
			b.setPossibleHits(dh);
		}
		
	}
}
