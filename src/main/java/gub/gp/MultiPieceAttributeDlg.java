/*
 * A dialog that lists several pieces through a MultiGamePieceAttributeTableModel and adds buttons
 * to open per-piece info dialogs or reveal info for the selected rows. Construction builds, sizes,
 * centres and shows the dialog inside init, so for a modal dialog the constructor returns only
 * once the window is gone. While open, the dialog listens to gc for piece events and refreshes the
 * matching row on update or change; a window listener removes that registration when the window
 * closes. Popup triggers on a row cancel any edit and show that piece's popup menu.
 */
package gub.gp;

import gub.GameController;
import gub.event.PieceEvent;
import gub.event.PieceListener;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import pd.sburleson.ui.Util;

public class MultiPieceAttributeDlg extends AttributeDlg implements ActionListener, MouseListener, PieceListener {

  protected GameController gc;

  public static String ACTION_REVEAL_INFO = "ACTION_REVEAL_INFO";
  public static String ACTION_VIEW_INFO = "ACTION_VIEW_INFO";

  public MultiPieceAttributeDlg(GameController gc, GamePieceAttributes[] pa, String[] attribs, String title) {
    this(gc, pa, attribs, title, true);
  }

  public MultiPieceAttributeDlg(GameController gc, GamePieceAttributes[] pa, String[] attribs, String title, boolean modal) {
    // The parent frame comes from the game panel.
    this(gc.getGamePanel().getFrame(), gc, pa, attribs, title, modal);
  }

  public MultiPieceAttributeDlg(Frame parentFrame, GameController gc, GamePieceAttributes[] pa, String[] attribs, String title, boolean modal) {
    super(parentFrame, title, modal);
    // gc must be set before init, because init builds the model from it and registers the piece
    // listener with it.
    this.gc = gc;
    init(pa, attribs);
  }

  protected void init(GamePieceAttributes[] pa, String[] attribs) {
    // The cleanup listener is attached before show, so a closed dialog always unregisters from gc.
    addWindowListener(new CleanUpListener());
    init(new MultiGamePieceAttributeTableModel(gc, pa, attribs));
    addListeners();
    getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    getTable().setToolTipText("List of Pieces");
    getTable().addMouseListener(this);
    pack();
    Util.boundSizeMaxWindow(this);
    Util.centerMaxWindow(this);
    // For a modal dialog this call blocks until the window closes; piece events received in the
    // meantime still reach pieceEvent.
    show();
  }

  public void addButtons(JPanel panel) {
    JButton bRevealInfo = new JButton("Reveal Info...");
    bRevealInfo.addActionListener(this);
    bRevealInfo.setActionCommand(ACTION_REVEAL_INFO);
    panel.add(bRevealInfo);

    JButton bViewPieceInfo = new JButton("View Info...");
    bViewPieceInfo.addActionListener(this);
    bViewPieceInfo.setActionCommand(ACTION_VIEW_INFO);
    panel.add(bViewPieceInfo);

    // This dialog's buttons are added to the panel before the superclass's buttons.
    super.addButtons(panel);
  }

  public void actionPerformed(ActionEvent ae) {
    // The superclass handles its own commands first; the checks below only react to this dialog's
    // two commands.
    super.actionPerformed(ae);
    if (ae.getActionCommand().equals(ACTION_VIEW_INFO)) {
      JTable table = getTable();
      int[] rows = table.getSelectedRows();
      if (rows == null || rows.length == 0) {
        return;
      }
      for (int i=0; i<rows.length; i++) {
        // Selected view rows are used directly as model indexes.
        GamePieceAttributes gp = ((MultiGamePieceAttributeTableModel)table.getModel()).getGamePieces()[rows[i]];
        if (gp != null) {
          // Opens one non-modal info dialog per selected row; for example, three selected rows
          // open three dialogs.
          new SinglePieceAttributeDlg(gc, gp, gp.getInfoColumnsArray(), gp.getPieceName() + " Info", false);
        }
      }
    }
    else if (ae.getActionCommand().equals(ACTION_REVEAL_INFO)) {
      JTable table = getTable();
      int[] rows = table.getSelectedRows();
      if (rows == null || rows.length == 0) {
        return;
      }
      for (int i=0; i<rows.length; i++) {
        GamePieceAttributes gpa = ((MultiGamePieceAttributeTableModel)table.getModel()).getGamePieces()[rows[i]];
        if (gpa != null) {
          // The live GamePiece is fetched from gc by ID; a piece gc no longer knows is skipped.
          GamePiece gp = gc.getGamePiece(gpa.getID());
          if (gp != null) {
            gp.revealInfo();
          }
        }
      }
    }
  }

  protected void showPopup(MouseEvent e) {
    Point pt = new Point(e.getX(), e.getY());

    getTable().columnAtPoint(pt);
    int r = getTable().rowAtPoint(pt);
    // Any edit is cancelled, not committed, only when the click lands on a real row.
    if (r >= 0 && r < getTable().getRowCount()) {
      CellEditor editing = getTable().getCellEditor();
      if (editing != null) {
        editing.cancelCellEditing();
      }
    }

    GamePiecePopupMenu popup = null;
    GamePieceAttributes pa = ((MultiGamePieceAttributeTableModel)getTable().getModel()).getGamePieceAttribute(r);
    if (pa != null) {
      GamePiece gp = pa.getGamePiece();
      if (gp != null) {
        // The cast requires that the piece's menu is a GamePiecePopupMenu. setGamePiece points the
        // menu at this piece before it is shown.
        popup = (GamePiecePopupMenu)gp.getPopupMenu();
        popup.setGamePiece(gp);
      }
    }

    // A menu with no items is not shown.
    if (popup != null && popup.getComponentCount() > 0) {
      popup.show(getTable(), pt.x, pt.y);
    }
  }

  public void mouseClicked(MouseEvent e) { }
  public void mouseEntered(MouseEvent e) { }
  public void mouseExited(MouseEvent e) { }

  public void mousePressed(MouseEvent e) {
    // The popup is checked on both press and release because platforms differ on which event
    // carries the popup trigger. Double clicks are ignored.
    if (e.isPopupTrigger() && e.getClickCount() < 2 && getTable().isEnabled()) {
      showPopup(e);
    }
  }
  public void mouseReleased(MouseEvent e) {
    if (e.isPopupTrigger() && e.getClickCount() < 2 && getTable().isEnabled()) {
      showPopup(e);
    }
  }

  protected void updatePiece(GamePieceAttributes gp) {
    if (getTable().isEditing())
      getTable().getCellEditor().stopCellEditing();
    ((MultiGamePieceAttributeTableModel)getTable().getModel()).updatePiece(gp);
  }

  public void pieceEvent(PieceEvent pe) {
    // Only update and change events refresh a row; other piece event types are ignored.
    if (PieceEvent.PIECE_UPDATE.equals(pe.getType())
    ||  PieceEvent.PIECE_CHANGE.equals(pe.getType())) {
      GamePiece gp = gc.getGamePiece(pe.getId());
      if (gp == null) {
        return;
      }
      // The model finds the row by equals on the piece's attribute object; an object not in the
      // list causes no refresh.
      updatePiece(gp.getAttributeObject());
    }
  }

  protected void addListeners() {
    gc.addPieceListener(this);
  }

  protected void removeListeners() {
    gc.removePieceListener(this);
  }


  class CleanUpListener extends WindowAdapter {
    /**
     * Runs on windowClosed, so the dialog stops receiving piece events once the window is closed.
     */
    public void windowClosed(WindowEvent evt) {
      removeListeners();
    }
  }

}
