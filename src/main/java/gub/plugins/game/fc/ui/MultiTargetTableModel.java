/*
 * Table model for picking targets for several weapon boxes at once; its mode, fixed at
 * construction, decides how many columns there are, their names, their contents and which cells
 * can be edited. Rows are MultiTargetSelection objects, one per box. Ticking a row gives it the
 * current target and adds its box to the SSD's selected list; unticking or clearing reverses both.
 * Mode and size edits turn the row's starting status into a new status through the weapon state
 * diagram for the box kind.
 */
package gub.plugins.game.fc.ui;

import gub.gp.GamePieceListInfo;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.WeaponStateDiagram;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.HexMapUtil;

public class MultiTargetTableModel extends AbstractTableModel {
  /**
   * Target given to a row when its Selected cell is ticked. While this is null, ticking does
   * nothing.
   */
  GamePieceListInfo currentTarget;
  List<MultiTargetSelection> targets = new ArrayList<MultiTargetSelection>();
  int mode;
    
  static String[] columns = {"Selected", "From", "Weapon", "Target"};
  public static final int SELECTED_COLUMN = 0;
  public static final int FROM_COLUMN = 1;
  public static final int WEAPON_COLUMN = 2;
  public static final int FIGHTER_TYPE_COLUMN = 3;
  /**
   * Columns 4 and 5 are shared. Column 4 is facing in launch modes and fire mode in direct fire;
   * column 5 is size in the size launch modes and range in direct fire.
   */
  public static final int FACING_COLUMN = 4;
  public static final int MODE_COLUMN = FACING_COLUMN;
  public static final int RANGE_COLUMN = 5;  
  public static final int SIZE_COLUMN = RANGE_COLUMN;    
  public static final int LAUNCH_MODE = 0;
  public static final int DIRECT_FIRE_MODE = 1;
  public static final int SYSTEM_MODE = 2;
  public static final int SIZE_LAUNCH_MODE = 3;
  public static final int PLASMA_SIZE_LAUNCH_MODE = 4;
  public static final int FIGHTER_LAUNCH_MODE = 5;
  
  public MultiTargetTableModel(int mode) {
    this.mode = mode;
  }
  
  /**
   * Rows are keyed by box identity: a selection for a box already listed keeps the existing row
   * and points it at the current target instead of adding a second row. The loop index doubles as
   * the found flag, since break leaves it below the size.
   */
  public void addTarget(MultiTargetSelection target) {
    int i;
    for (i=0;i<targets.size();i++){
      if (targets.get(i).getBox() == target.getBox()) {
        // replace target
        targets.get(i).setTarget(currentTarget);
        fireTableRowsUpdated(i,i);
        break;
      }
    }
    if (i>=targets.size()) {
      targets.add(target);
      fireTableRowsInserted(targets.size()-1,targets.size()-1);
    }
  }
  /**
   * Clears the target and releases the box from its SSD's selected list, but keeps the row, so the
   * weapon can be picked again.
   */
  public void removeTarget(int row) {
    MultiTargetSelection t = targets.get(row);
    if (t.getBox() != null) t.getBox().getSSD().removeSelectedBoxList(t.getBox());
    t.setTarget(null);
    fireTableRowsUpdated(row,row);      
  }
  /**
   * Does what removeTarget does for every row, with a single update event; an empty list fires
   * nothing.
   */
  public void clearTargets() {
    int n = targets.size();
    for (int i=0;i<n; i++) {
      MultiTargetSelection t = targets.get(i);
      if (t.getBox() != null) t.getBox().getSSD().removeSelectedBoxList(t.getBox());
      t.setTarget(null);      
    }
    if (n > 0) fireTableRowsUpdated(0,n-1);    
  }  
  /**
   * Clearing first releases every box from its SSD before the rows are dropped. The size is
   * unchanged by clearing, so n still counts the rows to report as deleted.
   */
  public void removeAllTargets() {
    clearTargets();
    int n = targets.size();
    targets.clear();   
    if (n > 0) fireTableRowsDeleted(0,n-1);
  }
  public MultiTargetSelection getTarget(int row) {
    if (row >= targets.size()) return null;
    else return targets.get(row);
  }
  /**
   * Only rows with a target count; rows cleared by removeTarget stay in the table but drop out of
   * this list.
   */
  public List getTargetSelection() {
    List l = new ArrayList();
    for (MultiTargetSelection mts : targets) {
      if (mts.getTarget() != null) l.add(mts);
    }
    return l;
  }
  
  /**
   * The counts are 4 in SYSTEM_MODE, 5 in the two plain launch modes (facing added) and 6 in
   * direct fire and the size launch modes (columns 4 and 5 added).
   */
  public int getColumnCount() { 
    if (mode == SYSTEM_MODE) return columns.length;
    else if (mode == DIRECT_FIRE_MODE || mode == SIZE_LAUNCH_MODE || mode == PLASMA_SIZE_LAUNCH_MODE) return columns.length+2; // include mode/facing and range/size
    else return columns.length+1; // include facing
  }
  public Class getColumnClass(int col) {
    if (col == SELECTED_COLUMN) return Boolean.class;
    else return Object.class;
  }
  /**
   * Example: in DIRECT_FIRE_MODE column 0 is Fire, 4 is Mode and 5 is Range. In
   * PLASMA_SIZE_LAUNCH_MODE column 4 falls through to Facing and 5 is Size.
   */
  public String getColumnName(int col) {
    if (col == SELECTED_COLUMN) {
      switch (mode ) {
        case DIRECT_FIRE_MODE:
          return "Fire";
        case SIZE_LAUNCH_MODE:
        case PLASMA_SIZE_LAUNCH_MODE:
        case FIGHTER_LAUNCH_MODE:
          return "Launch";
        default:
          return "Use"; 
      }
    } else if (mode == SYSTEM_MODE && col == WEAPON_COLUMN) return "System";
    else if (mode == FIGHTER_LAUNCH_MODE && col == FIGHTER_TYPE_COLUMN) return "Type";
    else if (col < columns.length) return columns[col];    
    else {
      if (mode == DIRECT_FIRE_MODE){
        if (col == MODE_COLUMN) return "Mode";
        else return "Range";
      }
      else if (mode == SIZE_LAUNCH_MODE || mode == PLASMA_SIZE_LAUNCH_MODE) {
        if (col == SIZE_COLUMN) return "Size";
      }
      return "Facing";
    }
  }
  
  public int getRowCount() {
    return targets == null ? 0 : targets.size();
  }
  /**
   * Column 3 shows the target in most modes but the fixed text Fighter in fighter launch. Columns
   * 4 and 5 change meaning by mode, and an unmatched column gives null.
   */
  public Object getValueAt(int row, int col) {
    MultiTargetSelection t = targets.get(row);
    if (t == null) return "";
    switch (col) {
      case SELECTED_COLUMN:
        return t.getTarget() != null;
      case FROM_COLUMN:
        if (t.getGamePiece() == null) return "";
        else return t.getGamePiece().getLabel();
      case WEAPON_COLUMN:
        if (t.getBox() == null) return "";
        else return t.getBox().getLabel();
      case FIGHTER_TYPE_COLUMN:
        if (mode == FIGHTER_LAUNCH_MODE) return "Fighter";
        if (t.getTarget() == null) return "";
        else return t.getTarget();        
      case MODE_COLUMN:
        // mode column in direct fire mode, facing column otherwise
        if (mode == DIRECT_FIRE_MODE) return WeaponStateDiagram.getFireMode(t.getBox().getKind(), t.getStatus());        
        return t.getFacing();
      case SIZE_COLUMN:
        // The plasma size cell shows the fire mode of the row's status, which setValueAt turns
        // into both a status and a numeric size.
        if (mode == PLASMA_SIZE_LAUNCH_MODE) return WeaponStateDiagram.getFireMode(t.getBox().getKind(), t.getStatus());
        if (mode == SIZE_LAUNCH_MODE) return "" + t.getSize();
        if (mode == DIRECT_FIRE_MODE) {    
          if (t.getGamePiece() == null || t.getTarget() == null) return "0";
          else  {
            // Range comes from HexMapUtil.range between the board location of the firing piece and
            // that of the target's game piece.
            int range = HexMapUtil.range(t.getGamePiece().getBoardLocation(), t.getTarget().getGamePiece().getBoardLocation());
            return "" + range;
          }
        }
    }
    return null;
  }
  /**
   * The checks run one after another rather than as else branches, but the mode and column
   * conditions let at most one apply to any cell.
   */
  public void setValueAt(Object value, int row, int col) {
    MultiTargetSelection t = targets.get(row);
    if (t == null) return;
    if (col == SELECTED_COLUMN) {
      Boolean b = (Boolean) value;
      if (b.booleanValue()) {
        if (currentTarget == null) return;
        t.setTarget(currentTarget);
        t.getBox().getSSD().addSelectedBoxList(t.getBox());
      }
      else  {
        // de-select
        t.getBox().getSSD().removeSelectedBoxList(t.getBox());      
        t.setTarget(null);
      }
      fireTableRowsUpdated(row,row);
    }
    if ((mode == LAUNCH_MODE || mode == SIZE_LAUNCH_MODE || mode == PLASMA_SIZE_LAUNCH_MODE || mode == FIGHTER_LAUNCH_MODE) && col == FACING_COLUMN) {
      t.setFacing((String) value);
      fireTableCellUpdated(row,col);
    }
    if (((mode == DIRECT_FIRE_MODE) &&  col == MODE_COLUMN) || ((mode == PLASMA_SIZE_LAUNCH_MODE) && col == SIZE_COLUMN)) {
      // The status is always derived from the starting status, not from the last one chosen, so
      // picking modes again and again doesn't chain transitions.
      String status = getNewState(t.getBox().getKind(), t.getStartingStatus(), (String) value);
      t.setStatus(status);
      // update size
      if (mode == PLASMA_SIZE_LAUNCH_MODE && col == SIZE_COLUMN) {
        // The state's extra info holds its size; if it is null or not a number, the previous size
        // is kept.
        try {
          String size = getExtraInfo(t.getBox().getKind(), status);
          Integer iSize = Integer.valueOf(size);
          t.setSize(iSize.intValue());
        } catch (Throwable e) {}
      }
      fireTableCellUpdated(row,col);               
    }
    if (mode == SIZE_LAUNCH_MODE && col == SIZE_COLUMN) {
      try {
        Integer i = Integer.valueOf((String) value);
        t.setSize(i.intValue());
        fireTableCellUpdated(row,col);
      } catch (Throwable e) {
        
      }
    }
  }
  
  public void setMode(int row, String mode) {
    MultiTargetSelection t = targets.get(row);
    if (t == null) return;
    // Sets a row's mode from code instead of from the editor, with the same starting-status rule,
    // and refreshes column 4.
    String status = getNewState(t.getBox().getKind(), t.getStartingStatus(), mode);
    System.out.println("setMode: row = " + row + " mode = " + mode + " status = " + status);
    t.setStatus(status);   
    fireTableCellUpdated(row,MODE_COLUMN);      
  }
  
  /** return the new state given a firing mode and status of the WSD */
  public static String getNewState(int kind, String status, String mode) {
    WeaponStateDiagram wsd = WeaponStateDiagram.getWeaponStateDiagram(kind);
    if (wsd == null) {
      System.out.println("MultiTargetTableModel: Unable to find Weapon. Kind = " + kind);
      return null;
    }
    else return wsd.getStateFromFireMode(status, mode);
  }
  
  /** return extra_info for a box given its kind and status */
  public static String getExtraInfo(int kind, String status) {
    WeaponStateDiagram wsd = WeaponStateDiagram.getWeaponStateDiagram(kind);
    if (wsd == null) {
      System.out.println("MultiTargetTableModel: Unable to find Weapon. Kind = " + kind);
      return null;
    }
    else return wsd.getState(status).getExtraInfo();
  }  
  public String[] getModes(int row) {
    return getPossibleModes(row);
  }
  /**
   * Selected is always editable. Facing is editable only in launch modes, column 5 only in the two
   * size launch modes, and column 4 as mode only in direct fire.
   */
  public boolean isCellEditable(int row, int col) {
    if (col==SELECTED_COLUMN) return true;
    if (mode == LAUNCH_MODE || mode == SIZE_LAUNCH_MODE || mode == PLASMA_SIZE_LAUNCH_MODE || mode == FIGHTER_LAUNCH_MODE) { 
      if (col==FACING_COLUMN) return true;
      if ((mode == SIZE_LAUNCH_MODE || mode == PLASMA_SIZE_LAUNCH_MODE) && col==SIZE_COLUMN) return true;
    }
    else if (mode == DIRECT_FIRE_MODE && col==MODE_COLUMN) return true;    
    return false;
  }
  
  static String[] NO_MODES = new String[0];
  /**
   * Puts the starting state's own fire mode first when the diagram doesn't list it, so the current
   * choice stays selectable: a state with mode X and reachable modes A and B gives X, A, B. A
   * missing diagram or mode list gives an empty array.
   */
  public String[] getPossibleModes(int row) {
    MultiTargetSelection t = targets.get(row);
    int kind = t.getBox().getKind();  
    WeaponStateDiagram wsd = WeaponStateDiagram.getWeaponStateDiagram(kind);
    if (wsd == null) {
      System.err.println("No Possible Modes: kind = " + kind);
      return NO_MODES;
    }
    WeaponStateDiagram.State currentState = wsd.getState(t.getStartingStatus());    
    List l = wsd.getFireModes(t.getStartingStatus());
    List s = new ArrayList();
    if (l != null) {
      if (currentState != null) {
       if (!l.contains(currentState.getFireMode())) s.add(currentState.getFireMode());
      }
      s.addAll(l);      
    }
    else System.err.println("No Modes: kind = " + kind + " status = " + t.getStartingStatus());
    return (String[]) s.toArray(new String[0]);
  }
  /**
   * Values of zero or more index the box definition's mode names. Negative values stand for a
   * kind, named from the absolute value, so -7 gives the name of kind 7.
   */
  public static String getMode(int kind, int mode) {
    SSD.BoxDefinition def = SSD.getBoxDefinition(kind);
    if (mode >= 0) return def != null ? def.getModes()[mode] : "";
    else return SSD.getKindName(Math.abs(mode));
  }
  /**
   * Reverse of getMode(int,int): returns the index of a matching mode name, else the negated kind
   * from the fire-as list whose name matches, else 0, which can't be told apart from the first
   * mode name.
   */
  public static int getMode(int kind, String mode) { 
    SSD.BoxDefinition def = SSD.getBoxDefinition(kind);
    List a = new ArrayList();
    if (def != null) {
      String[] theModes = def.getModes();
      if (theModes != null) {
        for (int n = 0; n < theModes.length; n++) {
          if (theModes[n].equals(mode)) return n; 
        }
      }
    }
    if (a.size() == 0 && def != null) {
      int[] ints = def.getFireAs();
      for (int n = 0; n < ints.length; n++) {
        if (SSD.getKindName(ints[n]).equals(mode)) return ints[n] * -1;
      }
    }
    return 0;
  }
  public void setCurrentTarget(GamePieceListInfo info) {
    currentTarget = info;
  }
}
