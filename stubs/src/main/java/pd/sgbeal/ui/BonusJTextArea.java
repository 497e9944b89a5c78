// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sgbeal.ui;

import javax.swing.JTextArea;

/**
 * A text area for logs.
 */
public class BonusJTextArea extends JTextArea {
	public BonusJTextArea() {
		super();
	}

	public BonusJTextArea(String text) {
		super(text);
	}
}
