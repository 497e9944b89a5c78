// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui.tabwin;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * The floating form: a frame whose content is the component.
 */
public class TabFrame extends JFrame implements TabWindow {
	protected JComponent component;

	public TabFrame(String title, JComponent component) {
		super(title);
		this.component = component;
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(component, BorderLayout.CENTER);
		pack();
	}

	public JComponent getComponent() {
		return component;
	}

	public void makeVisible() {
		setVisible(true);
	}

	public void makeInvisible() {
		setVisible(false);
	}

	public void bringToFront() {
		setVisible(true);
		toFront();
	}

	/** Disposes the frame; the component is let go unless it has already moved elsewhere. */
	public void remove() {
		if (component.getParent() == getContentPane())
			getContentPane().remove(component);
		dispose();
	}
}
