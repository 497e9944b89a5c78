// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sburleson.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

/**
 * Type-ahead for combo boxes: the combo becomes editable and, as the user types, the first
 * choice whose text starts with what was typed (ignoring case) is chosen and its remaining text
 * shown selected, so typing on replaces it.
 */
public class ComboBoxAutoCompleter extends KeyAdapter {
	protected JComboBox combo;

	protected ComboBoxAutoCompleter(JComboBox combo) {
		this.combo = combo;
	}

	/** Adds type-ahead to the combo box a cell editor edits with. */
	public static void addCompleter(DefaultCellEditor editor) {
		addCompleter((JComboBox) editor.getComponent());
	}

	public static void addCompleter(JComboBox combo) {
		combo.setEditable(true);
		combo.getEditor().getEditorComponent().addKeyListener(new ComboBoxAutoCompleter(combo));
	}

	/** The index of the first choice starting with prefix, ignoring case; -1 when none does. */
	static int findMatch(ComboBoxModel model, String prefix) {
		String p = prefix.toLowerCase();
		for (int i = 0; i < model.getSize(); i++) {
			Object o = model.getElementAt(i);
			if (o != null && o.toString().toLowerCase().startsWith(p))
				return i;
		}
		return -1;
	}

	public void keyReleased(KeyEvent e) {
		char ch = e.getKeyChar();
		if (ch == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(ch))
			return;
		JTextComponent text = (JTextComponent) combo.getEditor().getEditorComponent();
		String typed = text.getText().substring(0, Math.min(text.getCaretPosition(), text.getText().length()));
		int i = findMatch(combo.getModel(), typed);
		if (i < 0)
			return;
		String match = combo.getModel().getElementAt(i).toString();
		combo.setSelectedIndex(i);
		text.setText(match);
		text.setCaretPosition(match.length());
		text.moveCaretPosition(typed.length());
	}
}
