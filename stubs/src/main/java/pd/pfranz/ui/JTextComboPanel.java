// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui;

import java.awt.CardLayout;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A field that is either free text or a choice from a list: setText shows the text field,
 * setData shows a combo box with the given choices.
 */
public class JTextComboPanel extends JPanel {
	static final String TEXT = "text", COMBO = "combo";
	protected JTextField text = new JTextField(10);
	protected JComboBox combo = new JComboBox();
	protected boolean useText = true;

	public JTextComboPanel() {
		super(new CardLayout());
		add(text, TEXT);
		add(combo, COMBO);
		setUseTextField(true);
	}

	public JTextComboPanel(Vector data) {
		this();
		setData(data);
	}

	public void setUseTextField(boolean useText) {
		this.useText = useText;
		((CardLayout) getLayout()).show(this, useText ? TEXT : COMBO);
	}

	public boolean isTextField() {
		return useText;
	}

	public void setText(String s) {
		text.setText(s);
		setUseTextField(true);
	}

	public void setData(Vector data) {
		combo.setModel(new DefaultComboBoxModel(data == null ? new Vector() : data));
		setUseTextField(false);
	}

	/** The typed text, or the text of the chosen item ("" when none is chosen). */
	public String getText() {
		if (useText)
			return text.getText();
		Object o = combo.getSelectedItem();
		return o == null ? "" : o.toString();
	}

	public Object getSelectedItem() {
		return combo.getSelectedItem();
	}

	/** Chooses the item whose text is s; nothing changes when there is none. */
	public void setSelectedItem(String s) {
		for (int i = 0; i < combo.getItemCount(); i++)
			if (String.valueOf(combo.getItemAt(i)).equals(s)) {
				combo.setSelectedIndex(i);
				return;
			}
	}

	public void addItemListener(ItemListener l) {
		combo.addItemListener(l);
	}
}
