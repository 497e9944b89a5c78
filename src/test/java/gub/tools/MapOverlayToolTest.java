/*
 * Tests the map overlay tool end to end. The first test colours a hex cell, switches to a square
 * map, colours another cell, adds a legend entry, saves the overlay and reloads it into a new
 * MapOverlay. The second test runs the open and save menu commands through command, which answers
 * file choosers and closes messages from a timer. It checks that a file that failed to open is not
 * preselected when saving. Both tests dispose the tool's palette, its legend and the tool itself
 * in finally.
 */
package gub.tools;

import static org.junit.jupiter.api.Assertions.*;

import gub.GUB;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.MapOverlay;

/** Drawing on a hex and then a square map overlay with the tool, saving the overlay and loading it again. */
public class MapOverlayToolTest {

	static void click(MapOverlayTool tool, BoardLocation loc) {
		Rectangle r = tool.map.getBoundedRect(loc);
		// The centre of the location's bounding rectangle; a rectangle (40,60,30,26), for example,
		// gives (55,73).
		Point p = new Point(r.x + r.width / 2, r.y + r.height / 2);
		// Calls the listener directly rather than posting the event, so the cell is coloured
		// before the method returns.
		tool.clickTracker.mousePressed(new MouseEvent(tool.mapComp, MouseEvent.MOUSE_PRESSED, 0, 0, p.x, p.y, 1, false));
	}

	@Test
	void drawOnHexAndSquareMapsThenSaveAndReload() throws Exception {
		if (GUB.getGUB() == null) {
			System.setProperty("curDir", Files.createTempDirectory("gubtest").toString());
			GUB.initializeClient();
		}
		MapOverlayTool tool = new MapOverlayTool(false);
		try {
			assertEquals("color", tool.palette.getCurrentMode());
			click(tool, new BoardLocation(3, 4));
			assertNotNull(tool.getMapOverlay().findCellOverlay(new BoardLocation(3, 4)));
			tool.actionPerformed(new ActionEvent(tool, 0, "ACTION_SQUARE_MAP"));
			click(tool, new BoardLocation(10, 2));
			// Two overlays mean the hex cell coloured before the switch was kept.
			assertEquals(2, tool.getMapOverlay().getCellOverlays().length);
			tool.getMapOverlay().addLegendEntry("Asteroids", java.awt.Color.gray, -1);
			File f = File.createTempFile("overlay", ".map");
			tool.getMapOverlay().saveMapOverlay(f.getPath());
			MapOverlay loaded = new MapOverlay();
			loaded.loadMapOverlay(f.getPath());
			assertNotNull(loaded.findCellOverlay(new BoardLocation(10, 2)));
			assertEquals("Asteroids", loaded.getLegendEntries()[0].getDescription());
		} finally {
			tool.palette.dispose();
			tool.legend.dispose();
			tool.dispose();
		}
	}

	/**
	 * Depth-first search in component order that returns the first component of the class, or
	 * null.
	 */
	static <T> T find(Container c, Class<T> cls) {
		for (Component k : c.getComponents()) {
			if (cls.isInstance(k))
				return cls.cast(k);
			if (k instanceof Container && find((Container) k, cls) != null)
				return find((Container) k, cls);
		}
		return null;
	}

	/**
	 * Runs a menu command on the event thread. Each file chooser that shows is noted in seen with
	 * the file it preselects and gets the given file (null cancels); each message is closed.
	 */
	static void command(MapOverlayTool tool, String command, File file, List<File> seen) throws Exception {
		// As in the other dialog tests, the timer starts before actionPerformed opens any modal
		// dialog; the dialog keeps pumping events, so the timer can answer it. The timer is
		// stopped once the command returns.
		SwingUtilities.invokeAndWait(() -> {
			Timer t = new Timer(200, null);
			t.addActionListener(e -> {
				for (Window w : Window.getWindows()) {
					if (!(w instanceof JDialog) || !w.isShowing())
						continue;
					// Closing message dialogs, such as one shown for a file that fails to load,
					// lets the command run on to its end.
					if (find(w, JOptionPane.class) != null)
						w.dispose();
					JFileChooser fc = find(w, JFileChooser.class);
					if (fc == null)
						continue;
					// The chooser's preselected file is recorded before it is replaced; this is
					// what the save check reads.
					seen.add(fc.getSelectedFile());
					if (file == null) {
						fc.cancelSelection();
					} else {
						fc.setSelectedFile(file);
						fc.approveSelection();
					}
				}
			});
			t.start();
			tool.actionPerformed(new ActionEvent(tool, 0, command));
			t.stop();
		});
	}

	@Test
	void fileThatFailsToOpenIsNotOfferedForTheNextSave() throws Exception {
		if (GUB.getGUB() == null) {
			System.setProperty("curDir", Files.createTempDirectory("gubtest").toString());
			GUB.initializeClient();
		}
		MapOverlayTool tool = new MapOverlayTool(false);
		try {
			File broken = File.createTempFile("broken", ".map");
			// Text that is not an overlay, so the open is expected to fail.
			Files.writeString(broken.toPath(), "not an overlay");
			List<File> seen = new ArrayList<File>();
			command(tool, "ACTION_OPEN", broken, seen);
			command(tool, "ACTION_SAVE", null, seen);
			// One chooser for the open and one for the save, in that order.
			assertEquals(2, seen.size());
			assertNull(seen.get(1), "the save dialog preselects no file");
		} finally {
			tool.palette.dispose();
			tool.legend.dispose();
			tool.dispose();
		}
	}
}
