/*
 * Pairs an attribute name with the Swing TableCellEditor that edits its value. The factories build
 * either a plain text-field editor or one taken from a plugin column description, and
 * GamePieceEditTable reads the editors in list order to give each row its own editor.
 */
package gub.gp;

import gub.plugins.game.GamePlugin;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class GamePieceAttributeEditor {
  private String attribute;
  private TableCellEditor cellEditor;

  public static GamePieceAttributeEditor createTextEditor(String attrib) {
    return new GamePieceAttributeEditor(attrib,new DefaultCellEditor(new JTextField()));
  }

  public static GamePieceAttributeEditor createEditor(GamePlugin.ColumnDescription col) {
    return new GamePieceAttributeEditor(col.getAttributeName(),col.getTableCellEditor());
  }
  
  public GamePieceAttributeEditor(String attrib,TableCellEditor ce) {
    attribute = attrib; cellEditor = ce;
  }

  public String getAttribute() { return attribute; }
  public void setAttribute(String s) { attribute = s; }
  public TableCellEditor getCellEditor() { return cellEditor; }
  public void setCellEditor(TableCellEditor tce) { cellEditor = tce; }

}
