/*
 * Backs a table in which each row is one of the ship's expendable boxes, where the player ticks
 * which boxes launch and sets each one's type, direction, target and orders, and which builds
 * display names for the launched rows. The constructor passes the ship to
 * TargetSelectionTableModel and turns each ExpendableBox into a ShipTargetSelection keyed by its
 * designator. Ticking or unticking Launch assigns or clears a launch index and then reruns rename
 * with the last saved naming options. rename must therefore store those options in the prev fields
 * so later edits can reuse them. Edits to row 0's direction or target spread to the other rows
 * only while those rows are still untouched.
 */
package gub.plugins.game.sfb.gp;

import gub.Util;
import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableType;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.util.Vector;

public class LauncherTableModel extends TargetSelectionTableModel {
  /**
   * Column indices that getValueAt, setValueAt, getColumnName and isCellEditable all branch on, so
   * renumbering them changes which cells are editable and what each cell returns.
   */
  public static final int LAUNCH_COLUMN = 0;
  public static final int DESIGNATOR_COLUMN = 1;
  public static final int NAME_COLUMN = 2;
  public static final int TYPE_COLUMN = 3;
  public static final int FACING_COLUMN = 4;
  public static final int TARGET_COLUMN = 5;
  public static final int INSTRUCTIONS_COLUMN = 6;
  /**
   * The expendable type number passed in by the caller; 3 selects the "Rack" header, and 2, 13 and
   * 16 switch rename and Type edits to capacity-based names.
   */
  int type;
  public LauncherTableModel(Vector boxes, int type, SFBMovingGamePiece ship) {
    super(ship);
    this.type = type;
    init(boxes);
  }
  /**
   * A null vector leaves the table with no rows; otherwise each box becomes one row, in the
   * vector's order, that starts out holding only the box's designator.
   */
  protected void init(Vector boxes) {
    if (boxes == null) return;
    for (int t=0;t<boxes.size();t++) {
      ShipTargetSelection ts = new ShipTargetSelection(((ExpendableBox)boxes.elementAt(t)).getDesignator());
      targetSelections.addElement(ts);
    }
  }
  /**
   * Rows not marked for launch get an empty name. Launched rows are numbered from startingWith
   * plus their launch index. For example, with ship label X, prefix P, includeShipName set,
   * startingWith 1 and index 2, the name is "X-P" + Util.formatInteger(3,3) + postfix.
   */
  public void rename(String prefix, int startingWith, String postfix, boolean includeDesignator, boolean includeShipName) {
    String p;
    if (includeShipName) p = ship.getLabel()+"-"+prefix;
    else p = prefix;
    for (int t=0;t<targetSelections.size();t++) {
      ShipTargetSelection ts = (ShipTargetSelection)targetSelections.elementAt(t);
      if (ts.isLaunch()) {
        if (includeDesignator) {
          // For these three type numbers the name carries the designator and a capacity instead of
          // a launch number, and rows with no type def get just prefix, designator and postfix.
          if (type==2 ||
              type==13 ||
              type==16) {
            if (ts.getExpendableTypeDef() != null) {
              // Is this a size 20 or size 25 shuttle.  If size 25 then say that it has 20 boxes of capacity.
              ExpendableType et = ExpendableType.getType(ship.getExpendableType(type,ts.getDesignator()));
              int i = (int)et.getContainerType(ts.getExpendableTypeDef().getContainerType()).getSize();
              if (i==25) i=20;
              Vector v = ts.getExpendableTypeDef().getPackages();
              String ps = p;
              // Worked case: a container of size 25 is first cut to 20 and then doubled to 40 by
              // an "Envelope" package, giving prefix + designator + "(40)" + postfix.
              if (v.contains("Envelope")) {
                // size of shuttle double if carrying envelopes
                i = i * 2;
              } 
              // An "ECP" package replaces the prefix-based start of the name with an ECP-based
              // one, so the user's prefix is dropped for that row.
              if (v.contains("ECP")) {
                if (!includeShipName) ps = "ECP";
                else ps = ship.getLabel()+"-"+"ECP";
              }
              ts.setName(ps+ts.getDesignator()+"("+i+")"+postfix);
            }
            else ts.setName(p+ts.getDesignator()+postfix);
          }
          else ts.setName(p+Util.formatInteger(startingWith+ts.getIndex(),SFBPlugin.NUM_OF_SW_DIGITS)+"("+ts.getDesignator()+")"+postfix);
        }
        else ts.setName(p+Util.formatInteger(startingWith+ts.getIndex(),SFBPlugin.NUM_OF_SW_DIGITS)+postfix);
      }
      else ts.setName("");
    }
    // setValueAt reruns rename with exactly these values after Launch and Type edits, so the names
    // stay consistent with the last options the user chose.
    prevPrefix = prefix;
    prevStartingWith = startingWith;
    prevPostfix = postfix;
    prevIncludeDesignator = includeDesignator;
    prevIncludeShipName = includeShipName;
    fireTableRowsUpdated(0,targetSelections.size());
  }
  public int getTypeColumnNo() {
    return TYPE_COLUMN;
  }
  public int getFacingColumnNo() {
    return FACING_COLUMN;
  }
  public int getTargetColumnNo() {
    return TARGET_COLUMN;
  }
  public int getInstructionsColumnNo() {
    return INSTRUCTIONS_COLUMN;
  }
  /**
   * Reporting Boolean for the Launch column lets the table draw it as a checkbox, which matches
   * the Boolean that setValueAt casts for that column.
   */
  public Class getColumnClass(int columnIndex) {
    if (columnIndex == LAUNCH_COLUMN) return Boolean.class;
    return Object.class;    
  }
  public String getColumnName(int column) {
    if (column==LAUNCH_COLUMN) {
      return "Launch";
    } else if (column==DESIGNATOR_COLUMN) {
      String s = "Rack";
      // The header text depends only on the type number, with 3 showing "Rack" and every other
      // value showing "Launcher".
      if (type!=3) s = "Launcher";
      return s;
    } else if (column==NAME_COLUMN) {
      return "Name";
    } else if (column==TYPE_COLUMN) {
      return "Type";
    } else if (column==FACING_COLUMN) {
      return "Direction";
    } else if (column==TARGET_COLUMN) {
      return "Target";
    } else if (column==INSTRUCTIONS_COLUMN) {
      return "Special";
    } else {
      return "";
    }
  }
  public int getColumnCount() {
    // No columns are reported while the selection list is null, so a table bound before the list
    // exists shows nothing.
    if (targetSelections == null) return 0;
    return 7;
  }
  public Object getValueAt(int row, int column) {
    ShipTargetSelection ts = (ShipTargetSelection)targetSelections.elementAt(row);
    if (column==LAUNCH_COLUMN) {
      return Boolean.valueOf(ts.isLaunch());
    } else if (column==DESIGNATOR_COLUMN) {
      return ts.getDesignator();
    } else if (column==NAME_COLUMN) {
      return ts.getName();
    } else if (column==TYPE_COLUMN) {
      // A missing type def is shown as the shared empty value, the inverse of setValueAt storing
      // null for an empty def.
      if (ts.getExpendableTypeDef() == null) return empty;
      return ts.getExpendableTypeDef();
    } else if (column==FACING_COLUMN) {
      return ts.getFacing();
    } else if (column==TARGET_COLUMN) {
      return ts.getTarget();
    } else if (column==INSTRUCTIONS_COLUMN) {
      return "Orders";
    }
    return null;
  }
  public boolean isCellEditable(int row, int column) {
    if (column == LAUNCH_COLUMN) return true;
    // Designator and Name are read-only; names are only ever produced by rename.
    if (column >= TYPE_COLUMN) return true;
    return false;
  }
  public void setValueAt(Object aValue, int row, int column) {
    ShipTargetSelection ts = (ShipTargetSelection)targetSelections.elementAt(row);
    if (column==TYPE_COLUMN) {
      ExpendableTypeDef etd = (ExpendableTypeDef)aValue;
      // Both null and an empty def are stored as null. For types 2, 13 and 16 the names are
      // rebuilt, because their capacity text is read from the type def.
      if (etd==null || etd.isEmpty()) etd = null;
      ts.setExpendableTypeDef(etd);
      if (type==2 ||
          type==13 ||
          type==16) {
        rename(prevPrefix,prevStartingWith,prevPostfix,prevIncludeDesignator,prevIncludeShipName);      
      }
    } else if (column==LAUNCH_COLUMN) {
      Boolean b = (Boolean)aValue;
      // Each tick takes the next maxIndex, so launched rows are numbered in the order they were
      // ticked; unticking hands the old index to removeIndexFromList and marks the row with -1.
      if (b.booleanValue()) {
        maxIndex++;
        ts.setIndex(maxIndex);
      } else {
        removeIndexFromList(ts.getIndex());
        ts.setIndex(-1);
      }
      ts.setLaunch(b.booleanValue());
      rename(prevPrefix,prevStartingWith,prevPostfix,prevIncludeDesignator,prevIncludeShipName);      
    } else if (column==FACING_COLUMN) {
      ts.setFacing((String)aValue);
      // An edit to row 0 is copied to every other row only if all of them still face "D"; if any
      // row differs, the method returns without copying and without firing an update.
      if (row==0) {
        boolean allDefault = true;
        for (int t=1;t<targetSelections.size();t++) {
          ShipTargetSelection targetSelection = (ShipTargetSelection)targetSelections.elementAt(t);
          String fn = targetSelection.getFacing();
          if (!"D".equals(fn)) {
            allDefault = false;
            break;
          }
        }
        if (!allDefault) return;
        for (int t=1;t<targetSelections.size();t++) {
          ShipTargetSelection targetSelection = (ShipTargetSelection)targetSelections.elementAt(t);
          targetSelection.setFacing((String)aValue);
        }
        fireTableRowsUpdated(0,targetSelections.size());      
      }
    } else if (column==TARGET_COLUMN) {
      ts.setTarget((GamePieceSelectInfo)aValue);
      // The target set on row 0 is copied to every other row only while none of them has a target
      // yet.
      if (row==0) {
        boolean allEmpty = true;
        for (int t=1;t<targetSelections.size();t++) {
          ShipTargetSelection targetSelection = (ShipTargetSelection)targetSelections.elementAt(t);
          GamePieceSelectInfo target = targetSelection.getTarget();
          if (target != null) {
            allEmpty = false;
            break;
          }
        }
        if (!allEmpty) return;
        for (int t=1;t<targetSelections.size();t++) {
          ShipTargetSelection targetSelection = (ShipTargetSelection)targetSelections.elementAt(t);
          targetSelection.setTarget((GamePieceSelectInfo)aValue);
        }
        fireTableRowsUpdated(0,targetSelections.size());      
      }
    }
  }
  
}
