/*
 * Holds the rows of the attribute-editing table. For each GamePieceAttributeEditor it keeps a
 * heading, the attribute name and a value slot that starts as null. Callers fill and read values
 * by attribute name, and the table writes edits by row index.
 */
package gub.gp;

import gub.plugins.game.GamePlugin;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class GamePieceEditTableModel extends AbstractTableModel {
  GamePlugin.ColumnDescriptionList columnList;
  List attributeLabels,attributeNames,values;
  
  public GamePieceEditTableModel(GamePlugin.ColumnDescriptionList cl,List attrEditors) {
    columnList = cl;
    setAttributeEditors(attrEditors);
  }

  public void setAttributeEditors(List l) {
    // A null list leaves all three lists null, and getRowCount then reports zero rows.
    if(l == null) {
      attributeLabels = null;
      attributeNames = null;
      values = null;
    } else {
      attributeLabels = new ArrayList();
      attributeNames = new ArrayList();
      values = new ArrayList();
      for(int n=0;n<l.size();n++) {
        GamePieceAttributeEditor ae = (GamePieceAttributeEditor)l.get(n);
        GamePlugin.ColumnDescription cd = columnList.findColumn(ae.getAttribute());
        attributeLabels.add(cd != null ? cd.getHeading() : ae.getAttribute());
        attributeNames.add(ae.getAttribute());
        values.add(null);
      }
    }
    // Sent as a structure change because the row count may differ. A JTable with default settings
    // recreates its columns on this event, so per-column settings such as a column-1 cell editor
    // must be set again after a later call.
    fireTableStructureChanged();
  }

  @Override
public String getColumnName(int col) {
    return col == 0 ? "Attribute" : "Value";
  }

  @Override
public int getRowCount() {
    if(attributeNames == null) return 0;
    return attributeNames.size();
  }
  @Override
public int getColumnCount() { return 2; }
  
  public Object getAttributeValue(String attrName) {
    if(attributeNames == null) return null;
    // indexOf returns the first match, so with duplicate attribute names only the first row is
    // reachable by name; an unknown name gives null.
    int idx = attributeNames.indexOf(attrName);
    if(idx < 0) return null;
    return values.get(idx);
  }
  public void setAttributeValue(String attrName,Object val) {
    if(attributeNames == null) return;
    int idx = attributeNames.indexOf(attrName);
    if(idx < 0) return;
    values.set(idx,val);
    // Only the value cell of that row is reported as changed.
    fireTableCellUpdated(idx,1);
  }

  @Override
public Object getValueAt(int r,int c) {
    if(c == 0) return (String)attributeLabels.get(r); 
    return values.get(r);
  }
  @Override
public void setValueAt(Object v,int r,int c) { values.set(r,v); }
  public boolean isCellEditable(int r,int c) { if(c==0) return false; return true; }

}
