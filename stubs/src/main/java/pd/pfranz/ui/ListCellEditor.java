// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui;

import java.util.Collection;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * A table cell editor that offers a fixed list of choices in a combo box.
 */
public class ListCellEditor extends DefaultCellEditor {
	public ListCellEditor(Object[] list) {
		super(new JComboBox(list));
	}

	public ListCellEditor(Collection list) {
		this(new Vector(list).toArray());
	}

	protected JComboBox getComboBox() {
		return (JComboBox) getComponent();
	}

	protected void setList(Object[] list) {
		getComboBox().setModel(new DefaultComboBoxModel(list));
	}
}
