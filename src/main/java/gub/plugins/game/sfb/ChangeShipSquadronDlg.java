/*
 * ChangeFighterSquadronDlg for ships: the table is backed by a ShipSquadronTableModel, and the
 * window bounds are kept under "ChangeShipSquadronDlg.Rect".
 */
package gub.plugins.game.sfb;

import gub.GameController;

import java.awt.Frame;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ChangeShipSquadronDlg extends ChangeFighterSquadronDlg {

   public ChangeShipSquadronDlg(Frame parent, GameController gc, List list) {
      super(parent, gc, list);
   }

   protected AbstractTableModel createModel(GameController gc, List list) {
      return new ShipSquadronTableModel(gc, list);
   }

   protected void submitChanges() {
      ((ShipSquadronTableModel) table.getModel()).submitChanges();
   }
}
