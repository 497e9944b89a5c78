/*
 * Table model with Ship, Weapon and State columns and one row per multi-turn arming weapon box on
 * each ship-attributes object in the given list; other list entries are skipped. Each row
 * remembers the box's starting state and a current state. Editing column 2 maps the chosen mode to
 * a new state through the weapon's state diagram. getChangedWeapons returns the rows whose state
 * now differs from the start.
 */
package gub.plugins.game.fc.ui;

import gub.plugins.game.fc.SystemBoxStatus;
import gub.plugins.game.fc.WeaponStateDiagram;
import gub.plugins.game.fc.gp.FCShipGamePieceAttributes;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class EndOfTurnWeaponTableModel extends AbstractTableModel {
	static final String[] columns = {"Ship","Weapon","State"};
	List weapons = null;
	
	public EndOfTurnWeaponTableModel(List weapons)
	{
		init(weapons);
	}
	
	protected void init(List obj)
	{
		weapons = new ArrayList();
		int i;
		for (i=0;i<obj.size();i++)
		{
			if (obj.get(i) instanceof FCShipGamePieceAttributes)
			{
			  FCShipGamePieceAttributes s = (FCShipGamePieceAttributes) obj.get(i);
			  SystemBoxStatus[] boxes = s.getSystemBoxStatus();
			  if (boxes != null)
			  {
			    for (int j=0;j<boxes.length;j++)
			    {
				      if (WeaponStateDiagram.isMultiTurnArmingWeapon(boxes[j].getKind()))
				      {
					     WeaponEOTState ws = new WeaponEOTState();
					     ws.setGamePiece(s);
					     ws.setStartingState(boxes[j].getCurrentState());
					     ws.setState(boxes[j].getCurrentState());
					     ws.setBox(boxes[j]);
					     weapons.add(ws);
				      }
			    }
			  }
			} 
		}
		
	}
	
	public int getRowCount() {
		if (weapons == null)
			return 0;
		return weapons.size();
	}

	public int getColumnCount() {
		return columns.length;
	}
	
	public String getColumnName(int column) {
		return columns[column];
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		WeaponEOTState ws =(WeaponEOTState) weapons.get(rowIndex);
		switch (columnIndex)
		{
			case 0:
				return ws.getGamePiece().getLabel();
			case 1:
				return ws.getBox().getLabel();
			case 2:
				return ws.getState();
			default:
				return "";
				
		}
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) 
	{
		setMode(rowIndex, (String)aValue);
	}
	
	public void setMode(int row, String mode)
	{ 
	      WeaponEOTState ws = (WeaponEOTState) weapons.get(row);
	      if (ws == null)
	         return;
	      // The new state is always derived from the starting state, not the current one, so
	      // choosing modes repeatedly never stacks changes.
	      String weapStatus = getNewState(ws.getBox().getKind(), ws.getStartingState(), mode);
	      System.out.println("setMode: row = " + row + " mode = " + mode + " status = " + weapStatus);
	      ws.setState(weapStatus);
	      fireTableCellUpdated(row, 2);
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) 
	{
		if (columnIndex == 2)
			return true;
		return false;
	}
	
	/**
	 * Dropdown order: the starting state's fire mode, then "Empty" (each added only if the linked
	 * states, looked up with 4, don't already contain it), then all linked states. Example: linked
	 * states [A, Empty] with fire mode F give [F, A, Empty].
	 */
	public String[] getPossibleModes(int row)
	{
		WeaponEOTState ws = (WeaponEOTState) weapons.get(row);
		
		WeaponStateDiagram wsd = WeaponStateDiagram.getWeaponStateDiagram(ws.getBox().getKind());
	    WeaponStateDiagram.State state = wsd.getState(ws.getStartingState());
		
		List l = wsd.getLinkedStates(ws.getStartingState(), WeaponStateDiagram.END_OF_TURN);
		
		List sl = new ArrayList();
		if (!l.contains(state.getFireMode()))
			sl.add(state.getFireMode());
		
		if (!l.contains("Empty"))
			sl.add("Empty");
		
		sl.addAll(l);

	    return (String[]) sl.toArray(new String[0]);
	}
	
	/**
	 * Static, so callers can map a mode to a state without a model instance; it delegates to the
	 * diagram for the weapon kind.
	 */
	static public String  getNewState(int system, String currentState, String mode)
	{
	    WeaponStateDiagram wsd = WeaponStateDiagram.getWeaponStateDiagram(system);
	    
	    return wsd.getStateFromEndOfTurnMode(currentState, mode);
	}

	/**
	 * Returns the live internal list, not a copy.
	 */
	public List getWeapons()
	{
		return weapons;
	}
	
	public List getChangedWeapons()
	{
		List l = new ArrayList();
		if (weapons == null)
			return l;
		int i;
		for (i=0;i<weapons.size();i++)
		{
			WeaponEOTState s = (WeaponEOTState) weapons.get(i);
			if (s.isChanged())
				l.add(s);
		}
		
		return l;
	}
	
	static public class WeaponEOTState {
		private FCShipGamePieceAttributes gamePiece;
		private SystemBoxStatus box;
		private String state;
		private String startingState;
		
		public FCShipGamePieceAttributes getGamePiece() {
			return gamePiece;
		}
		public void setGamePiece(FCShipGamePieceAttributes gamePiece) {
			this.gamePiece = gamePiece;
		}
		public SystemBoxStatus getBox() {
			return box;
		}
		public void setBox(SystemBoxStatus box) {
			this.box = box;
		}
		
		/**
		 * A row with a null state counts as unchanged. Otherwise any difference from the starting
		 * state marks it changed, including when the starting state is null.
		 */
		public boolean isChanged()
		{
			if (state == null)
				return false;
			
			if (!state.equals(getStartingState()))
				return true;
			return false;
		}
		public String getState() {
			return state;
		}
		public void setState(String state) {
			this.state = state;
		}
		public String getStartingState() {
			return startingState;
		}
		public void setStartingState(String startingState) {
			this.startingState = startingState;
		}
		
	
	}
	

	
}
