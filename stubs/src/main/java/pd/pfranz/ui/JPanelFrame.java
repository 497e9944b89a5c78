// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * A frame that shows one panel; closing it only hides it.
 */
public class JPanelFrame extends JFrame {
	public JPanelFrame(String title, JComponent panel) {
		super(title);
		getContentPane().add(panel, BorderLayout.CENTER);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
	}
}
