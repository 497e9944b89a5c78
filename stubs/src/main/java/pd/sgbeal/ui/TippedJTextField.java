// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sgbeal.ui;

import java.awt.event.MouseEvent;

import javax.swing.JTextField;

/**
 * A text field whose tooltip is its whole text, for texts longer than the field.
 */
public class TippedJTextField extends JTextField {
	public TippedJTextField() {
		super();
		setToolTipText("");
	}

	public String getToolTipText(MouseEvent e) {
		String t = getText();
		return t == null || t.length() == 0 ? null : t;
	}
}
