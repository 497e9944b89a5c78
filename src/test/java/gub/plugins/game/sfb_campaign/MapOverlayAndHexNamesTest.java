/*
 * Tests four-digit hex names in hex rule lines, a MapOverlay round trip through a saved file, and
 * the colour mini map. A rule line turns "1701" into column 17, row 1 and writes it back the same
 * way. The overlay test saves cells, an image, legend entries, types and a background, then
 * reloads the file and checks each one, including the terrain list built from it. The mini map
 * test paints the component before and after an overlay is set.
 */
package gub.plugins.game.sfb_campaign;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.ColorMapComponent;
import pd.pfranz.map.MapOverlay;
import pd.pfranz.map.hex.HexMap;
import pd.pfranz.ui.SerializableImage;

/**
 * Hex names, and a map overlay saved as the map overlay tool does and read back as the board
 * does, checked through the campaign's terrain and hex rules.
 */
class MapOverlayAndHexNamesTest {

	static HexMap sfbMap() {
		HexMap map = new HexMap(20);
		// 42 by 30 hexes, so column 43 at 696 lies off the map.
		map.setMapSize(new BoardLocation(42, 30));
		return map;
	}

	@Test
	void hexRuleLinesReadAndWriteHexNames() {
		HexVisbilityModifer m = new HexVisbilityModifer();
		// The first two digits are the column and the last two the row: "1701" becomes (17, 1).
		m.processCSVString(sfbMap(), "1701,2");
		assertEquals(new BoardLocation(17, 1), m.getLocation());
		assertEquals("1701,2", m.getCSVString(sfbMap()));
		m.processCSVString(sfbMap(), "4331,1");
		assertNull(m.getLocation(), "off the 42x30 map");
		// A hex name that is not all digits gives no location.
		m.processCSVString(sfbMap(), "17A1,1");
		assertNull(m.getLocation());
	}

	@Test
	void overlaySavedAsMapFileLoadsWithItsLegendCellsAndImages() throws IOException {
		MapOverlay saved = new MapOverlay();
		saved.setMapSize(new BoardLocation(42, 30));
		BufferedImage tree = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		tree.setRGB(1, 1, 0x00ff00);
		saved.addCellOverlay(new BoardLocation(5, 6), Color.green, new SerializableImage(tree, null), 1, (short) 3,
				(short) 0, null);
		saved.addCellOverlay(new BoardLocation(7, 8), Color.gray, null, 0, (short) 0, (short) 0, null, null, (short) 0,
				0, null, (short) 0, "Rock, big");
		saved.addLegendEntry("Asteroids", Color.gray, -1);
		saved.addLegendEntry("Nebula", Color.green, 0);
		saved.addType("Planet");
		saved.setBackgroundType(MapOverlay.BACKGROUND_TILED);
		File f = File.createTempFile("overlay", ".map");
		f.deleteOnExit();
		saved.saveMapOverlay(f.getPath());

		MapOverlay loaded = new MapOverlay();
		loaded.loadMapOverlay(Files.readAllBytes(f.toPath()));
		assertEquals(new BoardLocation(42, 30), loaded.getMapSize());
		assertEquals(Color.gray, loaded.findCellOverlay(new BoardLocation(7, 8)).getColor());
		assertEquals("Rock, big", loaded.findCellOverlay(new BoardLocation(7, 8)).getText());
		assertEquals(1, loaded.getNumOfImages());
		// getRGB returns an opaque alpha byte, so the saved 0x00ff00 reads back as 0xff00ff00.
		assertEquals(0xff00ff00, ((BufferedImage) loaded.getImage(0)).getRGB(1, 1));
		assertArrayEquals(new String[] { "Planet" }, loaded.getTypes());
		assertEquals(MapOverlay.BACKGROUND_TILED, loaded.getBackgroundType());
		assertEquals("Nebula", loaded.findLegendEntry(new BoardLocation(5, 6)).getDescription());
		// A cell with no overlay has no legend entry.
		assertNull(loaded.findLegendEntry(new BoardLocation(1, 1)));
		List terrain = TerrainVisibility.createTerrainList(loaded);
		assertEquals(2, terrain.size());

		// Both a truncated text file and a two-byte binary start are rejected with IOException.
		assertThrows(IOException.class, () -> new MapOverlay().loadMapOverlay("MAPOVERLAY 1\ncell\t1\n".getBytes()));
		assertThrows(IOException.class, () -> new MapOverlay().loadMapOverlay(new byte[] { (byte) 0xac, (byte) 0xed }));
	}

	/** The mini map is given a new overlay each update; its saved picture must follow. */
	@Test
	void colorMapShowsANewOverlay() {
		HexMap map = sfbMap();
		map.setCellSize(4);
		ColorMapComponent comp = new ColorMapComponent(map);
		comp.setBackground(Color.white);
		comp.setSize(comp.getPreferredSize());
		BoardLocation loc = new BoardLocation(10, 10);
		Point c = map.getCenter(loc);
		// Before any overlay is set, the hex centre shows the background colour.
		assertEquals(Color.white.getRGB(), paint(comp).getRGB(c.x, c.y));
		MapOverlay overlay = new MapOverlay();
		overlay.addCellOverlay(loc, Color.red, null, 0);
		// A fresh overlay is handed to the map, and the next paint must show its red cell.
		map.setMapOverlay(overlay);
		assertEquals(Color.red.getRGB(), paint(comp).getRGB(c.x, c.y));
	}

	static BufferedImage paint(ColorMapComponent comp) {
		// Paints into an RGB image the size of the component so that single pixels can be read
		// back.
		BufferedImage img = new BufferedImage(comp.getWidth(), comp.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		comp.paint(g);
		g.dispose();
		return img;
	}
}
