/*
 * Backs a Swing table in which each row is a GamePieceAttributes and each column is one attribute
 * id, with headings and column types looked up in the game plugin's column description list. Rows
 * live in the gpa list. The add, update and remove methods change that list and fire the matching
 * row events, while setPieceList replaces it wholesale, applies the current filter and then
 * re-sorts. Sorting and filtering reorder or shrink gpa in place, so row indexes shift after
 * either. The selection helpers take a JTable and map piece IDs to rows through findPiece, so a
 * selection can be carried across a list rebuild by ID rather than by index.
 */
package gub.gp;

import gub.GameController;
import gub.gp.filter.Filter;
import gub.plugins.game.GamePlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.SortUtil;

public class MultiGamePieceAttributeTableModel extends AbstractTableModel {

  /**
   * Row store: table row i is gpa.get(i), so every structural change to it must be followed by a
   * fire call to keep the view in step.
   */
  ArrayList gpa;
  /**
   * Ordering used by sortPieces; null means unsorted. It is reused and re-pointed by setSortedBy
   * rather than rebuilt.
   */
  SortByAttribute sortedBy;
  /**
   * Column ids. attribNames holds the parallel headings, and the two are always rebuilt together
   * so their lengths match.
   */
  String attribs[];
  String[] attribNames;
  boolean isEditable;

  GameController gc;
  /**
   * Taken once from gc's plugin at construction and used for headings, column types, editability
   * and how values are written back.
   */
  GamePlugin.ColumnDescriptionList colList;

  Filter filter;

  public MultiGamePieceAttributeTableModel(GameController gc, GamePieceAttributes pa[], String[] attribs) {
    this(gc, pa, attribs, false);
  }

  public MultiGamePieceAttributeTableModel(GameController gc, GamePieceAttributes pa[], String[] attribs,
                                           boolean editable) {
    // Copies the array's elements into a new list, so later row removals leave the caller's array
    // untouched.
    this.gpa = convertToArrayList(pa);
    this.attribs = attribs;
    this.isEditable = editable;
    this.gc = gc;
    // colList must be set before getAttributeNames runs, because that method reads it.
    colList = gc.getGamePlugin().getColumnsList();
    attribNames = getAttributeNames(attribs);
  }

  public MultiGamePieceAttributeTableModel(GameController gc, List ps, String[] attribs) {
    this(gc, ps, attribs, false);
  }

  public MultiGamePieceAttributeTableModel(GameController gc, List ps, String[] attribs, boolean editable) {
    gpa = new ArrayList();
    // A null list yields an empty table rather than a null gpa.
    if (ps != null)
      gpa.addAll(ps);
    this.attribs = attribs;
    this.isEditable = editable;
    this.gc = gc;
    colList = gc.getGamePlugin().getColumnsList();
    attribNames = getAttributeNames(attribs);
  }

  public MultiGamePieceAttributeTableModel(GameController gc, String[] attribs) {
    // The Vector cast picks the List overload, giving an empty, non-editable model.
    this(gc, (Vector) null, attribs, false);
  }

  protected ArrayList convertToArrayList(GamePieceAttributes pa[]) {
    ArrayList ps = new ArrayList();
    for (int i = 0; i < pa.length; i++) {
      ps.add(pa[i]);
    }
    return ps;
  }

  protected String[] getAttributeNames(String[] ids) {
    String[] names = new String[ids.length];
    for (int i = 0; i < ids.length; i++) {
      // One heading per id, in the same order; for example, ids {"a","b"} give two headings, with
      // index 0 for "a".
      names[i] = colList.getColumnHeading(ids[i]);
    }
    return names;
  }

  protected GamePieceAttributes[] convertToArray(ArrayList ps) {
    GamePieceAttributes[] pa = new GamePieceAttributes[ps.size()];
    for (int i = 0; i < pa.length; i++) {
      pa[i] = (GamePieceAttributes)ps.get(i);
    }
    return pa;
  }

  public GamePlugin.ColumnDescriptionList getColumnDescriptionList() {
    return colList;
  }

  public void removeGamePiece(int row) {
    if (gpa == null) {
      return;
    }
    // Removing shifts every later row up by one, which the deleted event reports to the view.
    gpa.remove(row);
    fireTableRowsDeleted(row, row);
  }

  public GamePieceAttributes getGamePieceAttribute(int row) {
    return (GamePieceAttributes) gpa.get(row);
  }

  public void setSortedBy(String name) {
    // Null drops the sort key, but the rows keep their current order; nothing is reshuffled back.
    if (name == null) {
      sortedBy = null;
    }
    else if (sortedBy == null) {
      sortedBy = new SortByAttribute(name);
    }
    else {
      sortedBy.setAttribute(name);
    }
    sortPieces();
    fireTableDataChanged();
  }

  protected void sortPieces() {
    if (sortedBy == null)
      return;
    // Sorts gpa in place, using sortedBy as the ordering.
    SortUtil.bubbleSort(gpa, sortedBy);
  }

  public void setFilter(Filter filter, JTable table) {
    // The filter is stored for later rebuilds in setPieceList and is also applied to the current
    // list straight away.
    this.filter = filter;
    filterList(table);
  }

  public void filterList(JTable table) {
    if (filter == null) {
      return;
    }

    Vector v = new Vector();
    if (table != null) {
      // Selected rows are turned into IDs before any removal, because removals change which piece
      // each row index points to.
      int[] rows = table.getSelectedRows();
      if (rows != null && rows.length > 0) {
        GamePieceAttributes[] pa = getGamePieces();
        for (int i = 0; i < rows.length; i++) {
          if (pa[rows[i]] != null) {
            v.addElement(pa[rows[i]].getID());
          }
        }
      }
    }

    // Drops every piece the filter rejects, then restores the earlier selection by ID; pieces that
    // were removed simply stay unselected.
    for (int i = 0; i < gpa.size(); i++) {
      GamePieceAttributes pa = (GamePieceAttributes)gpa.get(i);
      try {
        if (!filter.isSelected(pa.getGamePiece())) {
          gpa.remove(i);
          // Steps back so the element that slid into slot i is checked too; for example, after
          // removing index 2 of 5, the old index 3 is now at 2.
          i--;
        }
      }
      catch (Exception e) {
        // A piece whose filter check throws is reported and kept in the list.
        e.printStackTrace();
      }
    }
    fireTableDataChanged();
    if (table != null) {
      table.clearSelection();
      selectPieces(v, table);
    }
  }

  public void setAttributes(String[] attribs) {
    this.attribs = attribs;
    attribNames = getAttributeNames(attribs);
    fireTableStructureChanged();
  }

  public void addPiece(GamePieceAttributes pa) {
    if (pa == null) {
      return;
    }

    // Duplicates by ID are never appended. An existing ID only refreshes that row, and the stored
    // object is not replaced.
    if (findPiece(pa.getID()) >= 0) {
      updatePiece(pa);
    }
    else {
      gpa.add(pa);
      // The new row is appended last, so its index is size - 1.
      fireTableRowsInserted(gpa.size() - 1, gpa.size() - 1);
    }
  }

  public void updatePiece(GamePieceAttributes pa) {
    if (gpa == null) {
      return;
    }
    // Looks the row up by equals on the passed object, not by ID.
    int row = gpa.indexOf(pa);
    if (row < 0) {
      return;
    }
    fireTableRowsUpdated(row, row);
  }

  public void removePiece(GamePieceAttributes pa) {
    if (gpa == null) {
      return;
    }
    int row = gpa.indexOf(pa);
    if (row < 0) {
      return;
    }
    gpa.remove(row);
    fireTableRowsDeleted(row, row);
  }

  public void removePiece(String id) {
    if (id == null) {
      return;
    }
    int row = findPiece(id);
    if (row < 0) {
      return;
    }
    gpa.remove(row);
    fireTableRowsDeleted(row, row);
  }

  /**
   * Linear scan that returns the first row whose ID equals id, or -1 when there is none or gpa is
   * null.
   */
  public int findPiece(String id) {
    if (gpa == null) {
      return -1;
    }
    for (int i = 0; i < gpa.size(); i++) {
      if (((GamePieceAttributes)gpa.get(i)).getID().equals(id)) {
        return i;
      }
    }
    return -1;
  }

  public void setPieceList(Vector ps) {
    gpa = new ArrayList();
    // ps must not be null, because ArrayList.addAll throws on null.
    gpa.addAll(ps);
    // Runs filter, then sort, then one data-changed event. A null table skips the selection
    // handling in filterList.
    filterList(null);
    sortPieces();
    fireTableDataChanged();
  }

  public void clearPieceList() {
    if (gpa != null) {
      gpa.clear();
    }
    fireTableDataChanged();
  }

  public void selectPiece(String id, JTable table) {
    if (id == null) {
      return;
    }

    int row = findPiece(id);
    if (row >= 0) {
      // Adds to the existing selection rather than replacing it.
      table.addRowSelectionInterval(row, row);
    }
  }

  public void unselectPiece(String id, JTable table) {
    if (id == null) {
      return;
    }

    int row = findPiece(id);
    if (row >= 0) {
      table.removeRowSelectionInterval(row, row);
    }
  }

  public void selectPieces(Vector ps, JTable table) {
    if (ps == null || table == null) {
      return;
    }

    if (ps.size() > 0) {
      for (int i = 0; i < ps.size(); i++) {
        int row = findPiece((String)ps.elementAt(i));
        if (row >= 0) {
          table.addRowSelectionInterval(row, row);
        }
      }
    }
  }

  /**
   * Records the selected pieces' IDs, replaces the list, then re-selects whichever of those IDs
   * are still present after filtering and sorting.
   */
  public void setPieceList(Vector ps, JTable table) {
    Vector v = new Vector();
    int[] rows = table.getSelectedRows();
    if (rows != null && rows.length > 0) {
      GamePieceAttributes[] pa = getGamePieces();
      for (int i = 0; i < rows.length; i++) {
        if (pa[rows[i]] != null) {
          v.addElement(pa[rows[i]].getID());
        }
      }
    }

    setPieceList(ps);

    //!!!not preserving scroll position
    table.clearSelection();
    selectPieces(v, table);
  }

  public void setEditable(boolean newIsEditable) {
    isEditable = newIsEditable;
  }

  public boolean isEditable() {
    return isEditable;
  }


  /**
   * Builds a new array on each call, in current model row order.
   */
  public GamePieceAttributes[] getGamePieces() {
    return convertToArray(gpa);
  }

  public String[] getAttributes() {
    return attribs;
  }

  /**
   * Only Boolean-typed columns report Boolean.class, which lets JTable use its checkbox renderer
   * and editor. A missing description falls back to Object.
   */
  public Class getColumnClass(int columnIndex) {
    if (attribs == null)
      return Object.class;

    GamePlugin.ColumnDescription colDesc = colList.findColumn(attribs[columnIndex]);
    if (colDesc == null) {
      return Object.class;
    }

    if (colDesc.getColumnType().equals(Boolean.class)) {
      return Boolean.class;
    }
    else {
      return Object.class;
    }
  }

  public String getColumnName(int i) {
    if (attribs == null)
      return "";
    return attribNames[i];
  }

  public int getColumnCount() {
    if (attribs == null)
      return 0;
    return attribNames.length;
  }

  public int getRowCount() {
    if (gpa == null)
      return 0;
    return gpa.size();
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    // Boolean columns are read with a default of false; all others use the piece's formatted
    // value.
    if (getColumnClass(columnIndex).equals(Boolean.class)) {
      return ((GamePieceAttributes) gpa.get(rowIndex)).getBooleanAttribute(attribs[columnIndex], false);
    }
    return ((GamePieceAttributes) gpa.get(rowIndex)).getFormattedAttribute(attribs[columnIndex]);
  }

  /**
   * A cell is editable only when the model is editable and the row's piece is local; then an
   * undescribed column is editable and a described one follows its description.
   */
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    if (isEditable) {
      if (!((GamePieceAttributes) gpa.get(rowIndex)).isLocal()) {
        return false;
      }

      GamePlugin.ColumnDescription colDesc = colList.findColumn(attribs[columnIndex]);
      if (colDesc == null) {
        return true;
      }
      return colDesc.isEditable();
    }
    return false;
  }

  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    GamePlugin.ColumnDescription colDesc = colList.findColumn(attribs[columnIndex]);
    // Text-editor columns, or any String value, are written through setField as a string. Other
    // values, such as a checkbox's Boolean, go through setAttribute unchanged.
    if (colDesc != null && (colDesc.isTextEditor() || aValue.getClass() == String.class)) {
      ((GamePieceAttributes) gpa.get(rowIndex)).setField(attribs[columnIndex], (String) aValue);
    }
    else {
      ((GamePieceAttributes) gpa.get(rowIndex)).setAttribute(attribs[columnIndex], aValue);
    }
  }

}
