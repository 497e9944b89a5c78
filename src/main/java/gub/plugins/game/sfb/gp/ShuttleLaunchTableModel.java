/*
 * Holds one table row per bay assignment that has no unit and matches the requested box type. It
 * tracks which rows are launched and in what order. Checking Launch gives a row the next launch
 * index. Unchecking it closes the gap by shifting later indexes down. rename turns each launch
 * index into a numbered name. The dialog reads the launched rows back in launch order through
 * getTargetSelection and uses checkDupNames and getLaunchCount when OK is pressed. Setting the
 * facing or target on the first row copies it to all other rows while none of them has been set
 * yet.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.Util;
import gub.gp.GamePieceListInfo;
import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.SortUtil;

public class ShuttleLaunchTableModel extends AbstractTableModel {
	public static final int LAUNCH_COLUMN = 0;
	public static final int DESIGNATOR_COLUMN = 1;
	public static final int NAME_COLUMN = 2;
	public static final int TYPE_COLUMN = 3;
	public static final int MISSION_COLUMN = 4;
	public static final int FACING_COLUMN = 5;
	public static final int SPEED_COLUMN = 6;
	public static final int TARGET_COLUMN = 7;
	public static final int INSTRUCTIONS_COLUMN = 8;
	
	/**
	 * Placeholder shown in the Target column when a row has no target, so the cell never renders
	 * null.
	 */
	static final GamePieceListInfo empty = new GamePieceListInfo(null);

	SFBShipGamePiece ship;
	Vector targetSelections = new Vector();
	int type;
	/**
	 * Highest launch index handed out so far, or -1 when nothing is launched. Launched rows hold
	 * indexes 0 to maxIndex with no gaps.
	 */
	int maxIndex = -1;
	/**
	 * Last arguments passed to rename, kept so a Launch toggle can rename with the same scheme.
	 */
	String prevPrefix;
	int prevStartingWith;
	boolean prevIncludeShipName;
	String prevPostfix;
	String name;
	
	public ShuttleLaunchTableModel(SFBShipGamePiece ship, Vector assignments, String type, String name) {
		super();
		this.name = name;
		this.ship = ship;
		init(assignments, type);
	}
	
	/**
	 * A row is added only for an assignment with a null unit id whose box type equals type. Its
	 * bay number is the assignment's 1-based position in the full assignments vector, not its
	 * position among the rows.
	 */
	protected void init(Vector assignments, String type) {
		if(assignments == null) {
			return;
		}
		
		for(int i = 0; i < assignments.size(); i++) {
			ShuttleBoxAssignment assignment = (ShuttleBoxAssignment)assignments.elementAt(i);
			
			if((assignment.getUnitId() == null) &&  type.equals(assignment.getBoxType())) {
				ShuttleTargetSelection selection = new ShuttleTargetSelection(i+1, assignment);
				targetSelections.addElement(selection);
			}
		}
	}
	
	/**
	 * Each launched row is numbered startingWith plus its launch index, formatted by
	 * Util.formatInteger with width 2. For example, prefix "S", start 1, postfix ".3.2" and index
	 * 1 give "S" + the formatted 2 + ".3.2". With includeShipName the ship label and a dash come
	 * first. A Wild Weasel mission instead gets "Wild Weasel 2 (" + name + ")". Rows that are not
	 * launched get an empty name.
	 */
	public void rename(String prefix, int startingWith, String postfix, boolean includeShipName) {
		String namePrefix;
		
		if(includeShipName) {
			namePrefix = ship.getLabel()+"-"+prefix;
		} else {
			namePrefix = prefix;
		}
		for(int i = 0; i < targetSelections.size(); i++) {
			ShuttleTargetSelection selection = (ShuttleTargetSelection)targetSelections.elementAt(i);
			
			if(selection.isLaunch()) {
				if("Wild Weasel".equals(selection.getMission())) {
					selection.setName("Wild Weasel "+(startingWith+selection.getIndex())+" ("+name+")");
				} else {
					selection.setName(namePrefix+Util.formatInteger(startingWith+selection.getIndex(), SFBPlugin.NUM_OF_SHUTTLE_DIGITS)+postfix);
				}
			} else {
				selection.setName("");
			}
		}
		prevPrefix = prefix;
		prevStartingWith = startingWith;
		prevPostfix = postfix;
		prevIncludeShipName = includeShipName;
		fireTableRowsUpdated(0, targetSelections.size());
	}
  
  /**
   * Returns false as soon as any launched row's name matches the label of an existing game piece.
   * Unlaunched rows are skipped.
   */
  public boolean checkDupNames(GameController gc) {
    for(int i = 0; i < targetSelections.size(); i++) {
      ShuttleTargetSelection selection = (ShuttleTargetSelection)targetSelections.elementAt(i);
      
      if(selection.isLaunch()) {
        if(gc.gamePieceExistsByAttribute("label", selection.getName())) {
          return false;
        }
      }
    }
    return true;
  }

  public int getLaunchCount() {
    int count = 0;
		
		for(int i = 0; i < targetSelections.size(); i++) {
			if(((ShuttleTargetSelection)targetSelections.elementAt(i)).isLaunch()) {
				count++;
			}
		}
    
    return count;
  }

	/**
	 * Returns only launched rows, sorted by launch index, so the order in which boxes were ticked
	 * decides the order of the result, not their table order.
	 */
	public ShuttleTargetSelection[] getTargetSelection() {
		Vector launched = new Vector();
		
		for(int i = 0; i < targetSelections.size(); i++) {
			ShuttleTargetSelection selection = (ShuttleTargetSelection)targetSelections.elementAt(i);
			
			if(selection.isLaunch()) {
				launched.addElement(selection);
			}
		}
		SortUtil.bubbleSort(launched, ShuttleTargetSelection.getSortCompare());
		
		ShuttleTargetSelection[] selections = new ShuttleTargetSelection[launched.size()];

		launched.copyInto(selections);
		return selections;
	}
	
	/**
	 * The row is a table row number, including rows that are not launched.
	 */
	public ShuttleTargetSelection getTargetSelection(int row) {
		return (ShuttleTargetSelection)targetSelections.elementAt(row);
	}
	
	/**
	 * Moves every launch index at or above the removed one down by one to keep the sequence
	 * without gaps. For example, indexes 0, 1, 2 with 1 removed become 0, 1, after the caller
	 * resets the removed row to -1. Unlaunched rows hold -1 and are never touched.
	 */
	protected void removeIndexFromList(int index) {
		for(int i = 0; i < targetSelections.size(); i++) {
			ShuttleTargetSelection selection = (ShuttleTargetSelection)targetSelections.elementAt(i);
			
			if(selection.getIndex() >= index) {
				selection.setIndex(selection.getIndex()-1);
			}
		}
		maxIndex--;
	}
	
	public Class getColumnClass(int col) {
	    // Returning Boolean for the Launch column makes JTable draw and edit it as a checkbox.
	    if (col == LAUNCH_COLUMN) {
	      return Boolean.class;
	    } else {
	      return Object.class;
	    }
  	}
	
	public String getColumnName(int col) {
		if(col == LAUNCH_COLUMN) {
			return "Launch";
		} else if(col == DESIGNATOR_COLUMN) {
			String s = "Rack";
			
			if(type != 3) {
				s = "Launcher";
			}
			return s;
		} else if(col == NAME_COLUMN) {
			return "Name";			
		} else if(col == TYPE_COLUMN) {
			return "Type";
		} else if(col == MISSION_COLUMN) {
			return "Mission";
		} else if(col == FACING_COLUMN) {
			return "Direction";
		} else if(col == SPEED_COLUMN) {
			return "Speed";
		} else if(col == TARGET_COLUMN) {
			return "Target";
		} else if(col == INSTRUCTIONS_COLUMN) {
			return "Spec. Instr.";
		}
		return "";
	}

	public int getColumnCount() {
		if(targetSelections == null) {
			return 0;
		}
		return 9;
	}
	
	public int getRowCount() {
		if(targetSelections == null) {
			return 0;
		}
		return targetSelections.size();
	}
	
	public Object getValueAt(int row, int col) {
		ShuttleTargetSelection selection = (ShuttleTargetSelection)targetSelections.elementAt(row);

		if(col == LAUNCH_COLUMN) {
			return selection.isLaunch();
		} else if(col == DESIGNATOR_COLUMN) {
			return selection.getBoxType()+" #"+selection.getDesignator();
		} else if(col == NAME_COLUMN) {
			return selection.getName();
		} else if(col == TYPE_COLUMN) {
			return selection.getType();
		} else if(col == MISSION_COLUMN) {
			return selection.getMission();
		} else if(col == FACING_COLUMN) {
			return selection.getFacing();
		} else if(col == SPEED_COLUMN) {
			return ""+selection.getSpeed();
		} else if(col == TARGET_COLUMN) {
			if(selection.getTarget() == null) {
				return empty;
			} else {
				return selection.getTarget();
			}
		} else if(col == INSTRUCTIONS_COLUMN) {
			return "Edit";
		}
		return null;
	}

	public boolean isCellEditable(int row, int col) {
		// Only the Launch checkbox and the columns after Mission (direction, speed, target,
		// instructions) can be edited.
		if(col == LAUNCH_COLUMN) {
			return true;
		} else if(col > MISSION_COLUMN) {
			return true;
		}
		return false;
	}
	
	public void setValueAt(Object object, int row, int col) {
		ShuttleTargetSelection selection = (ShuttleTargetSelection)targetSelections.elementAt(row);
		
		if(col == LAUNCH_COLUMN) {
			Boolean launch = (Boolean)object;
			
			if(launch.booleanValue()) {
				// A newly launched row always takes the next index, so it is numbered after every
				// row already launched.
				maxIndex++;
				selection.setIndex(maxIndex);
			} else {
				removeIndexFromList(selection.getIndex());
				selection.setIndex(-1);
			}
			selection.setLaunch(launch.booleanValue());
			// Renaming after every toggle keeps the names in step with the renumbered indexes.
			rename(prevPrefix, prevStartingWith, prevPostfix, prevIncludeShipName);
		} else if(col == ShuttleLaunchTableModel.SPEED_COLUMN) {
			try {
				// A value that does not parse leaves the previous speed unchanged.
				selection.setSpeed(Integer.valueOf((String)object).intValue());
			} catch(Throwable t) {}
		} else if(col == ShuttleLaunchTableModel.FACING_COLUMN) {
			selection.setFacing((String)object);
			
			// A facing set on the first row spreads to every other row, but only while all of them
			// still have the blank default facing. Once any other row has its own facing, nothing
			// is copied.
			if(row == 0) {
				boolean allBlank = true;
				
				for(int i = 1; i < targetSelections.size(); i++) {
					if(!ShuttleTargetSelection.DEFAULT_FACING.equals(((ShuttleTargetSelection)targetSelections.elementAt(i)).getFacing())) {
						allBlank = false;
						break;
					}
				}
				if(allBlank) {
					for(int i = 1; i < targetSelections.size(); i++) {
						((ShuttleTargetSelection)targetSelections.elementAt(i)).setFacing((String)object);
					}
					fireTableRowsUpdated(0, targetSelections.size());
				}
			}
		} else if(col == TARGET_COLUMN) {
			GamePieceSelectInfo info = (GamePieceSelectInfo)object;
			
			if((info == null) || info.isEmpty()) {
				info = null;
			}
			selection.setTarget(info);
			
			// Same rule as for facing: the first row's target, or its cleared null target, is
			// copied only while every other row is untargeted.
			if(row == 0) {
				boolean allUntargeted = true;
			
				for(int i = 1; i < targetSelections.size(); i++) {
					if(((ShuttleTargetSelection)targetSelections.elementAt(i)).getTarget() != null) {
						allUntargeted = false;
						break;
					}
				}
				if(allUntargeted) {
					for(int i = 1; i < targetSelections.size(); i++) {
						((ShuttleTargetSelection)targetSelections.elementAt(i)).setTarget(info);
					}
					fireTableRowsUpdated(0, targetSelections.size());
				}
			}
		}
	}
}
