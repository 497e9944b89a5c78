// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui.frame;

import java.awt.Window;
import java.awt.event.WindowEvent;

/**
 * Shared close for the generic windows, done as a click on the close button: the window's
 * listeners get a windowClosing event (so the program saves bounds and leaves the room), then the
 * window's default close operation hides or disposes it.
 */
class GenericWindows {
	static void close(Window w) {
		w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
	}
}
