// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

/**
 * A text pane over a styled document that can leave its lines unwrapped, and gives its plain
 * text for saving.
 */
public class JTextPanePlus extends JTextPane {
	protected boolean wrap;

	public JTextPanePlus(StyledDocument doc, boolean wrap) {
		super(doc);
		this.wrap = wrap;
	}

	public boolean getScrollableTracksViewportWidth() {
		return wrap || getParent() == null || getUI().getPreferredSize(this).width <= getParent().getSize().width;
	}

	/** The whole text without styles. */
	public String getSaveText() {
		try {
			return getDocument().getText(0, getDocument().getLength());
		} catch (BadLocationException e) {
			return "";
		}
	}
}
