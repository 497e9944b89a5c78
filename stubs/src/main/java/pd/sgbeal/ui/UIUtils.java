// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sgbeal.ui;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Window placement helpers.
 */
public class UIUtils {
	/** Centres a dialog over its owner, or on the screen when it has no visible owner. */
	public static void centerDialog(Window w) {
		Window owner = w.getOwner();
		if (owner != null && owner.isShowing())
			w.setLocationRelativeTo(owner);
		else
			centerFrame(w);
	}

	/** Centres a window on the screen, keeping its top left corner on screen. */
	public static void centerFrame(Window w) {
		Rectangle screen = w.getGraphicsConfiguration().getBounds();
		Dimension d = w.getSize();
		w.setLocation(screen.x + Math.max(0, (screen.width - d.width) / 2), screen.y + Math.max(0, (screen.height - d.height) / 2));
	}
}
