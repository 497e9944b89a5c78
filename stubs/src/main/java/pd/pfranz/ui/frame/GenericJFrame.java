// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui.frame;

import java.awt.Container;
import java.awt.Frame;

import javax.swing.JFrame;

/**
 * A JFrame that answers the window calls the program makes on all of its chat and game windows,
 * whether they are frames, internal frames or dialogs.
 */
public class GenericJFrame extends JFrame {
	public GenericJFrame() {
		super();
	}

	public GenericJFrame(String title) {
		super(title);
	}

	/**
	 * Takes the window away for good: listeners hear windowClosed, not windowClosing, since the
	 * program calls close() from its own windowClosing handlers and after a room has closed.
	 */
	public void close() {
		dispose();
	}

	public Frame getFrame() {
		return this;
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

	/** A frame is maximized by its extended state; true fills the screen, false restores it. */
	public void setMaximum(boolean max) throws java.beans.PropertyVetoException {
		setExtendedState(max ? (getExtendedState() | MAXIMIZED_BOTH) : (getExtendedState() & ~MAXIMIZED_BOTH));
	}
}
