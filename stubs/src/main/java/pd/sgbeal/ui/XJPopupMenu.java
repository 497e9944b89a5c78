// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sgbeal.ui;

import javax.swing.JPopupMenu;

/**
 * A popup menu.
 */
public class XJPopupMenu extends JPopupMenu {
	public XJPopupMenu() {
		super();
	}
}
