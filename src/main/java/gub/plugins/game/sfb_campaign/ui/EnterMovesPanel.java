/*
 * Panel for entering each piece's destination per pulse in a table, saving the moves to a text
 * orders file, loading them back and clearing them. MovesTableModel holds the moves as PieceMoves
 * arrays indexed by pulse from 0, while the file numbers pulses from 1. Table edits reach
 * tableChanged, which refreshes the paths of the affected rows, and the trailing/leading radio
 * choice is passed to every path update. Closing, by button or window, resets positions through
 * the model and disposes the enclosing window.
 */
package gub.plugins.game.sfb_campaign.ui;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgUtils;

import gub.Util;
import gub.board.orders.Order;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import pd.foam.FoamLoader;
import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.ExtensionFilter;

public class EnterMovesPanel extends JPanel implements ActionListener, TableModelListener, WindowListener {
  private JButton btnSave;
  private JButton btnLoad;
  private JButton btnClear;
  private JButton btnClose;
  private JRadioButton radioTraling;
  private JRadioButton radioLeading;
  private JTable tableMoves;
  private ButtonGroup group;
  /**
   * Bounds both the pulse loop when saving and the pulse indices accepted when loading, so it must
   * not exceed the length of any piece's move array.
   */
  private int numOfPulses;

  public EnterMovesPanel(Vector pieceMoves, int numOfPulses) {
    Object obj = FoamLoader.loadResource("forms/sfb_campaign/EnterMoves.gui_xml");
    setLayout(new BorderLayout());
    add((Component)obj, "Center");

    this.btnSave = ((JButton)DialogResource.getComponentByName((Container)obj, "btnSave"));
    this.btnLoad = ((JButton)DialogResource.getComponentByName((Container)obj, "btnLoad"));
    this.btnClear = ((JButton)DialogResource.getComponentByName((Container)obj, "btnClear"));
    this.btnClose = ((JButton)DialogResource.getComponentByName((Container)obj, "btnClose"));
    this.radioTraling = ((JRadioButton)DialogResource.getComponentByName((Container)obj, "radioTraling"));
    this.radioLeading = ((JRadioButton)DialogResource.getComponentByName((Container)obj, "radioLeading"));
    this.tableMoves = ((JTable)DialogResource.getComponentByName((Container)obj, "tableMoves"));

    this.group = new ButtonGroup();
    this.group.add(this.radioTraling);
    this.group.add(this.radioLeading);
    // Trailing is the default, so the first path updates pass true for the trailing flag.
    this.radioTraling.setSelected(true);

    this.tableMoves.setModel(new MovesTableModel(pieceMoves, numOfPulses));
    // The listener is attached to the model object itself, so it must follow setModel; a later
    // setModel would leave it on the old model.
    this.tableMoves.getModel().addTableModelListener(this);

    this.numOfPulses = numOfPulses;

    this.btnSave.addActionListener(this);
    this.btnLoad.addActionListener(this);
    this.btnClear.addActionListener(this);
    this.btnClose.addActionListener(this);
    this.radioTraling.addActionListener(this);
    this.radioLeading.addActionListener(this);

    this.tableMoves.addKeyListener(new FieldSelect(this.tableMoves));
  }

  public void actionPerformed(ActionEvent e) {
    DlgUtils.invokeHandler(this, e);
  }

  public void onbtnSave() {
    JFileChooser open = new JFileChooser(new File(".").getPath());
    open.setFileFilter(new ExtensionFilter("orders", "Orders File"));
    open.setDialogTitle("Select orders file");

    // Any other result skips saving.
    if (open.showSaveDialog(Util.getFirstFrame(this)) == JFileChooser.APPROVE_OPTION) {
      File f = Util.enforceExtension(open.getSelectedFile(), ".orders");
      PrintStream out = null;
      MovesTableModel.PieceMoves[] pieces = ((MovesTableModel)this.tableMoves.getModel()).getMoves();

      // Ends an edit in progress so the value being typed reaches the model before the moves are
      // written.
      if (this.tableMoves.isEditing()) this.tableMoves.getCellEditor().stopCellEditing();
      try
      {
        out = new PrintStream(new FileOutputStream(f));
        // Writes one "SyncPoint,Pulse,n" line per pulse, with n counting from 1, each followed by
        // a MoveTo line for every piece that has a move in that pulse. With two pulses and only
        // piece A moving in the second, the file holds SyncPoint,Pulse,1, then SyncPoint,Pulse,2,
        // then MoveTo,A,<position>.
        for (int i = 0; i < this.numOfPulses; i++) {
          out.println("SyncPoint,Pulse," + (i + 1));
          for (int j = 0; j < pieces.length; j++) {
            BoardLocation[] moves = pieces[j].getMoves();
            if (moves[i] != null) {
              out.print("MoveTo,");
              out.print(pieces[j].getLabel());
              out.print(",");
              out.println(pieces[j].getFormattedPosition(moves[i]));
            }
          }
        }
      }
      catch (Throwable t)
      {
        // Any failure is printed and reported, and the save stops there; lines already written
        // remain in the file.
        t.printStackTrace();
        JOptionPane.showMessageDialog(this, "The orders file could not be saved.", "Error", JOptionPane.ERROR_MESSAGE);
      }
      finally
      {
        // The close is wrapped so that a failure while closing is swallowed.
        if (out != null) try {
            out.close(); } catch (Throwable ignore) {
          } 
      }
    } }

  public void onbtnLoad() {
    JFileChooser open = new JFileChooser(new File(".").getPath());

    open.setFileFilter(new ExtensionFilter("orders", "Orders File"));
    open.setDialogTitle("Select orders file");

    if (open.showOpenDialog(Util.getFirstFrame(this)) == JFileChooser.APPROVE_OPTION) {
      File f = open.getSelectedFile();
      MovesTableModel.PieceMoves[] pieces = ((MovesTableModel)this.tableMoves.getModel()).getMoves();

      if (this.tableMoves.isEditing()) this.tableMoves.getCellEditor().stopCellEditing();

      // Every move is cleared before reading, so pieces or pulses absent from the file end up
      // empty instead of keeping earlier entries.
      for (int x = 0; x < pieces.length; x++) {
        pieces[x].clearMoves();
      }

      try
      {
        List orders = Order.loadOrders(f.getPath());
        // -1 means no SyncPoint has been read yet; MoveTo orders before the first SyncPoint fail
        // the pulse >= 0 test and are ignored.
        int pulse = -1;
        for (int i = 0; i < orders.size(); i++) {
          Order order = (Order)orders.get(i);
          if (("SyncPoint".equals(order.getOrderType())) && ("Pulse".equals(order.getUnitName())))
          {
            try {
              // Converts the file's pulse number to an array index: "SyncPoint,Pulse,3" gives 2.
              // An unparsable number is reported, and pulse keeps its previous value, so the moves
              // that follow go to the prior pulse.
              pulse = Integer.valueOf(order.getParameters()[0]).intValue() - 1;
            }
            catch (Throwable e) {
              System.err.println("Problem reading pulse number");

              e.printStackTrace();
            }

          }
          else if (("MoveTo".equals(order.getOrderType())) && (pulse >= 0) && (pulse < this.numOfPulses))
          {
            // A MoveTo whose pulse lies outside 0..numOfPulses-1 is dropped. Every piece whose
            // label equals the order's unit name receives the location, so pieces with the same
            // label get the same move.
            for (int j = 0; j < pieces.length; j++) {
              if (pieces[j].getLabel().equals(order.getUnitName())) {
                pieces[j].getMoves()[pulse] = pieces[j].getBoardLocation(order.getParameters()[0]);
              }
            }
          }
        }
      }
      catch (Throwable e)
      {
        e.printStackTrace();
      }
      updateAllRows();
    }
  }

  public void onbtnClear() {
    // Only OK clears the moves.
    if (JOptionPane.showConfirmDialog(this, "Are you sure you want to clear all the moves?", "Confirmation", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
    {
      MovesTableModel.PieceMoves[] pieces = ((MovesTableModel)this.tableMoves.getModel()).getMoves();

      for (int x = 0; x < pieces.length; x++) {
        pieces[x].clearMoves();
      }
      // Clearing works on the PieceMoves directly rather than through table edits, so the rows are
      // refreshed explicitly here.
      updateAllRows();
    }
  }

  public void onbtnClose() {
    // Positions are reset before the window is disposed; windowClosing also routes here.
    resetPositions();
    SwingUtilities.getWindowAncestor(this).dispose();
  }

  public void onradioTraling() {
    updateAllRows();
  }

  public void onradioLeading() {
    updateAllRows();
  }

  /**
   * Refreshes every row's path using the current trailing/leading choice; the third argument is
   * true only for the last row, so with 3 rows it is false, false, true.
   */
  protected void updateAllRows() {
    for (int i = 0; i < this.tableMoves.getRowCount(); i++) {
      ((MovesTableModel)this.tableMoves.getModel()).updatePath(
        i, 
        this.radioTraling.isSelected(), 
        i + 1 == this.tableMoves.getRowCount());
    }
  }

  public void resetPositions()
  {
    ((MovesTableModel)this.tableMoves.getModel()).resetPositions();
  }

  public void tableChanged(TableModelEvent e) {
    // Inserts and deletes are ignored; each row from first to last is refreshed with the
    // two-argument updatePath.
    if (e.getType() == TableModelEvent.UPDATE)
    {
      for (int i = e.getFirstRow(); i <= e.getLastRow(); i++)
        ((MovesTableModel)this.tableMoves.getModel()).updatePath(
          i, this.radioTraling.isSelected());
    }
  }

  public void windowOpened(WindowEvent e) {
  }

  /**
   * The dialog uses DO_NOTHING_ON_CLOSE, so closing from the title bar is carried out here.
   */
  public void windowClosing(WindowEvent e) {
    onbtnClose();
  }

  public void windowClosed(WindowEvent e) {  }

  public void windowIconified(WindowEvent e)
  {
  }

  public void windowDeiconified(WindowEvent e) {  }

  public void windowActivated(WindowEvent e) {  }

  public void windowDeactivated(WindowEvent e) {
  }

  /**
   * After a key release that moves the table selection, starts editing the newly selected cell and
   * selects its text so that typing replaces the old value.
   */
  static class FieldSelect extends KeyAdapter
  {
    JTable table;

    public FieldSelect(JTable table)
    {
      this.table = table;
    }

    public void keyReleased(KeyEvent e)
    {
      // keyReleased arrives after the key press the table uses to move the selection.
      if ((e.getKeyCode() == KeyEvent.VK_UP) || ((e.getKeyCode() == KeyEvent.VK_DOWN) || 
        (e.getKeyCode() == KeyEvent.VK_PAGE_UP) || (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) || 
        (e.getKeyCode() == KeyEvent.VK_ENTER)))
      {
        this.table.editCellAt(this.table.getSelectedRow(), this.table.getSelectedColumn());
        // getEditorComponent returns null when editCellAt did not start an edit, and the cast
        // requires the editor to be a JTextField.
        JTextField field = (JTextField)this.table.getEditorComponent();
        if (field != null)
          field.selectAll();
      }
    }
  }
}
