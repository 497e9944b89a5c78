package gub.plugins.game.fc.expendable;

import gub.plugins.game.fc.FCPlugin;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import pd.pfranz.ui.DynamicListCellEditor;

/**
 * JTable class for the expendables
 *
 */
public class ExpendableTable extends JTable {
	TPUCellRenderrer cellRenderer;
	public ExpendableTable(FCPlugin plugin,Vector boxes) {
		super(new ExpendableTableModel(plugin,boxes));
		((ExpendableTableModel)getModel()).setTable(this);
		initEditors(boxes);
	}

	public ExpendableTable(ExpendableTableModel model) {
		super(model);
	}

	protected void initEditors(Vector boxes) {
		TableColumnModel model = getTableHeader().getColumnModel();
		DynamicListCellEditor dropdown 
		  = new DynamicListCellEditor(new GetAmmo());
		
		for (int x = 1; x < model.getColumnCount();x++) {
			model.getColumn(x).setCellEditor(
				dropdown);
		}
	}
	class GetAmmo implements DynamicListCellEditor.ListChooser {
		public Object[] getList(int row, int column) {
			return ((ExpendableTableModel)getModel()).getExpendableList(row);
		}
	}
	
	public void setEditable(boolean newEditable) {
		((ExpendableTableModel)getModel()).setEditable(newEditable);
	}
	
	public boolean isEditable() {
		return ((ExpendableTableModel)getModel()).isEditable();
	}
	
  /**
   * Override the cell renderrer to show wrapped fields as 
   * inverse (background and foreground reversed)
   * If not in edit mode, will just return the normal
   * cell renderrer component
   *
   * @param row
   * @param column
   * @return the cell renderrer component
   */
  public TableCellRenderer getCellRenderer(int row,int column) {
  	if (cellRenderer == null) {
  		cellRenderer = new TPUCellRenderrer(super.getCellRenderer(row,column));
  	}
  	return cellRenderer;
  }
  
  /**
   * This will swap the foreground and background colors
   * between un-focused vs focus mode.
   *
   *
   */
  public class TPUCellRenderrer extends JLabel implements TableCellRenderer {
  	TableCellRenderer wrapRenderrer;
  	public TPUCellRenderrer(TableCellRenderer wrapRenderrer) {
  	  this.wrapRenderrer = wrapRenderrer;
  	  setOpaque(true);
  	}
  	
  	public Component getTableCellRendererComponent(
		JTable table,Object value,boolean isSelected,
		boolean hasFocus,int row,int column) {
  	
  	  ExpendableTableModel model = 
  	  	(ExpendableTableModel) getModel();
		Component c = wrapRenderrer.getTableCellRendererComponent(
			table,value,isSelected,hasFocus,row,column);
  
  	  if (model.isInverse(row,column)) { 
  	  	c = this;
  	  	setText(value.toString());
  	  	c.setFont(table.getFont());
  	  	if (!hasFocus) {
  	  	  c.setForeground(table.getBackground());
  	  	  c.setBackground(table.getForeground());
  	  	} else {
  	  	  c.setForeground(table.getForeground());
  	  	  c.setBackground(table.getBackground());
  	  	}
  	  }
  	  return c;
  	}
  }  
}
