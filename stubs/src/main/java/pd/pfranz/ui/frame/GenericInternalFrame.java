// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui.frame;

import java.awt.Container;
import java.awt.Frame;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

/**
 * A JInternalFrame with the window calls of GenericJFrame. close() disposes of the frame
 * (listeners hear internalFrameClosed). getFrame is the
 * frame the desktop lies in.
 */
public class GenericInternalFrame extends JInternalFrame {
	public GenericInternalFrame() {
		super();
	}

	public void close() {
		dispose();
	}

	public Frame getFrame() {
		return JOptionPane.getFrameForComponent(this);
	}

	public Container getContainer() {
		return this;
	}

	public boolean isActiveWindow() {
		return isSelected();
	}
}
