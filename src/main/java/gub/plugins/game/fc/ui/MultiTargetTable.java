/*
 * Swing table over a MultiTargetTableModel. The constructor builds the model for one mode, then
 * puts cell editors on the columns that mode lets the user edit. Facing and shuttle size use fixed
 * lists. The plasma size column and the direct-fire mode column use a per-row list that ModeList
 * fetches from the model's possible modes. Every other public method casts the model back to
 * MultiTargetTableModel and forwards to it, so the model set here must stay in place.
 */
package gub.plugins.game.fc.ui;

import gub.gp.GamePieceListInfo;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import pd.pfranz.ui.DynamicListCellEditor;
import pd.pfranz.ui.ListCellEditor;

public class MultiTargetTable extends JTable {
  static String[] facings = {" ", "A", "B", "C", "D", "E", "F"};
  static String[] sizes = {"0", "3", "6", "9", "12", "15", "18"};
  static String[] plasmaSizes = {"10", "20", "30", "50"};
  /**
   * Editors go in after super has set the model, because the column model holds only as many
   * columns as getColumnCount reports for this mode. SYSTEM_MODE matches no branch and keeps the
   * default editors.
   */
  public MultiTargetTable(int mode) {
    super(new MultiTargetTableModel(mode));
    if (mode == MultiTargetTableModel.LAUNCH_MODE || mode == MultiTargetTableModel.FIGHTER_LAUNCH_MODE) {
      initSeekingWeaponsCellEditors();
    }
    else if (mode == MultiTargetTableModel.SIZE_LAUNCH_MODE) {
      initSeekingWeaponsCellEditors();
      initShuttleSizesCellEditors();
    }
    else if (mode == MultiTargetTableModel.PLASMA_SIZE_LAUNCH_MODE) {
      initSeekingWeaponsCellEditors();
      initPlasmaSizesCellEditors();
    }
    else if (mode == MultiTargetTableModel.DIRECT_FIRE_MODE) {     
      initDirectFireCellEditors();
    }            
  }
  /**
   * Column 4 exists in every launch mode, since those modes report at least five columns.
   */
  protected void initSeekingWeaponsCellEditors() {
    TableColumnModel colModel = getTableHeader().getColumnModel();
    ListCellEditor cellEditor = new ListCellEditor(facings);
    colModel.getColumn(MultiTargetTableModel.FACING_COLUMN).setCellEditor(cellEditor);
  }
  protected void initShuttleSizesCellEditors() {
    initSizesCellEditors(sizes);
  }
  /**
   * This column shows the plasma fire mode rather than a plain number, so its choices come per row
   * from the weapon state diagram, not from a fixed array.
   */
  protected void initPlasmaSizesCellEditors() {
    TableColumnModel colModel = getTableHeader().getColumnModel();  
    TableColumn column = colModel.getColumn(MultiTargetTableModel.SIZE_COLUMN);
    column.setCellEditor(new DynamicListCellEditor(new ModeList()));
  }
  protected void initSizesCellEditors(String[] range) {
    TableColumnModel colModel = getTableHeader().getColumnModel();
    ListCellEditor cellEditor = new ListCellEditor(range);
    colModel.getColumn(MultiTargetTableModel.SIZE_COLUMN).setCellEditor(cellEditor);
  }  
  protected void initDirectFireCellEditors() {
    TableColumnModel colModel = getTableHeader().getColumnModel();
    TableColumn column = colModel.getColumn(MultiTargetTableModel.MODE_COLUMN);
    column.setCellEditor(new DynamicListCellEditor(new ModeList()));    
  }
  public void setCurrentTarget(GamePieceListInfo info) {
    ((MultiTargetTableModel) getModel()).setCurrentTarget(info);
  }
  public void addTarget(MultiTargetSelection s) {
    ((MultiTargetTableModel) getModel()).addTarget(s);
  }
  public void removeTarget(int row) {
    ((MultiTargetTableModel) getModel()).removeTarget(row);
  }
  public void clearTargets() {
    ((MultiTargetTableModel) getModel()).clearTargets();
  }
  public void removeAllTargets() {
    ((MultiTargetTableModel) getModel()).removeAllTargets();
  }  
  public MultiTargetSelection getTarget(int row) {
    return ((MultiTargetTableModel) getModel()).getTarget(row);    
  }
  public List getTargetSelection() {
    return ((MultiTargetTableModel) getModel()).getTargetSelection();
  }
  public String[] getModes(int row) {
    return ((MultiTargetTableModel) getModel()).getModes(row);
  }
  public void setMode(int row, String mode) {
    ((MultiTargetTableModel) getModel()).setMode(row, mode);
  }    
  /**
   * Answers the editor's per-row request with the fire modes reachable from that row's starting
   * status. The column argument is ignored.
   */
  class ModeList implements DynamicListCellEditor.ListChooser{
    public Object[] getList(int row, int col) {
      return getModes(row);
    }
  }
}
