/*
 * Shows one table row per panel group, with the group's summed degradation, its start and end
 * energy, its two capacities and an editable on/off flag. setPanelGroups builds the rows from the
 * SSD and the group ranges. After that, setEnergy, addEnergy, changeLevel and setNumOfPanels
 * change single rows and fire a cell update for each column they alter. grabState and resetState
 * take a snapshot of the rows and put it back later.
 */
package gub.plugins.game.sfb.ui;

import gub.plugins.game.sfb.PaPanelUtil;
import gub.plugins.game.sfb.SSD;

import java.io.Serializable;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.StreamUtil;

public class PanelEnergyTableModel extends AbstractTableModel {
	/**
	 * Each index is one more than the one before it, so the indexes match the header order in
	 * colNames; moving a column means changing both.
	 */
	static final int GROUP_COL =0;
	static final int DEG_COL =GROUP_COL+1;
	static final int START_COL =DEG_COL+1;
	static final int END_COL = START_COL+1;
	static final int CAPACITY_COL = END_COL+1;
	static final int ON_OFF_COL = CAPACITY_COL+1;
	static String[] colNames = {"Group", "Deg.", "Start", "End", "Capacity", "On/Off"};
	/**
	 * Holds one entry per group; setPanelGroups rebuilds the whole array and resetState swaps it
	 * out.
	 */
	PanelGroupEnergy[] panelGroups;
	
	public PanelEnergyTableModel(SSD ssd, PaPanelUtil.PanelGroup[] pg) {
		setPanelGroups(ssd, pg);
	}

	/**
	 * Panel j of a group is looked up by the designation start+j, so a group starting at 4 checks
	 * "4", "5" and so on. Only counted panels add to energy, degradation and the count. Start and
	 * end energy both begin at the same sum, and the group is on only when its status is 1.
	 */
	public void setPanelGroups(SSD ssd, PaPanelUtil.PanelGroup[] pg) {
		panelGroups = new PanelGroupEnergy[pg.length];
		for (int i=0; i<panelGroups.length; i++) {
			PaPanelUtil.Panel[] p = PaPanelUtil.getPanels(ssd, pg[i].getStartPanel(), pg[i].getEndPanel());
			int energy =0;
			int num =0;
			int deg =0;
			boolean on =(pg[i].getStatus()==PaPanelUtil.PANEL_ON? true:false);
			panelGroups[i] =new PanelGroupEnergy();
			for (int j=0; j<p.length; j++) {
				String panelDesignation =""+(j+pg[i].getStartPanel());
				SSD.Box[] b = ssd.findBoxByDesignation(52, panelDesignation);
				// only panels with a box whose state is not 2 are counted
				if ((b !=null) && (b.length !=0) && (b[0].getState(panelDesignation) !=2)) {
					num++;
					energy +=p[j].getEnergy();
					deg +=p[j].getDegradation();
				}
			}
			panelGroups[i].setNumOfPanels(p.length);
			panelGroups[i].setStartEnergy(energy);
			panelGroups[i].setEndEnergy(energy);
			panelGroups[i].setGroupName(pg[i].getName());
			panelGroups[i].setStartingOn(on);
			panelGroups[i].setOn(on);
			panelGroups[i].setNumOfPanels(num);
			panelGroups[i].setDegradation(deg);
			panelGroups[i].setMaxNumOfPanels(p.length);
		}
		fireTableDataChanged();			
	}
	
	/**
	 * Sets every row's end energy back to its start energy and refreshes each End cell on its own.
	 */
	public void resetEndEnergy() {
		for (int i=0; i<panelGroups.length; i++)  {
			panelGroups[i].setEndEnergy(panelGroups[i].getStartEnergy());
			fireTableCellUpdated(i, END_COL);
		}
	}

	@Override
	public int getRowCount() {
		return (panelGroups==null? 0 : panelGroups.length);
	}
	
	@Override
	public String getColumnName(int c) {
		return colNames[c];
	}
	
	@Override
	public int getColumnCount() {
		return colNames.length;
	}
	
	/**
	 * Giving Boolean for the On/Off column makes JTable draw and edit it as a check box.
	 */
	@Override
	public Class<?> getColumnClass(int c) {
		if (c == ON_OFF_COL)
			return Boolean.class;
		else
			return (super.getColumnClass(c));
	}

	@Override
	public Object getValueAt(int row, int col) {
		switch (col) {
		case GROUP_COL:
			return panelGroups[row].getGroupName();
		case DEG_COL:
			return ""+panelGroups[row].getDegradation();
		case START_COL:
			return ""+panelGroups[row].getStartEnergy();
		case END_COL:
			return ""+panelGroups[row].getEndEnergy();
		case CAPACITY_COL:
			return (""+panelGroups[row].getStandardCapacity()+"/"+panelGroups[row].getReinforcedCapacity());
		case ON_OFF_COL:
			return panelGroups[row].isOn();
		default:
			return "";
		}
	}
	
	/**
	 * Only the On/Off column gets here, because isCellEditable refuses every other column, so the
	 * new value is always cast to Boolean.
	 */
	@Override
	public void setValueAt(Object newValue, int row, int col) {
		panelGroups[row].setOn((Boolean)newValue);
		fireTableCellUpdated(row, col);
	}
	  
	@Override
	public boolean isCellEditable(int row, int col) {
		if (col != ON_OFF_COL)
			return false;
		return true;
	}
	
	public PanelGroupEnergy getGroup(int row) {
		return panelGroups[row];
	}
	
	public void setEnergy(int row, int energy) {
		panelGroups[row].setEndEnergy(energy);
		fireTableCellUpdated(row, END_COL);
	}
	
	/**
	 * The group name and both capacities depend on the panel count, so those two cells are
	 * refreshed.
	 */
	public void setNumOfPanels(int row, int num) {
		panelGroups[row].setNumOfPanels(num);
		fireTableCellUpdated(row, GROUP_COL);
		fireTableCellUpdated(row, CAPACITY_COL);
	}
	
	/**
	 * Makes a deep copy through serialization, so later edits to the table do not reach the
	 * snapshot. Because groupName is transient, each copy rebuilds it from name and count the
	 * first time it is read.
	 */
	public PanelGroupEnergy[] grabState() {
		return (PanelGroupEnergy[])StreamUtil.cloneViaSerialization(panelGroups);
	}

	/**
	 * Keeps the given array itself, without copying it, and redraws the whole table.
	 */
	public void resetState(PanelGroupEnergy[] p) {
		this.panelGroups =p;
		fireTableDataChanged();			
	}
	
	public static class PanelGroupEnergy implements Serializable{
		
		/**
		 * Caches the display text; setNumOfPanels clears it and getGroupName rebuilds it when next
		 * asked.
		 */
		private transient String groupName;
		private String name;
		private int degradation;
		private int startEnergy;
		private int endEnergy;
		private boolean on;
		private boolean startingOn;
		private int numOfPanels;
		private int maxNumOfPanels;
		
		
		/**
		 * Both capacities are the panel count times a per-panel amount, minus degradation; for
		 * example, 4 panels with 3 degradation give 21 standard and 37 reinforced.
		 */
		public int getStandardCapacity() {
			return ((6*getNumOfPanels())-getDegradation());
		}
		
		public int getReinforcedCapacity() {
			return ((10*getNumOfPanels())-getDegradation());
		}
		
		public String getGroupName() {
			if (groupName ==null)
				groupName =name+"("+getNumOfPanels()+")";
			return groupName;
		}
		/**
		 * Writes to name, not to the cached groupName, so the shown text only changes after the
		 * cache is cleared.
		 */
		public void setGroupName(String groupName) {
			this.name = groupName;
		}
		public int getDegradation() {
			return degradation;
		}
		public void setDegradation(int degradation) {
			this.degradation = degradation;
		}
		public int getStartEnergy() {
			return startEnergy;
		}
		public void setStartEnergy(int startEnergy) {
			this.startEnergy = startEnergy;
		}
		public int getEndEnergy() {
			return endEnergy;
		}
		public void setEndEnergy(int endEnergy) {
			this.endEnergy = endEnergy;
		}
		public boolean isOn() {
			return on;
		}	
		public void setOn(boolean on) {
			this.on = on;
		}
		public int getNumOfPanels() {
			return numOfPanels;
		}
		public void setNumOfPanels(int numOfPanels) {
			this.numOfPanels = numOfPanels;
			groupName =null;
		}
		public boolean isStartingOn() {
			return startingOn;
		}
		public void setStartingOn(boolean startingOn) {
			this.startingOn = startingOn;
		}
		public int getMaxNumOfPanels() {
			return maxNumOfPanels;
		}
		public void setMaxNumOfPanels(int maxNumOfPanels) {
			this.maxNumOfPanels = maxNumOfPanels;
		}
	}

	/**
	 * Lowers end energy to the cap for the given per-panel capacity and returns the amount cut
	 * off. For example, 3 panels at 6 with 2 degradation cap at 16, so an end energy of 20 becomes
	 * 16 and the call returns 4; energy at or below the cap returns 0.
	 */
	public int changeLevel(int row, int undamagedPanelCapacity) {
		PanelGroupEnergy group =panelGroups[row];
		int lostEnergy =0;
		int maxEnergy = ((group.getNumOfPanels() *undamagedPanelCapacity)-group.getDegradation());
		if (group.getEndEnergy() > maxEnergy) {
			lostEnergy =group.getEndEnergy() -maxEnergy;
			if (maxEnergy != group.getEndEnergy()) {
				group.setEndEnergy(maxEnergy);
				fireTableCellUpdated(row, END_COL);
			}
		}
		return lostEnergy;
	}

	/**
	 * Returns the energy that was actually taken in, not the surplus. For example, with a cap of
	 * 16 and an end energy of 10, adding 8 stores 16 and returns 6. When the group is off the cap
	 * is 0, so end energy drops to 0 and the return is minus the old end energy.
	 */
	public int addEnergy(int row, int undamagedPanelCapacity, int energy) {
		PanelGroupEnergy group =panelGroups[row];
		int extraEnergy = energy;
		int maxEnergy = ((group.getNumOfPanels() *undamagedPanelCapacity)-group.getDegradation());
		int newEnergy = extraEnergy +group.getEndEnergy();
		if (!group.isOn())
			maxEnergy = 0;
		if (newEnergy > maxEnergy) {
			extraEnergy = maxEnergy -group.getEndEnergy();
			if (group.getEndEnergy() != maxEnergy) {
				group.setEndEnergy(maxEnergy);
				fireTableCellUpdated(row, END_COL);
			}
		} else {
			if (group.getEndEnergy() != newEnergy) {
				group.setEndEnergy(newEnergy);
				fireTableCellUpdated(row, END_COL);
			}
		}
		return extraEnergy;
	}
	
}
