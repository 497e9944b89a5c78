/*
 * Shows an EafTableModel with keyboard-driven editing and colour warnings on two rows. The
 * constructor records the line numbers of the TPU and RPA lines from the model's Eaf. A single
 * shared TPUCellRenderrer then colours the last column of those rows from the Eaf's values and
 * passes every other cell to the renderer it wraps. Arrow and page keys start editing the newly
 * selected cell, and each edit opens with its text selected.
 */
package gub.plugins.game.sfb;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

import pd.pfranz.ui.ColumnWidthSaverTable;
import pd.pfranz.util.ValueUtil;

public class EafTable extends ColumnWidthSaverTable {
  class FieldSelect extends KeyAdapter {
    public void keyReleased (KeyEvent ke) {
      // This runs on key release, after JTable's own handling of the key press has moved the
      // selection, so the edit opens on the new row.
      if (ke.getKeyCode () == KeyEvent.VK_UP || ke.getKeyCode () == KeyEvent.VK_DOWN || ke.getKeyCode () == KeyEvent.VK_PAGE_DOWN || ke.getKeyCode () == KeyEvent.VK_PAGE_UP) {
        editCellAt (getSelectedRow (), getSelectedColumn ());
      }
    }
  } // FieldSelect
  
	public EafTable (EafTableModel model, int [] scanWidths) {
    super (model, scanWidths);
    
    Eaf eaf = model.getEaf ();
    
    if (eaf.getLine ("TPU") != null) {
      totalPowerUsedRow = eaf.getLine ("TPU").getLineNo ();
    } else {
      // -1 never equals a row index, so a missing line simply gets no highlighting.
      totalPowerUsedRow = -1;
    } // else
    
    if (eaf.getLine ("RPA") != null) {
      reservePowerAvailRow = eaf.getLine ("RPA").getLineNo ();
    } else {
      reservePowerAvailRow = -1;
    } // else
    
		setCellEditor ();
	} // EafTable
  
  public void setCellEditor () {
		this.addKeyListener (new FieldSelect ());
  } // setCellEditor
  
	// Automatically select the text when editing starts
  public boolean editCellAt (int row, int column) {
    boolean returnVal = super.editCellAt (row, column);
    
    if (returnVal) {
      JTextField editorComponent = (JTextField) getEditorComponent ();
      if (editorComponent != null) {
        editorComponent.selectAll ();
      }
    }
    
    return returnVal;
  } // editCellAt
  
  /**
   * JTable's two-argument editCellAt delegates to this overload, so an edit started from the
   * keyboard runs selectAll twice. Edits started by mouse or key events arrive here directly.
   */
  public boolean editCellAt (int row, int column, EventObject eo) {
    boolean returnVal = super.editCellAt (row, column, eo);
    
    if (returnVal) {
      JTextField editorComponent = (JTextField) getEditorComponent ();
      if (editorComponent != null) {
        editorComponent.selectAll ();
      }
    }
    
    return returnVal;
  } // editCellAt

  int totalPowerUsedRow;
  int reservePowerAvailRow;
  
  /**
   * One renderer is built on the first call and returned for every cell. It wraps whatever the
   * superclass returned for that first cell, so all non-highlighted cells go through that same
   * wrapped renderer.
   */
  public TableCellRenderer getCellRenderer (int row, int column) {
    if (cellRenderer == null) {
      cellRenderer = new TPUCellRenderrer (super.getCellRenderer (row, column));
    } // if
    
    return cellRenderer;
  } // getCellRenderer

  TPUCellRenderrer cellRenderer;
  
  public class TPUCellRenderrer extends JLabel implements TableCellRenderer {
    
    public TPUCellRenderrer (TableCellRenderer wrappedRenderer) {
      this.wrappedRenderer = wrappedRenderer;
      setOpaque(true);
    }
  
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      
      // column + 1 == getColumnCount() selects the last column. TPU above TPA is shown white on
      // red, below it on green, and equal in the table's own colours.
      if (row == totalPowerUsedRow && column + 1 == table.getColumnCount ()) {
        EafTableModel eafModel = (EafTableModel) getModel ();
        Eaf eaf = eafModel.getEaf ();
        
        setText (value.toString ());
        setFont (table.getFont ());
        
        // Without an Eaf the text keeps whatever colours the label last had, because the single
        // shared label carries them over from the previous cell.
        if (eaf == null) {
          return this;
        }
        
        double tpa = ValueUtil.getDoubleValue(eaf.getValue("TPA"));
        double tpu = ValueUtil.getDoubleValue(eaf.getValue("TPU"));
        
        if (tpu > tpa) {
          setForeground(Color.white);
          setBackground(Color.red);
        } else if (tpu < tpa) {
          setForeground(table.getForeground());
          setBackground(Color.green);
        } else {
          setForeground(table.getForeground());
          setBackground(table.getBackground());
        }
        
        return this;
      } else if (row == reservePowerAvailRow && column + 1 == table.getColumnCount ()) {
        EafTableModel eafModel = (EafTableModel) getModel ();
        Eaf eaf = eafModel.getEaf ();
        
        setText (value.toString ());
        setFont (table.getFont ());
        
        if (eaf == null) {
          return this;
        }
        
        double amount = ValueUtil.getDoubleValue(eaf.getValue("RPA"));
        // Only a negative RPA value is flagged; zero and positive values keep the table's colours.
        if (amount < 0) {
          setForeground(Color.white);
          setBackground(Color.red);
        } else {
          setForeground(table.getForeground());
          setBackground(table.getBackground());
        }
        
        return this;
      } else {
        return wrappedRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      }
    }
    
    TableCellRenderer wrappedRenderer;
  } // tpuCellRenderrer
  
}// EafTable
