/*
 * Builds an attribute-editing table whose model rows and per-row editors both come from the same
 * list of GamePieceAttributeEditor objects, so row n of the model and editor n of the
 * RowBasedTableCellEditor line up. Values are read and written by attribute name through the
 * model.
 */
package gub.gp;

import gub.GameController;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

import pd.pfranz.ui.RowBasedTableCellEditor;

/** 
The GamePieceEditTable is the JTable used to edit individual piece attributes.
Each row shows one piece attribute label and the editable value column that
goes with it.

It uses a GamePieceEditTableModel and a RowBasedTableCellEditor, so each row
gets the cell editor of its attribute.

When moving up or down in the table, the editor of the newly selected cell
is started and all of its text is selected.
@see RowBasedTableCellEditor
@see GamePieceEditTableModel
*/
public class GamePieceEditTable extends JTable {
  
  public GamePieceEditTable(GameController gd,List attrEditors) {
    // The model always reports two columns, so the column model that initEditors reads already has
    // the value column at index 1.
    super(new GamePieceEditTableModel(gd.getGamePlugin().getColumnsList(),attrEditors));
    initEditors(attrEditors);
  }

  protected void initEditors(List attrEditors) {
    RowBasedTableCellEditor cellEditor = new RowBasedTableCellEditor();
    // Editors are added in list order, which matches the order in which the model builds its rows
    // from the same list.
    TableColumn column = getColumnModel().getColumn(1);
    for(int t=0;t<attrEditors.size();t++)
      cellEditor.addEditor(((GamePieceAttributeEditor)attrEditors.get(t)).getCellEditor());
    column.setCellEditor(cellEditor);
    addKeyListener(new FieldSelect());
  }

  public Object getAttributeValue(final String attrName) {
    return ((GamePieceEditTableModel)getModel()).getAttributeValue(attrName);
  }
  public void setAttributeValue(final String attrName,final Object o) {
    ((GamePieceEditTableModel)getModel()).setAttributeValue(attrName,o);
  }

  /** select all when up, down, page up or page down are pressed */
  class FieldSelect extends KeyAdapter {
    @Override
public void keyReleased(final KeyEvent e) {
      if(e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN
      || e.getKeyCode() == KeyEvent.VK_PAGE_DOWN || e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
        editCellAt(getSelectedRow(),getSelectedColumn());
        // The cast requires each row editor's component to be a JTextField; the null check covers
        // the case where editCellAt started no editor, such as on the non-editable column 0.
        JTextField tf = (JTextField)getEditorComponent();
        if(tf != null) tf.selectAll();
      }
    }
  }

}
