// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sgbeal.ui;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

/**
 * A labelled text field; with resizing off it keeps its preferred width in wide layouts.
 */
public class LabeledJTextField extends LabeledJComponent {
	protected JTextField field;
	protected boolean resizeText = true;

	public LabeledJTextField(String label, String text) {
		this(label, new JTextField(text, 5));
	}

	LabeledJTextField(String label, JTextField field) {
		super(label, field);
		this.field = field;
	}

	public String getText() {
		return field.getText();
	}

	public void setText(String text) {
		field.setText(text);
	}

	public void addActionListener(ActionListener l) {
		field.addActionListener(l);
	}

	public void setActionCommand(String command) {
		field.setActionCommand(command);
	}

	public void setResizeText(boolean resize) {
		resizeText = resize;
		revalidate();
	}

	public Dimension getMaximumSize() {
		return resizeText ? super.getMaximumSize() : getPreferredSize();
	}
}
