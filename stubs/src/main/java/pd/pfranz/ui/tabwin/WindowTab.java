// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui.tabwin;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The docked form: the component is a tab of the given pane from the moment it is built. It lies
 * in a holder panel that is the tab itself, so the component's parent is what the pane selects.
 */
public class WindowTab implements TabWindow {
	protected JTabbedPane pane;
	protected String title;
	protected JComponent component;
	protected JPanel holder = new JPanel(new BorderLayout());

	public WindowTab(JTabbedPane pane, String title, JComponent component) {
		this.pane = pane;
		this.title = title;
		this.component = component;
		holder.add(component, BorderLayout.CENTER);
		makeVisible();
	}

	public String getTitle() {
		return title;
	}

	public JComponent getComponent() {
		return component;
	}

	public void makeVisible() {
		if (pane.indexOfComponent(holder) < 0)
			pane.addTab(title, holder);
	}

	public void makeInvisible() {
		remove();
	}

	public void bringToFront() {
		makeVisible();
		pane.setSelectedComponent(holder);
	}

	/** Takes the tab out; a component that moved to a new window stays where it is. */
	public void remove() {
		int i = pane.indexOfComponent(holder);
		if (i >= 0)
			pane.removeTabAt(i);
	}
}
