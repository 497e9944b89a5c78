// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui.tabwin;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * The floating form owned by a frame: a modeless dialog whose content is the component.
 */
public class TabDialog extends JDialog implements TabWindow {
	protected JComponent component;

	public TabDialog(Frame owner, String title, JComponent component) {
		super(owner, title, false);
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

	public void remove() {
		if (component.getParent() == getContentPane())
			getContentPane().remove(component);
		dispose();
	}
}
