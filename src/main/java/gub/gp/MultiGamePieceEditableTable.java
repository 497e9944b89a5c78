/*
 * A JTable that builds its own MultiGamePieceAttributeTableModel and forwards piece-list
 * operations to it, passing itself in wherever the model needs the table for selection. Before any
 * call that changes rows or columns, it stops an active cell edit so the pending value is
 * committed to the row it started on rather than to a shifted row. Cell editors come from the
 * plugin's column descriptions and are installed again after setAttributes so that the new columns
 * get theirs. Popup-trigger clicks open the clicked piece's own popup menu before normal mouse
 * handling continues.
 */
package gub.gp;

import gub.GameController;
import gub.gp.filter.Filter;
import gub.plugins.game.GamePlugin;

import java.awt.AWTEvent;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

import pd.pfranz.ui.ColumnWidthSaverTable;

public class MultiGamePieceEditableTable extends ColumnWidthSaverTable {

  public MultiGamePieceEditableTable(GameController gc, Vector pieces, String[] attribs, int[] def) {
    super(new MultiGamePieceAttributeTableModel(gc, pieces, attribs), def);

    // Only this constructor installs the per-column editors; the editable constructor leaves the
    // table's default editors in place.
    initEditors(gc.getGamePlugin().getColumnsList(), attribs);

    setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    // Turns on mouse event delivery, so processMouseEvent runs even when no mouse listener is
    // registered.
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
  }

  public MultiGamePieceEditableTable(GameController gc, Vector pieces, String[] attribs, boolean editable, int[] pref) {
    super(new MultiGamePieceAttributeTableModel(gc, pieces, attribs, editable), pref);

    setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
  }

  protected void initEditors(GamePlugin.ColumnDescriptionList colList, String[] attribs) {
    TableColumnModel cm = getTableHeader().getColumnModel();

    // Column i here is assumed to match attribs[i]. Every id needs a column description, because
    // the findColumn result is used without a null check.
    for (int i = 0; i < attribs.length; i++) {
      TableCellEditor cellEditor = colList.findColumn(attribs[i]).getTableCellEditor();
      if (cellEditor != null) {
        cm.getColumn(i).setCellEditor(cellEditor);
      }
    }
  }

  protected void reInitEditors() {
    initEditors(((MultiGamePieceAttributeTableModel)getModel()).getColumnDescriptionList(),
                ((MultiGamePieceAttributeTableModel)getModel()).getAttributes());
  }

  protected void processMouseEvent(MouseEvent e) {
    if (e.isPopupTrigger()) {
      Point pt = new Point();
      pt.x = e.getX();
      pt.y = e.getY();
      // The view row under the cursor is used directly as the model row.
      int r = rowAtPoint(pt);

      GamePieceAttributes pa = ((MultiGamePieceAttributeTableModel)getModel()).getGamePieceAttribute(r);
      if (pa != null && pa.getGamePiece() != null) {
        pa.getGamePiece().popupMenu(this, e.getX(), e.getY());
      }
    }

    // Always passes the event on, so selection and editing still react to the same click.
    super.processMouseEvent(e);
  }

  public void setSortedBy(String name) {
    ((MultiGamePieceAttributeTableModel)getModel()).setSortedBy(name);
  }

  public void removePiece(String id) {
    if (isEditing()) {
      // Commits the in-progress edit before the row it belongs to can disappear.
      getCellEditor().stopCellEditing();
    }
    ((MultiGamePieceAttributeTableModel)getModel()).removePiece(id);
  }

  public void removeGamePiece(int row) {
    if (isEditing()) {
      getCellEditor().stopCellEditing();
    }
    ((MultiGamePieceAttributeTableModel)getModel()).removeGamePiece(row);
  }

  public GamePieceAttributes[] getGamePieces() {
    return ((MultiGamePieceAttributeTableModel)getModel()).getGamePieces();
  }

  public void updatePiece(GamePieceAttributes pa) {
    if (isEditing()) {
      getCellEditor().stopCellEditing();
    }
    ((MultiGamePieceAttributeTableModel)getModel()).updatePiece(pa);
  }

  public int findPiece(String id) {
    return ((MultiGamePieceAttributeTableModel)getModel()).findPiece(id);
  }

  public void setPieceList(Vector pieces) {
    if (isEditing()) {
      getCellEditor().stopCellEditing();
    }
    ((MultiGamePieceAttributeTableModel)getModel()).setPieceList(pieces);
  }

  public void unselectPiece(String id) {
    ((MultiGamePieceAttributeTableModel)getModel()).unselectPiece(id, this);
  }

  public void selectPiece(String id) {
    ((MultiGamePieceAttributeTableModel)getModel()).selectPiece(id, this);
  }

  public void selectPieces(Vector ps) {
    ((MultiGamePieceAttributeTableModel)getModel()).selectPieces(ps, this);
  }

  public void setPieceList(Vector pieces, boolean keepSelected) {
    if (isEditing()) {
      getCellEditor().stopCellEditing();
    }
    // keepSelected picks the model variant that carries the selection across the rebuild by piece
    // ID.
    if (keepSelected) {
      ((MultiGamePieceAttributeTableModel)getModel()).setPieceList(pieces, this);
    }
    else {
      ((MultiGamePieceAttributeTableModel)getModel()).setPieceList(pieces);
    }
  }

  public void setAttributes(String[] attribs) {
    if (isEditing()) {
      getCellEditor().stopCellEditing();
    }
    ((MultiGamePieceAttributeTableModel)getModel()).setAttributes(attribs);
    // Runs after the structure change, so the editors go onto the new set of columns.
    reInitEditors();
  }

  public void setFilter(Filter filter) {
    ((MultiGamePieceAttributeTableModel)getModel()).setFilter(filter, this);
  }

}
