package gub.tools;

import static org.junit.jupiter.api.Assertions.*;

import gub.GUB;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.MapOverlay;

/** Drawing on a hex and then a square map overlay with the tool, saving the overlay and loading it again. */
public class MapOverlayToolTest {

	static void click(MapOverlayTool tool, BoardLocation loc) {
		Rectangle r = tool.map.getBoundedRect(loc);
		Point p = new Point(r.x + r.width / 2, r.y + r.height / 2);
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
}
