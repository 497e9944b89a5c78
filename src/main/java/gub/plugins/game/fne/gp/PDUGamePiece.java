/*
 * PDU pieces are unit pieces whose counter is drawn from the number of PDUs instead of loaded from
 * a file. Their popup menu adds an entry for changing that number. Their attributes object is a
 * PDUGamePieceAttributes, which scales values by the PDU count.
 */
package gub.plugins.game.fne.gp;

import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.plugins.game.fne.ShipInfoTable;
import gub.plugins.game.fne.dlg.EditAttritionDialog;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

public class PDUGamePiece extends UnitGamePiece {
  static final String ACTION_EDIT_PDUS = "ACTION_EDIT_PDUS";

  public PDUGamePiece(String race, String label) {
    super(race, label);
  }

  public PDUGamePiece(GamePieceAttributes gpa) {
    super(gpa);
  }  

  public PDUGamePiece() {
    super();
  }

  protected GamePieceAttributes createAttributes() {
    return new PDUGamePieceAttributes(this);
  }

  protected GamePiecePopupMenu createPopupMenu() {
    return new PDUGamePieceMenu(attribs);
  }

  /**
   * Labels come from the count alone, at 6 attack and 3 fighters per PDU. Example: 3 PDUs give
   * "3PDU", "18♦" and "9", while a single PDU shows just "PDU". The counter is drawn at two thirds
   * of the piece width, in the ship-info entry's colors.
   */
  protected Image getCurrentScaledImage() {
    PDUGamePieceAttributes attribs = (PDUGamePieceAttributes) this.attribs;
    ShipInfoTable.Entry sie = attribs.getShipInfoEntry();
    FNECounterCreator fcc = new FNECounterCreator();
    String tiny0 = "PDU";
    if (attribs.getNumberOfPDUs() != 1) {
      tiny0 = attribs.getNumberOfPDUs() + "PDU";
    }
    int af = 6 * attribs.getNumberOfPDUs();
    String tiny1 = "" + af + "\u2666";
    int fighters = 3 * attribs.getNumberOfPDUs();
    String tiny2 = "" + fighters;
    return fcc.createShipCounter(getWidth() * 2/3, 
				 sie.getCounterBackColor(),
				 sie.getCounterForeColor(),
				 tiny0, tiny1, tiny2);
  }

  /**
   * Unscaled requests get the same generated counter.
   */
  protected Image getCurrentImage() {
    return getCurrentScaledImage();
  }

  public class PDUGamePieceMenu extends UnitGamePiece.UnitGamePieceMenu {

    /**
     * The item goes into infoMenu and reports to this menu, whose actionPerformed handles
     * ACTION_EDIT_PDUS.
     */
    public PDUGamePieceMenu(GamePieceAttributes gpa) {
      super(gpa);
      PDUGamePieceAttributes bgpa = (PDUGamePieceAttributes) gpa;
      JMenuItem item = new JMenuItem("Edit PDUs");
      item.setActionCommand(ACTION_EDIT_PDUS);
      infoMenu.add(item);
      item.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
      // The parent handles its own commands first; this override reacts only to the edit command.
      super.actionPerformed(e);
      if (e.getActionCommand().equals(ACTION_EDIT_PDUS)) {
	performEditPDUsDialog();
      }
    }

    private void performEditPDUsDialog() {
      EditAttritionDialog eaDialog = 
	new EditAttritionDialog(PDUGamePiece.this.getGameController().getGameBoardFrame(), 
				"Edit PDUs", PDUGamePiece.this.getNumberOfPDUs(), 20.0f);
      eaDialog.setModal(true);
      eaDialog.pack();
      // The dialog is modal, so this call blocks until it closes. The count changes only on OK,
      // and the int cast truncates any fractional value.
      eaDialog.setVisible(true); // wait for user decision
      if (eaDialog.dialogOK()) {
	PDUGamePiece.this.setNumberOfPDUs((int) eaDialog.getNewFighters());
      }
      eaDialog.dispose();
    }

    public void show(Component invoker, int x, int y) {
      super.show(invoker, x, y);
    }
  } // END class PDUGamePieceMenu
}
