/*
 * Lets the user edit panel group definitions as a table of name and ending-panel rows, then turns
 * the result back into a definition string. The dialog parses the incoming string through
 * PaPanelUtil into PanelGroup objects held by the nested table model. The Add, Insert and Delete
 * buttons go through actionPerformed to the model, which fires row events so the JTable redraws.
 * Because the dialog is modal and init shows it, the constructor blocks until OK or Cancel
 * disposes it. After that, getPanelGroups returns the re-serialized string, or null.
 */
package gub.plugins.game.sfb.tools;

import gub.plugins.game.sfb.PaPanelUtil;
import gub.plugins.game.sfb.PaPanelUtil.PanelGroup;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import pd.pfranz.ui.UIUtil;

public class PanelDefDlg extends JDialog implements ActionListener {

  static final String ADD_ROW = "ADD_ROW";
  static final String INSERT_ROW = "INSERT_ROW";
  static final String DELETE_ROW = "DELETE_ROW";
  
  JTable table;
  PanelDefTableModel model;
  /**
   * Stays null unless OK was pressed, so a caller can tell a cancel or window close from an edit.
   */
  String panelGroups = null;
  
  public PanelDefDlg(Frame f, String panelDefString) {
    super(f, "Panel Definition", true);
    init(panelDefString);
  }
  
  protected void init(String panelDefString) {
    JPanel p,r;
    JButton b;
    
    model = new PanelDefTableModel(panelDefString);
    table = new JTable(model);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
    
    r = new JPanel(new GridLayout(3,1));
    b = new JButton("Add");
    b.setActionCommand(ADD_ROW);
    b.addActionListener(this);
    r.add(b);
    b = new JButton("Insert");
    b.setActionCommand(INSERT_ROW);
    b.addActionListener(this);
    r.add(b);
    b = new JButton("Delete");
    b.setActionCommand(DELETE_ROW);
    b.addActionListener(this);
    r.add(b);

    p = new JPanel(new BorderLayout());
    p.add(r, BorderLayout.NORTH);
    getContentPane().add(p, BorderLayout.EAST);
    
    getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
    
    
    // Sizes the scroll viewport to the table's full preferred size, so pack makes all initial rows
    // visible without scrolling.
    table.setPreferredScrollableViewportSize(table.getPreferredSize());
        
    pack();
    // On this modal dialog show blocks until dispose, so the constructor returns only after the
    // user finishes.
    show();
  }
  
  public String getPanelGroups() {
    return panelGroups;
  }
  
  public void actionPerformed(ActionEvent ae) {
    if (ae.getActionCommand().equals(ADD_ROW)) {
      model.addRow();
    } else if (ae.getActionCommand().equals(INSERT_ROW)) {
      // getSelectedRow gives -1 with no selection; the model treats that as an insert at the top
      // for Insert and as a no-op for Delete.
      model.insertRow(table.getSelectedRow());
    } else if (ae.getActionCommand().equals(DELETE_ROW)) {
      model.deleteRow(table.getSelectedRow());
    } else if (ae.getActionCommand().equals("CANCEL")) {
      dispose();
    } else if (ae.getActionCommand().equals("OK")) {
      // The definition string is built only here, so model edits are discarded on Cancel.
      if (table.isEditing()) {
        table.getCellEditor().stopCellEditing();
      }
      panelGroups = model.getPanelGroups();
      dispose();
    } 
  }

  public static class PanelDefTableModel extends AbstractTableModel {
    /**
     * Holds PanelGroup objects in row order; the row index equals the Vector index in every model
     * method.
     */
    Vector panels = new Vector(); 
  
    public PanelDefTableModel(String panelGroupDef) {
      PanelGroup[] panelGroups = PaPanelUtil.createPanelGroups(panelGroupDef);
      // A null or empty parse result leaves the table with no rows.
      if (panelGroups != null && panelGroups.length != 0) {
        for (int i=0;i<panelGroups.length;i++) {
          panels.addElement(panelGroups[i]);
        }
      }
    }
    
    /**
     * Appends a blank-named group ending one past the last row's end: if the last row ends at 12,
     * the new row ends at 13; an empty table gets 1.
     */
    public void addRow() {
      int endPanel = 0;
      if (panels.size() > 0) {
        endPanel = ((PanelGroup) panels.elementAt(panels.size() - 1)).getEndPanel();
      }
      panels.addElement(new PanelGroup("", endPanel + 1));
      fireTableRowsInserted(panels.size() - 1, panels.size() - 1);
    }
    
   
    /**
     * Places the new group at row and shifts that row down, giving the new group an end one past
     * the shifted row's end. With rows ending 5 and 10 and row 1 selected, index 1 gets a group
     * ending 11 and the 10 row moves to index 2. A negative row becomes 0.
     */
    public void insertRow(int row) {
      int endPanel = 0;
      if (row < 0) {
        row = 0;
      }
      if (panels.size() > 0) {
        endPanel = ((PanelGroup) panels.elementAt(row)).getEndPanel();
      }
      panels.insertElementAt(new PanelGroup("", endPanel + 1), row);
      fireTableRowsInserted(row, row);
    }
    
    public void deleteRow(int row) {
      int endPanel = 0;
      if (row < 0) {
        return;
      }
      panels.removeElementAt(row);
      fireTableRowsDeleted(row, row);
    }
    
    public int getRowCount() {
      return panels.size();
    }
    
    /**
     * Copies the rows into an array in display order and lets PaPanelUtil build the definition
     * string from it.
     */
    public String getPanelGroups() {
      PanelGroup[] result = new PanelGroup[panels.size()];
      panels.copyInto(result);
      return PaPanelUtil.createPanelGroupsString(result);
    } 
    
    public int getColumnCount() {
      return 2;
    }

    public String getColumnName(int columnIndex) {
      if (columnIndex == 0) {
        return "Group Name";
      } else {
        return "Ending Panel";
      }
    }
    
    public Object getValueAt(int rowIndex, int columnIndex) {
      PanelGroup panelGroup = (PanelGroup) panels.elementAt(rowIndex);
      if (columnIndex == 0) {
        return panelGroup.getName();
      } else {
        // The ending panel is shown as text; setValueAt parses it back to a number.
        return ""+panelGroup.getEndPanel();
      }
    }
    
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return true;
    }
    
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      PanelGroup panelGroup = (PanelGroup) panels.elementAt(rowIndex);
      if (columnIndex == 0) {
        panelGroup.setName((String) aValue);
      } else {
        // Text that does not parse leaves the old end panel and skips the update event, so the
        // cell shows its previous value again.
        try {
          panelGroup.setEndPanel(Integer.valueOf((String) aValue));
        } catch (Throwable t) {
          return;
        }
      }
      fireTableCellUpdated(rowIndex, columnIndex);
    }
  }
}
