// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sburleson.ui;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Keeps windows within the usable screen area (the screen less task bars).
 */
public class Util {
	static Rectangle maxBounds() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
	}

	/** Shrinks the window to fit the usable screen area. */
	public static void boundSizeMaxWindow(Window w) {
		Rectangle max = maxBounds();
		w.setSize(Math.min(w.getWidth(), max.width), Math.min(w.getHeight(), max.height));
	}

	/** Centres the window in the usable screen area. */
	public static void centerMaxWindow(Window w) {
		Rectangle max = maxBounds();
		w.setLocation(max.x + (max.width - w.getWidth()) / 2, max.y + (max.height - w.getHeight()) / 2);
	}
}
