// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui.tabwin;

import javax.swing.JComponent;

/**
 * A holder of one component that is either a tab of a tabbed pane (WindowTab) or a window of its
 * own (TabFrame, TabDialog). The program moves the component between the two forms.
 */
public interface TabWindow {
	public String getTitle();

	public JComponent getComponent();

	/** Shows the holder: adds the tab back, or shows the window. */
	public void makeVisible();

	/** Hides the holder: takes the tab out of its pane, or hides the window. */
	public void makeInvisible();

	/** Selects the tab, or raises the window. */
	public void bringToFront();

	/** Gives up the component: the tab leaves its pane, the window is disposed. */
	public void remove();
}
