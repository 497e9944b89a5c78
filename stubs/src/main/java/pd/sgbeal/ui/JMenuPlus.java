// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sgbeal.ui;

import javax.swing.JMenu;

/**
 * A menu.
 */
public class JMenuPlus extends JMenu {
	public JMenuPlus(String text) {
		super(text);
	}
}
