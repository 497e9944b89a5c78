/*
 * Presents a fixed list of attribute keys as a two-column Swing table. Column 0 shows the heading
 * looked up for each key in the plugin column list, and column 1 shows the formatted value read
 * from an AttributeContainer. Headings are computed once, at construction, while values are read
 * on every getValueAt, so swapping the container with setGamePieceAttributes refreshes the view
 * without rebuilding the headings.
 */
package gub.gp;

import gub.plugins.game.GamePlugin;

import javax.swing.table.AbstractTableModel;

public class GamePieceAttributeTableModel extends AbstractTableModel {
  AttributeContainer ac;
  String[] attribs,attribNames;
  boolean isEditable;
  GamePlugin.ColumnDescriptionList colList;

  public GamePieceAttributeTableModel(GamePlugin.ColumnDescriptionList cl,AttributeContainer g,String[] attrs,boolean e) {
    ac = g;
    attribs = attrs;
    isEditable = e;
    // colList must be assigned before getAttributeNames runs on the next line, because that method
    // reads it.
    colList = cl;
    attribNames = getAttributeNames(attrs);    
  }

  public GamePieceAttributeTableModel(GamePlugin.ColumnDescriptionList cl,AttributeContainer g,String[] attrs) {
    this(cl,g,attrs,false);
  }

  /**
   * Returns one heading per key, index-aligned with attribs, so row n uses attribNames[n] as its
   * label and attribs[n] as its key.
   */
  protected String[] getAttributeNames(String[] attrs) {
    String[] names = new String[attrs.length];
    for(int n=0;n<attrs.length;n++)
      names[n] = colList.getColumnHeading(attrs[n]);
    return names;
  }

  public void setGamePieceAttributes(AttributeContainer g) { 
    ac = g;
    fireTableDataChanged();
  }
  public void setEditable(boolean b) { isEditable = b; }
  public boolean isEditable() { return isEditable; }

  @Override
public String getColumnName(int col) {
    return col == 0 ? "Name" : "Value";
  }
  @Override
public int getColumnCount() { return 2; }
  @Override
public int getRowCount() { return attribs == null ? 0 : attribs.length; }
  @Override
public Object getValueAt(int row,int col) {
    if(col == 0) return attribNames[row];
    // With no container, value cells show an empty string while the name cells still display.
    if(ac == null) return "";
    return ac.getFormattedAttribute(attribs[row]);
  }
  @Override
public boolean isCellEditable(int row,int col) { 
    if(col == 0) return false;
    return isEditable; 
  }
  @Override
public void setValueAt(Object val,int row,int col) {
    // Writes reach only column 1 and are dropped when no container is set; the value is stored
    // under the row's key, not its displayed heading.
    if(col == 0) return;
    if(ac == null) return;
    ac.setAttribute(attribs[row],val);
  }

}
