/*
 * Shows a modal dialog with an editable table backed by a FighterSquadronTableModel, built from
 * the game controller and the given list. OK commits any open cell edit and submits the model's
 * changes. Cancel closes the dialog without submitting. Both buttons save the window bounds under
 * the same key, named after the class, that init restores.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.Util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import pd.pfranz.ui.UIUtil;

public class ChangeFighterSquadronDlg extends JDialog implements ActionListener {

   JTable table;
   public ChangeFighterSquadronDlg(Frame parent, GameController gc, List list) {
      super(parent, "Change Squadron", true);
      init(gc, list);
   }

   protected void init(GameController gc, List list) {
      table = new JTable(createModel(gc, list));

      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(new JScrollPane(table),BorderLayout.CENTER);
      getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);

      // Sizing the viewport to the table's full preferred size lets pack fit every row without
      // scrolling before the saved bounds are applied.
      table.setPreferredScrollableViewportSize(table.getPreferredSize());

      pack();

      // This runs after pack so that stored bounds replace the packed size. The key must match the
      // one used in actionPerformed.
      Util.restoreWindowBounds(this, getClass().getSimpleName() + ".Rect");
      show();
   }

   /** The table's model; ChangeShipSquadronDlg shows ships instead of fighters. */
   protected AbstractTableModel createModel(GameController gc, List list) {
      return new FighterSquadronTableModel(gc, list);
   }

   protected void submitChanges() {
      ((FighterSquadronTableModel) table.getModel()).submitChanges();
   }

   public void actionPerformed(ActionEvent e) {
      if ("OK".equals(e.getActionCommand())) {
         // A cell still being edited holds its typed value in the editor; stopping it writes the
         // value into the model so submitChanges sees it.
         if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
         }

         submitChanges();

         Util.saveWindowBounds(this, getClass().getSimpleName() + ".Rect");
         dispose();
      }
      else if ("CANCEL".equals(e.getActionCommand())) {
         Util.saveWindowBounds(this, getClass().getSimpleName() + ".Rect");
         dispose();
      }
   }
}
