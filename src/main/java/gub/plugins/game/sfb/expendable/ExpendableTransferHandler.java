/*
 * Cut, copy and paste for an ExpendableTable. The selected slot's expendable travels as its
 * definition line ("container,speed,package,..."). Copy exports it, cut also removes it from the
 * slot, and paste checks the room left and puts the pasted definition into the selected slot, or
 * appends it when an empty slot or the name column is selected. Only editable tables accept cut
 * and paste.
 */
package gub.plugins.game.sfb.expendable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class ExpendableTransferHandler extends TransferHandler {

   public ExpendableTransferHandler() {
      super();
   }

   public int getSourceActions(JComponent c) {
      return COPY_OR_MOVE;
   }

   protected Transferable createTransferable(JComponent c) {
      ExpendableTable table = (ExpendableTable) c;
      int row = table.getSelectedRow();
      int col = table.getSelectedColumn();
      // Column 0 holds the box name, so the slots start at column 1.
      if (row < 0 || col < 1) {
         return null;
      }
      ExpendableTypeDef def = ((ExpendableTableModel) table.getModel()).getExpendableTypeDef(row, col - 1);
      if (def == null || def.isEmpty()) {
         return null;
      }
      return new StringSelection(def.createLine());
   }

   protected void exportDone(JComponent c, Transferable data, int action) {
      ExpendableTable table = (ExpendableTable) c;
      if (action != MOVE || data == null || !table.isEditable()) {
         return;
      }
      int row = table.getSelectedRow();
      int col = table.getSelectedColumn();
      if (row >= 0 && col >= 1) {
         ((ExpendableTableModel) table.getModel()).removeExpendableTypeDef(row, col - 1);
      }
   }

   public boolean canImport(JComponent c, DataFlavor[] flavors) {
      if (!((ExpendableTable) c).isEditable()) {
         return false;
      }
      for (int i = 0; i < flavors.length; i++) {
         if (DataFlavor.stringFlavor.equals(flavors[i])) {
            return true;
         }
      }
      return false;
   }

   public boolean importData(JComponent c, Transferable t) {
      ExpendableTable table = (ExpendableTable) c;
      if (!canImport(c, t.getTransferDataFlavors())) {
         return false;
      }
      int row = table.getSelectedRow();
      int col = table.getSelectedColumn();
      if (row < 0) {
         return false;
      }
      ExpendableTypeDef def = new ExpendableTypeDef();
      try {
         def.processLine((String) t.getTransferData(DataFlavor.stringFlavor));
      } catch (Exception ex) {
         return false;
      }
      if (def.isEmpty()) {
         return false;
      }
      ExpendableTableModel model = (ExpendableTableModel) table.getModel();
      // An occupied slot is replaced; otherwise the definition is added when it fits.
      if (col >= 1 && model.getExpendableTypeDef(row, col - 1) != null) {
         if (!model.setDrone(row, col, def)) {
            return false;
         }
         model.fireTableCellUpdated(row, col);
         return true;
      }
      return model.addDrone(row, def);
   }
}
