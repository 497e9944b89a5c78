/*
 * A Swing table over ExpendableTableModel that shows one row per rack, with the designator in
 * column 0 and one column per loading slot. The main constructor hands the table back to its
 * model, which uses it as the parent of its error dialogs. It then puts one shared drop-down
 * editor on every slot column and sends cut, copy and paste through ExpendableTransferHandler. The
 * load import, export, clear and edit-mode methods only pass the call to the model. A wrapping
 * renderer draws in inverted colours the cells the model marks as beyond a rack's capacity.
 */
package gub.plugins.game.sfb.expendable;

import gub.plugins.game.sfb.SFBPlugin;

import java.awt.Component;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import pd.pfranz.ui.DynamicListCellEditor;

public class ExpendableTable extends JTable {
   public ExpendableTable(SFBPlugin plugin, Vector boxes) {
      super(new ExpendableTableModel(plugin, boxes));

      ((ExpendableTableModel)getModel()).setTable(this);
      initEditors(boxes);

      initMappings();
   }

   /**
    * Skips editor and transfer setup, so a caller using this constructor must call initMappings
    * and set up editors itself if it needs them.
    */
   public ExpendableTable(ExpendableTableModel model) {
      super(model);
   }

   public final void initMappings() {
      // Without this handler, the Swing cut, copy and paste actions registered below would have
      // nothing table-specific to act on.
      setTransferHandler(new ExpendableTransferHandler());

      ActionMap map = getActionMap();

      Action action = TransferHandler.getCutAction();
      // The standard TransferHandler actions are keyed by their own names, so the default key
      // bindings for cut, copy and paste find them in this map.
      map.put(action.getValue(Action.NAME), action);

      action = TransferHandler.getCopyAction();
      map.put(action.getValue(Action.NAME), action);

      action = TransferHandler.getPasteAction();
      map.put(action.getValue(Action.NAME), action);

   }

   protected void initEditors(Vector boxes) {
      TableColumnModel cModel = getTableHeader().getColumnModel();
      TableColumn column;

      // A single editor instance serves every slot column. GetAmmo gives it the choices for
      // whichever row is being edited.
      DynamicListCellEditor editor = new DynamicListCellEditor(new GetAmmo());

      // Starts at 1 so the designator column gets no list editor. The column count is fixed when
      // the model is built, so the loop covers every slot column.
      for ( int i=1; i<cModel.getColumnCount(); i++) {
         column = cModel.getColumn(i);
         column.setCellEditor(editor);
      }
   }

   class GetAmmo implements DynamicListCellEditor.ListChooser {

      /**
       * The column is ignored: every slot in a row offers the same choices, because they depend
       * only on that row's box type.
       */
      public Object [] getList(int row, int col) {
         return ((ExpendableTableModel) getModel()).getExpendableList(row);
      }
   }

   public void importLoad(int row, String nm) {
      ((ExpendableTableModel) getModel()).importLoad(row, nm);
   }

   public String exportLoad(int row) {
      return ((ExpendableTableModel) getModel()).exportLoad(row);
   }

   public void clearLoad(int row) {
      ((ExpendableTableModel) getModel()).clearExpendables(row);
   }

   public void setEditable(boolean mode) {
      ((ExpendableTableModel) getModel()).setEditable(mode);
   }

   public boolean isEditable() {
      return ((ExpendableTableModel) getModel()).isEditable();
   }

   TPUCellRenderrer cellRenderer;

   /**
    * The renderer is created the first time a cell asks for it and then reused for every cell. It
    * wraps whatever default renderer super returned for that first cell.
    */
   public TableCellRenderer getCellRenderer(int row, int column) {
      if ( cellRenderer == null) {
         cellRenderer = new TPUCellRenderrer( super.getCellRenderer(row, column));
      }
      return cellRenderer;
   }

   public class TPUCellRenderrer extends JLabel implements TableCellRenderer {

      TableCellRenderer wrappedRenderer;

      public TPUCellRenderrer(TableCellRenderer wrapped ) {
         wrappedRenderer = wrapped;
         setOpaque(true);
      }

      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                     boolean hasFocus, int row, int column) {
         ExpendableTableModel model = (ExpendableTableModel) getModel();
         // The wrapped renderer is still called for marked cells, but its component is then
         // replaced by this label.
         Component ret = wrappedRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

         // cells beyond the rack's capacity are drawn with inverted colors
         if ( model.isInverse(row, column)) {
            this.setText( value.toString());

            ret = this;

            ret.setFont( table.getFont() );

            // Without focus, the table's foreground and background are swapped so locked slots
            // stand out. A focused locked cell keeps the normal colours, so the focus stays
            // visible.
            if (  !hasFocus ) {
               ret.setForeground( table.getBackground() );
               ret.setBackground( table.getForeground() );
            }
            else {
               ret.setForeground( table.getForeground() );
               ret.setBackground( table.getBackground() );
            }
         }
         return ret;
      }
   }
}
