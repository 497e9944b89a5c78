/*
 * Table cell editor of a piece's "facing" column (named by class in GamePlugin's column list): a
 * combo box of the six hex facings A to F. The edited value is the facing letter, the form the
 * piece prompt dialogs put in the table and read back; a number is shown as its letter.
 */
package gub.gp.editor;

import gub.gp.FacingGamePieceAttributes;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class FacingCellEditor extends DefaultCellEditor
{
	public FacingCellEditor()
	{
		super(new JComboBox(new String[] {"A", "B", "C", "D", "E", "F"}));
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		if (value instanceof Integer)
			value = FacingGamePieceAttributes.getFacingString(((Integer) value).intValue());
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}
}
