/*
 * Counts PA panel energy from the state of an SSD's boxes into a Panel, writes a Panel's energy
 * back as box states, and converts PanelGroup arrays to and from a comma-separated text. getPanel
 * must run before setPanelEnergy, since it records the starting energy that setPanelEnergy
 * compares against to skip unchanged panels.
 */
package gub.plugins.game.fc;

import java.io.Serializable;
import java.util.Vector;

import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.StringSplitter;

/**
 * Reads and writes PA panel energy on an SSD and converts
 * panel groups to and from their string form.
 */
public class PaPanelUtil {
  
  public static Panel[] EMPTY_ARRAY = new Panel[0];
  public static final int PANEL_ON = 1;
  public static final int PANEL_OFF = 0;
  
  /**
   * Capacity per panel: setPanelEnergy leaves numOfPanels * REINFORCED_LEVEL boxes usable and sets
   * the rest to state 2.
   */
  public static final int REINFORCED_LEVEL = 10;
  
	/**
	 * For SSD's that have the PA track defined using the PA box.
	 * @param ssd
	 * @param designation
	 * @return
	 * Returns null if boxes can't be found.
	 */
	public static Panel getPanel(SSD ssd, String designation) {		
		SSD.Box bu[] = ssd.findBoxByHit(31, false);
		if (bu==null || bu.length==0) return null;
		
		Panel p = new Panel();
		for (int i=0;i<bu.length;i++){	
			// Matching uses contains, so a box counts when its designation is any substring of the
			// given designation; for "AB", boxes marked "A", "B" and "AB" all count.
			if (designation.contains(bu[i].getDesignation())) {
				p.incrementMaxEnergy();
				// Each matching box counts toward maxEnergy, and those in state 3 also toward
				// energy.
				if (bu[i].getState()==3) p.incrementEnergy();
			}
		}
		
		bu = ssd.findBoxByKind(46, true); 
		if (bu==null || bu.length==0) return null;
		for (int i=0;i<bu.length;i++){	
			if (designation.contains(bu[i].getDesignation())) {
				p.incrementNumOfPanels();
			}
		}
		// Snapshot taken after counting so setPanelEnergy can tell whether the energy was edited.
		p.initStarts();
		return p;
	}
	
	
	/**
	 * Convenience method to force panel to its correct status
	 * 
	 * @param ssd
	 * @param designation
	 * @param panel
	 * @return
	 * Returns true if values were changed.
	 */
	public static boolean setPanelEnergy(SSD ssd, String designation, Panel panel) {
		return setPanelEnergy(ssd, designation, panel, false);
	}
	
	/**
	 * Convenience method to force panel to its correct status
	 * 
	 * @param ssd
	 * @param designation
	 * @param panel
	 * @param forceIfEqual
	 * @return
	 * Returns true if values were changed.
	 */
	public static boolean setPanelEnergy(SSD ssd, String designation, Panel panel, boolean forceIfEqual) {
		if (ssd==null || panel==null || designation==null) return false;
		int allocatedOffset;

		// Unchanged energy returns false unless forced; past this point the result is always true.
		if (panel.getStartingEnergy()==panel.getEnergy() && !forceIfEqual) return false;
		
		boolean  retVal = true;
		
		allocatedOffset = panel.getNumOfPanels() * REINFORCED_LEVEL;
		
		SSD.Box bu[] = ssd.findBoxByHit(31, designation, false);
		
		//energized boxes first, then pending up to the panel capacity, the rest disabled
		for (int i=0;i<bu.length;i++){			
			// Example: 2 panels with energy 5 over 25 boxes sets boxes 0 to 4 to state 3, 5 to 19
			// to state 1 and 20 to 24 to state 2; energy is tested first, so it wins over the
			// capacity limit.
			if (i<panel.getEnergy()) bu[i].changeState(3);
			else if (i >= allocatedOffset ) bu[i].changeState(2);
			else bu[i].changeState(1);
		}
		bu = null;
		return retVal;
	}
				
	
	public static PanelGroup[] createPanelGroups(String str) {
		if (str==null) return null;
		Vector v = StringSplitter.splitString(str,",");
		Vector v2 = new Vector();
		for (int i = 0; i < v.size(); i++) {
			Vector v3 = StringSplitter.splitString((String)v.elementAt(i),"-");
			PanelGroup ag = new PanelGroup();
			// Each comma-separated entry is read as name-designation, such as "Fore-AB", and needs
			// a second part; every group starts PANEL_ON.
			ag.setDesignation((String)v3.elementAt(1));
			ag.setName((String)v3.elementAt(0));
			ag.setStatus(PANEL_ON);
			v2.addElement(ag);
		}
		PanelGroup[] ags = new PanelGroup[v2.size()];
		v2.copyInto(ags);
		return ags;
	}
	
	public static String createPanelGroupsString(PanelGroup[] masses) {
		StringBuffer buf = new StringBuffer();
		// Inverse of createPanelGroups; status is not written, so groups read back from the string
		// are PANEL_ON again.
		for (int i = 0; i < masses.length; i++) {
			if (i>0) buf.append(',');
			buf.append(masses[i].getName());
			buf.append('-');
			buf.append(masses[i].getDesignation());
		}
		return buf.toString();
	}
	
	public static class PanelGroup implements Serializable {		
		static final long serialVersionUID = 75899299264605175L;

		String name;
		String designation;
		int status = PANEL_ON;
		
		public PanelGroup() { }
		
		public PanelGroup(String name, String designation) {
			this.name = name;
			this.designation = designation;
		}
		
		public PanelGroup cloneObject() {
			return (PanelGroup)StreamUtil.cloneViaSerialization(this);
		}
				
		public String getName() { return name; }
		public void setName(String d) { name = d; }
		public int getStatus() {return status; }
		public void setStatus(int s) { status = s; }
		public String getDesignation() { return designation; }
		public void setDesignation(String d) { designation = d; }		
		
	}

	public static class Panel implements Serializable  {
		
		static final long serialVersionUID = -45125605260108313L;
		
		/**
		 * Energy as counted by getPanel, kept by initStarts for comparison in setPanelEnergy.
		 */
		int startingEnergy;
		int maxEnergy;
		int energy;
		int numOfPanels;
		
		public Panel() { }
		
		public void initStarts() { startingEnergy = energy; }
		
		public int getEnergy() { return energy; }
		public void setEnergy(int e) { energy = e; }
		public int getMaxEnergy() { return maxEnergy; }
		public void setMaxEnergy(int e) { maxEnergy = e; }
		public void incrementEnergy() { energy++; }
		public void decrementEnergy() { energy--; }
		public void incrementMaxEnergy() { maxEnergy++; }
		public void incrementNumOfPanels() { numOfPanels++; }
		public void decrementNumOfPanels() { numOfPanels--;}
		public int getNumOfPanels() { return numOfPanels; }
		public int getStartingEnergy() { return startingEnergy; }
		public String getStartingString() { return getStartingEnergy()+"e"; }		
		public String toString() { return getEnergy()+"e"; }
	}

}
