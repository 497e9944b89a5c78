/*
 * Builds a Swing table of every empty shuttle box on one or more ships, one row per box, so the
 * user can tick boxes for launch and set direction, speed, target and special instructions.
 * addGamePiece fills the rows. Ticking or unticking the launch column renumbers the ticked rows in
 * launch order and reruns rename with the last naming settings, so names always follow the current
 * order. checkDupNames and checkFacing validate the ticked rows. getTargetSelection then turns
 * them into sorted ShuttleTargetSelection arrays keyed by the owning piece's ID. maxIndex and the
 * per-row indexes are shared state that setValueAt and removeIndexFromList keep in step.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.Util;
import gub.gp.GamePieceListInfo;
import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.SortUtil;

public class MultiShipShuttleLaunchTableModel extends AbstractTableModel {
	
	public static final int LAUNCH_COLUMN = 0;
	public static final int UNIT_NAME_COLUMN = 1;
	public static final int DESIGNATOR_COLUMN = 2;
	public static final int NAME_COLUMN = 3;
	public static final int TYPE_COLUMN = 4;
	public static final int MISSION_COLUMN = 5;
	public static final int FACING_COLUMN = 6;
	public static final int SPEED_COLUMN = 7;
	public static final int TARGET_COLUMN = 8;
	public static final int INSTRUCTIONS_COLUMN = 9;
	
	/**
	 * Returned by getValueAt for the target column of a row that has no target, instead of null.
	 */
	static final GamePieceListInfo empty = new GamePieceListInfo(null);

	Vector targetSelections = new Vector();
	/**
	 * Highest launch index handed out so far, where -1 means no row is ticked; ticked rows hold
	 * indexes 0..maxIndex without gaps because unticking shifts the later ones down.
	 */
	int maxIndex = -1;
	/**
	 * Arguments of the last rename call, kept so that a launch tick can rebuild every name with
	 * the same settings.
	 */
	String prevPrefix;
	int prevStartingWith;
	boolean prevIncludeShipName;
	String prevPostfix;
	/**
	 * Only boxes whose box type equals this are listed; null accepts every box type.
	 */
	String boxType;
	int type;
	
	public MultiShipShuttleLaunchTableModel(String boxType) {
		this.boxType = boxType;
	}
	
	public void addGamePiece(SFBMovingGamePiece sfbmgp) {
		if (sfbmgp instanceof SFBShipGamePiece) {
			addGamePiece(sfbmgp,((SFBShipGamePiece)sfbmgp).getShuttleBoxAssignments());
		} else {
			addGamePiece(sfbmgp,(Vector)null);
		}
	}

	/**
	 * Adds one row for each box with no unit ID whose box type passes the filter. The bay number
	 * is the box's position plus one, so the first box in the vector is bay 1 even when earlier
	 * boxes were skipped. A null vector adds nothing.
	 */
	public void addGamePiece(SFBMovingGamePiece sfbmgp, Vector boxes) {
		if (boxes == null) 
			return;
		for (int i=0;i<boxes.size();i++) {
			ShuttleBoxAssignment sba = (ShuttleBoxAssignment)boxes.elementAt(i);
			if (sba.getUnitId() != null)
				continue;
			if (boxType != null && !boxType.equals(sba.getBoxType()))
				continue;
			MultiShipShuttleTargetSelection ssts = new MultiShipShuttleTargetSelection(sfbmgp,i+1,sba);
			targetSelections.addElement(ssts);
		}
	}

	/**
	 * Names each ticked row from its launch index. For example, with prefix "S", startingWith 1,
	 * an empty postfix, includeShipname true and a piece labelled "Alpha", the row with index 2
	 * gets "Alpha-S" plus 3 formatted by Util.formatInteger with width 2. A Wild Weasel row at
	 * that index gets "Wild Weasel 3 (Alpha)" and ignores the prefix and postfix. Unticked rows
	 * get an empty name.
	 */
	public void rename(String prefix, int startingWith, String postfix, boolean includeShipname) {
		for (int i=0;i<targetSelections.size();i++) {
			MultiShipShuttleTargetSelection ssts = (MultiShipShuttleTargetSelection)targetSelections.elementAt(i);
			String s;
			if (includeShipname)
				s = ssts.getGamePiece().getLabel() + "-" + prefix;
			else 
				s = prefix;
			if (ssts.isLaunch()) {
				if ("Wild Weasel".equals(ssts.getMission()))
					ssts.setName("Wild Weasel " + (startingWith+ssts.getIndex()) + " (" + ssts.getGamePiece().getLabel()  + ")");
				else
					ssts.setName(s + Util.formatInteger(startingWith+ssts.getIndex(),SFBPlugin.NUM_OF_SHUTTLE_DIGITS) + postfix);
			} else {
				ssts.setName("");
			}
		}
		// Saved so that setValueAt can repeat this naming after a launch tick.
		this.prevPrefix = prefix;
		this.prevStartingWith = startingWith;
		this.prevPostfix = postfix;
		this.prevIncludeShipName = includeShipname;
		fireTableRowsUpdated(0,targetSelections.size());
	}

	/**
	 * Returns false at the first ticked row whose name is already the label of an existing game
	 * piece; an empty or all-unticked table returns true.
	 */
	public boolean checkDupNames(GameController gc) {
		for (int i=0;i<targetSelections.size();i++) {
			MultiShipShuttleTargetSelection ssts = (MultiShipShuttleTargetSelection)targetSelections.elementAt(i);
			if (ssts.isLaunch()) {
				if (gc.gamePieceExistsByAttribute("label",ssts.getName()))
					return false;
			}
		}
		return true;
	}
	
	public boolean checkFacing() {
		for (int i=0;i<targetSelections.size();i++) {
			MultiShipShuttleTargetSelection ssts = (MultiShipShuttleTargetSelection)targetSelections.elementAt(i);
			if (ssts.isLaunch()) {
				// A single space is the value for a facing that has not been chosen, so a ticked
				// row still holding it fails the check.
				if (" ".equals(ssts.getFacing()))
					return false;
			}
		}
		return true;
	}
	
	public int getLaunchCount() {
		int count = 0;
		for (int i=0;i<targetSelections.size();i++) {
			MultiShipShuttleTargetSelection ssts = 
				(MultiShipShuttleTargetSelection) targetSelections.elementAt(i);
			if (ssts.isLaunch())
				count++;
		}
		return count;
	}

	/**
	 * Copies each ticked row into a new ShuttleTargetSelection and groups the copies by owning
	 * piece ID. Each group is sorted with ShuttleTargetSelection's comparator and returned as an
	 * array. Pieces with no ticked rows have no key.
	 */
	public Map getTargetSelection() {
		HashMap whologist = new HashMap();
		for (int i=0;i<targetSelections.size();i++) {
			MultiShipShuttleTargetSelection msts = (MultiShipShuttleTargetSelection)targetSelections.get(i);
			if (msts.isLaunch()) {
				ShuttleTargetSelection ts = new ShuttleTargetSelection(msts.getBayNum(),msts.getBoxAssignment());
				ts.setFacing(msts.getFacing());
				ts.setDesignator(msts.getDesignator());
				ts.setIndex(msts.getIndex());
				ts.setLaunch(msts.isLaunch());
				ts.setExpendableTypeDef(msts.getExpendableTypeDef());
				ts.setSpecialInstructions(msts.getSpecialInstructions());
				ts.setSpeed(msts.getSpeed());
				ts.setTarget(msts.getTarget());
				ts.setName(msts.getName());
				// Looks up the list for this piece and creates it on first use.
				ArrayList al = (ArrayList)whologist.get(msts.getGamePiece().getID());
				if (al == null) {
					al = new ArrayList();
					whologist.put(msts.getGamePiece().getID(),al);
				}
				al.add(ts);
			}
		}
		HashMap rv = new HashMap();
		for (Iterator i = whologist.keySet().iterator(); i.hasNext();) {
			String who = (String)i.next();
			ArrayList al = (ArrayList) whologist.get(who);
			SortUtil.bubbleSort(al,ShuttleTargetSelection.getSortCompare());
			ShuttleTargetSelection[] ma = new ShuttleTargetSelection[al.size()];
			al.toArray(ma);
			rv.put(who,ma);
		}
		return rv;
	}

	/**
	 * Unlike getTargetSelection, this returns the ticked row objects themselves in one flat array,
	 * sorted with MultiShipShuttleTargetSelection's comparator.
	 */
	public MultiShipShuttleTargetSelection[] getTargetSelectionList() {
		Vector vec = new Vector();
		for (int i=0;i<targetSelections.size();i++) {
			MultiShipShuttleTargetSelection msts = (MultiShipShuttleTargetSelection)targetSelections.elementAt(i);
			if (msts.isLaunch()) {
				vec.addElement(msts);
			}
		}
		SortUtil.bubbleSort(vec,MultiShipShuttleTargetSelection.getSortCompare());
		MultiShipShuttleTargetSelection[] rv = new MultiShipShuttleTargetSelection[vec.size()];
		vec.copyInto(rv);
		return rv;
	}

	public MultiShipShuttleTargetSelection getTargetSelection(int row) {
		return (MultiShipShuttleTargetSelection)targetSelections.elementAt(row);
	}

	/**
	 * Closes the gap left by an unticked row. For example, with indexes 0, 1 and 2, removing 1
	 * gives 0, 0 and 1, and maxIndex drops from 2 to 1. The caller then sets the removed row to
	 * -1; unticked rows at -1 stay below any removed index and are left alone.
	 */
	protected void removeIndexFromList(int indexRemoved) {
		for (int i=0;i<targetSelections.size();i++) {
			MultiShipShuttleTargetSelection ssts = 
				(MultiShipShuttleTargetSelection)targetSelections.elementAt(i);
			if (ssts.getIndex() >= indexRemoved)
				ssts.setIndex(ssts.getIndex()-1);
		}
		maxIndex--;
	}

	public Class getColumnClass(int columnIndex) 	{ 
		if (columnIndex == LAUNCH_COLUMN) {
			return (java.lang.Boolean.class); 
		} else {
			return(java.lang.Object.class); 
		}
	} 

	public String getColumnName(int column) {
		if (column == LAUNCH_COLUMN) {
			return "Launch";
		} else if (column == DESIGNATOR_COLUMN) {
			// The header text depends on the type field.
			String tmp = "Launcher";
			if (type == 3)
				tmp = "Rack";
			return tmp;
		} else if (column == NAME_COLUMN) {
			return "Name";
		} else if (column == UNIT_NAME_COLUMN) {
			return "Unit Name";
		} else if (column == TYPE_COLUMN) {
			return "Type";
		} else if (column == MISSION_COLUMN) {
			return "Mission";
		} else if (column == FACING_COLUMN) {
			return "Direction";
		} else if (column == SPEED_COLUMN) {
			return "Speed";
		} else if (column == TARGET_COLUMN) {
			return "Target";
		} else if (column == INSTRUCTIONS_COLUMN) {
			return "Spec. Instr.";
		} else return "";
		
	}

	/**
	 * Ten columns, matching the column constants 0 through 9.
	 */
	public int getColumnCount() {
		if (targetSelections == null) {
			return 0;
		} else {
			return 10;
		}
	}

	public int getRowCount() {
		if (targetSelections == null) {
			return 0;
		} else {
			return targetSelections.size();
		}
	}

	public Object getValueAt(int row, int col) {
		MultiShipShuttleTargetSelection game = (MultiShipShuttleTargetSelection) targetSelections.elementAt(row); 

		if (col == LAUNCH_COLUMN) {
			return new Boolean(game.isLaunch());
		} else if (col == DESIGNATOR_COLUMN) {
			// Shown as the box type, then " #", then the designator.
			return game.getBoxType() + " #" + game.getDesignator();
		} else if (col == UNIT_NAME_COLUMN) {
			return game.getGamePiece().getLabel();
		} else if (col == NAME_COLUMN) {
			return game.getName();
		} else if (col == TYPE_COLUMN) {
			return game.getType();
		} else if (col == MISSION_COLUMN) {
			return game.getMission();
		} else if (col == FACING_COLUMN) {
			return game.getFacing();
		} else if (col == SPEED_COLUMN) {
			// Speed is shown as text; setValueAt parses it back into an integer.
			return ""+game.getSpeed();
		} else if (col == TARGET_COLUMN) {
			if (game.getTarget() == null)
				return empty;
			return game.getTarget();
		} else if (col == INSTRUCTIONS_COLUMN) {
			return "Edit";
		}
		return null;
	}


	/**
	 * Launch and every column after mission (direction, speed, target and instructions) can be
	 * edited; unit name, launcher, name, type and mission are read-only.
	 */
	public boolean isCellEditable(int row, int column) {
		if (column == LAUNCH_COLUMN) {
			return true;
		} else if (column > MISSION_COLUMN) {
			return true;
		} else {
			return false;
		}
	}

	public void setValueAt(Object aValue, int row, int column) {
		MultiShipShuttleTargetSelection inv = 
			(MultiShipShuttleTargetSelection)targetSelections.elementAt(row); 
		if (column == LAUNCH_COLUMN) {
			Boolean bi = (Boolean)aValue;
			if (bi.booleanValue()) {
				// A newly ticked row goes to the end of the launch order.
				maxIndex++;
				inv.setIndex(maxIndex);
			} else {
				removeIndexFromList(inv.getIndex());
				inv.setIndex(-1);
			}
			inv.setLaunch(bi.booleanValue());
			// Renames every row so the names match the new launch order.
			rename(prevPrefix,prevStartingWith,prevPostfix,prevIncludeShipName);
		} else if (column == SPEED_COLUMN) {
			// Text that does not parse as an integer is dropped and the previous speed is kept.
			try {
				inv.setSpeed(Integer.valueOf((String)aValue));
			} catch (Throwable ex) {
			}
		} else if (column == FACING_COLUMN) {
			inv.setFacing((String)aValue);
			// a facing set on the first row is copied to all other rows if none of them has one yet
			if (row == 0) {
				// Row 0's facing is copied only if every later row still holds the single-space
				// value.
				boolean wasEmpty = true;
				for (int i=1;i<targetSelections.size();i++) {
					MultiShipShuttleTargetSelection ssts = (MultiShipShuttleTargetSelection) targetSelections.elementAt(i);
					if (!" ".equals(ssts.getFacing())) {
						wasEmpty = false;
						break;
					}
				}
				if (wasEmpty) {
					for (int i=1;i<targetSelections.size();i++) {
						MultiShipShuttleTargetSelection ssts = (MultiShipShuttleTargetSelection) targetSelections.elementAt(i);
						ssts.setFacing((String)aValue);
					}
					fireTableRowsUpdated(0,targetSelections.size());
				}
			}
		} else if (column == TARGET_COLUMN) {
			GamePieceSelectInfo gpsi = (GamePieceSelectInfo) aValue; 
			// An empty selection is stored as null, so checks and getValueAt treat the row as
			// having no target.
			if (gpsi == null || gpsi.isEmpty())
				gpsi = null;
			inv.setTarget(gpsi);
			// a target set on the first row is copied to all other rows if none of them has one yet
			if (row == 0) {
				boolean wasEmpty = true;
				for (int i=1;i<targetSelections.size();i++) {
					MultiShipShuttleTargetSelection ssts = (MultiShipShuttleTargetSelection) targetSelections.elementAt(i);
					if (ssts.getTarget() != null) {
						wasEmpty = false;
						break;
					}
				}
				if (wasEmpty) {
					for (int i=1;i<targetSelections.size();i++) {
						MultiShipShuttleTargetSelection ssts = (MultiShipShuttleTargetSelection) targetSelections.elementAt(i);
						ssts.setTarget(gpsi);
					}
					fireTableRowsUpdated(0,targetSelections.size());
				}
			}
		}
	}
}
