/*
 * Backs a table of the ship's expendable boxes used as drivers, where the player ticks which boxes
 * launch and sets each one's type, hex, direction, target and orders, and which builds names for
 * launched rows. Rows are ShipTargetSelections created from each box's designator and held in the
 * list inherited from TargetSelectionTableModel. Ticking Launch assigns the next launch index and
 * reruns rename with the options saved by its last call. Hex, direction and target set on row 0
 * are copied down to rows that are still unset.
 */
package gub.plugins.game.sfb.gp;

import gub.Util;
import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.util.Vector;

public class MassDriverTableModel extends TargetSelectionTableModel {
  /**
   * Column indices shared by getValueAt, setValueAt and isCellEditable. Unlike the launcher table,
   * this one adds a hex column and shifts the later columns up by one.
   */
  public static final int LAUNCH_COLUMN = 0;
  public static final int DESIGNATOR_COLUMN = 1;
  public static final int NAME_COLUMN = 2;
  public static final int TYPE_COLUMN = 3;
  public static final int HEX_COLUMN = 4;
  public static final int FACING_COLUMN = 5;
  public static final int TARGET_COLUMN = 6;
  public static final int INSTRUCTIONS_COLUMN = 7;
  public MassDriverTableModel(Vector boxes, SFBMovingGamePiece ship) {
    super(ship);
    init(boxes);
  }
  /**
   * A null vector gives no rows; otherwise each box becomes one row, in vector order, carrying
   * only its designator.
   */
  protected void init(Vector boxes) {
    if (boxes == null) return;
    for (int t=0;t<boxes.size();t++) {
      ShipTargetSelection ts = new ShipTargetSelection(((ExpendableBox)boxes.elementAt(t)).getDesignator());
      targetSelections.addElement(ts);
    }
  }
  /**
   * Non-launched rows get an empty name. Launched rows are named from startingWith plus their
   * launch index. For example, with prefix P, startingWith 1, index 4 and includeDesignator set
   * for designator A, the name is "P" + Util.formatInteger(5,3) + "(A)" + postfix.
   */
  public void rename(String prefix, int startingWith, String postfix, boolean includeDesignator, boolean includeShipName) {
    String p;
    if (includeShipName) p = ship.getLabel()+"-"+prefix;
    else p = prefix;
    for (int t=0;t<targetSelections.size();t++) {
      ShipTargetSelection ts = (ShipTargetSelection)targetSelections.elementAt(t);
      if (ts.isLaunch()) {
        if (includeDesignator) ts.setName(p+Util.formatInteger(startingWith+ts.getIndex(),SFBPlugin.NUM_OF_SW_DIGITS)+"("+ts.getDesignator()+")"+postfix);
        else ts.setName(p+Util.formatInteger(startingWith+ts.getIndex(),SFBPlugin.NUM_OF_SW_DIGITS)+postfix);
      }
      else ts.setName("");
    }
    // These values are kept so a later Launch edit can call rename again with the same options.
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
   * Boolean for Launch makes the table show a checkbox there, matching the Boolean cast in
   * setValueAt.
   */
  public Class getColumnClass(int columnIndex) {
    if (columnIndex == LAUNCH_COLUMN) return Boolean.class;
    return Object.class;    
  }
  public String getColumnName(int column) {
    if (column==LAUNCH_COLUMN) {
      return "Launch";
    } else if (column==DESIGNATOR_COLUMN) {
      return "Driver";
    } else if (column==NAME_COLUMN) {
      return "Name";
    } else if (column==TYPE_COLUMN) {
      return "Type";
    } else if (column==HEX_COLUMN) {
      return "Hex";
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
    // Zero columns are reported while the selection list is null.
    if (targetSelections == null) return 0;
    return 8;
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
      // A row without a type def reports the shared empty value, mirroring setValueAt, which
      // stores null for an empty def.
      if (ts.getExpendableTypeDef() == null) return empty;
      return ts.getExpendableTypeDef();
    } else if (column==HEX_COLUMN) {
      return ts.getBoardLocation();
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
    // Every column from Type onward is editable, including Hex, while Designator and Name stay
    // read-only because rename produces the names.
    if (column >= TYPE_COLUMN) return true;
    return false;
  }
  public void setValueAt(Object aValue, int row, int column) {
    ShipTargetSelection ts = (ShipTargetSelection)targetSelections.elementAt(row);
    if (column==TYPE_COLUMN) {
      ExpendableTypeDef etd = (ExpendableTypeDef)aValue;
      // An empty def is stored as null. Names here never depend on the type, so unlike the
      // launcher table there is no rename after this edit.
      if (etd==null || etd.isEmpty()) etd = null;
      ts.setExpendableTypeDef(etd);
    } else if (column==LAUNCH_COLUMN) {
      Boolean b = (Boolean)aValue;
      // Ticking takes the next maxIndex, so the numbering follows the order in which rows were
      // ticked; unticking passes the old index to removeIndexFromList and resets the row's index
      // to -1.
      if (b.booleanValue()) {
        maxIndex++;
        ts.setIndex(maxIndex);
      } else {
        removeIndexFromList(ts.getIndex());
        ts.setIndex(-1);
      }
      ts.setLaunch(b.booleanValue());
      rename(prevPrefix,prevStartingWith,prevPostfix,prevIncludeDesignator,prevIncludeShipName);            
    } else if (column==HEX_COLUMN) {
      ts.setBoardLocation((String)aValue);
      // A hex set on row 0 is copied to all other rows only if none of them has a hex yet. If even
      // one row has a hex, the method returns and no update event is fired.
      if (row==0) {
        boolean allEmpty = true;
        for (int t=1;t<targetSelections.size();t++) {
         ShipTargetSelection targetSelection = (ShipTargetSelection)targetSelections.elementAt(t);
         String fn = targetSelection.getBoardLocation();
         if (fn != null) {
           allEmpty = false;
           break;
         }
        }
        if (!allEmpty) return;
        for (int t=1;t<targetSelections.size();t++) {
          ShipTargetSelection targetSelection = (ShipTargetSelection)targetSelections.elementAt(t);
          targetSelection.setBoardLocation((String)aValue);
        }
        fireTableRowsUpdated(0,targetSelections.size());      
      }
    } else if (column==FACING_COLUMN) {
      ts.setFacing((String)aValue);
      // An edit to row 0 spreads to every other row only while each of them still faces "D"; one
      // changed row stops the copy.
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
      // The target set on row 0 fills the other rows only when all of them are still without a
      // target.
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
        fireTableRowsUpdated(0,targetSelections.size());      }
    }
  }
  
}
