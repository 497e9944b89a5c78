// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui.editor;

import java.awt.Color;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
 * A text cell editor for Double cells: the edit ends only on text that parses as a Double (the field
 * turns red otherwise), and the value is that Double. Empty text gives null.
 */
public class DoubleCellEditor extends DefaultCellEditor {
	public DoubleCellEditor() {
		super(new JTextField());
	}

	public Object getCellEditorValue() {
		String s = ((JTextField) getComponent()).getText().trim();
		return s.length() == 0 ? null : Double.valueOf(s);
	}

	public boolean stopCellEditing() {
		try {
			getCellEditorValue();
		} catch (NumberFormatException e) {
			((JTextField) getComponent()).setBorder(new LineBorder(Color.red));
			return false;
		}
		((JTextField) getComponent()).setBorder(null);
		return super.stopCellEditing();
	}
}
