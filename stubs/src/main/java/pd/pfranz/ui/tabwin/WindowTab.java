// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui.tabwin;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * The docked form: the component is a tab of the given pane from the moment it is built.
 */
public class WindowTab implements TabWindow {
	protected JTabbedPane pane;
	protected String title;
	protected JComponent component;

	public WindowTab(JTabbedPane pane, String title, JComponent component) {
		this.pane = pane;
		this.title = title;
		this.component = component;
		makeVisible();
	}

	public String getTitle() {
		return title;
	}

	public JComponent getComponent() {
		return component;
	}

	public void makeVisible() {
		if (pane.indexOfComponent(component) < 0)
			pane.addTab(title, component);
	}

	public void makeInvisible() {
		remove();
	}

	public void bringToFront() {
		makeVisible();
		pane.setSelectedComponent(component);
	}

	/** Takes the tab out only while the component is still in this pane. */
	public void remove() {
		int i = pane.indexOfComponent(component);
		if (i >= 0)
			pane.removeTabAt(i);
	}
}
