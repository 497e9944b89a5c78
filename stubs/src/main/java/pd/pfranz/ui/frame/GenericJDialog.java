// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui.frame;

import java.awt.Container;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * A JDialog with the same window calls as GenericJFrame; getFrame gives its owner frame.
 */
public class GenericJDialog extends JDialog {
	public GenericJDialog(Frame owner, String title) {
		super(owner, title);
	}

	public void close() {
		dispose();
	}

	public Frame getFrame() {
		return javax.swing.JOptionPane.getFrameForComponent(this);
	}

	public Container getContainer() {
		return this;
	}

	public boolean isActiveWindow() {
		return isActive();
	}

	public void moveToFront() {
		toFront();
	}

	/** A dialog cannot be maximized; true sizes it to the screen. */
	public void setMaximum(boolean max) throws java.beans.PropertyVetoException {
		if (max)
			setBounds(getGraphicsConfiguration().getBounds());
	}

}
