/*
 * Checks how a counter sheet is cut and how the cutter tool handles the mouse.
 * CounterSelection.create copies single cells of a region split into rows and columns. The other
 * tests send synthetic mouse events to the tool's sheet: they draw one region in normal mode,
 * switch to selection mode, and then either drag a rubber band around the region or double-click
 * it to open the "Rows/Columns Settings" editor. Each test disposes the tool in finally so that no
 * window outlives it.
 */
package gub.tools;

import static org.junit.jupiter.api.Assertions.*;

import gub.tools.countercutter.RowsColumnsPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Cutting a counter sheet: each cell of a marked region becomes its own image. */
public class CounterCutterToolTest {

	@Test
	void regionIsCutIntoItsRowsAndColumns() {
		// a 40x20 sheet: at (10,0) a 2x1 region of 10-pixel counters, red then blue
		BufferedImage sheet = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		Graphics g = sheet.getGraphics();
		g.setColor(Color.red);
		g.fillRect(10, 0, 10, 10);
		g.setColor(Color.blue);
		g.fillRect(20, 0, 10, 10);
		g.dispose();
		// The region is 20 wide; with 2 columns each cell is 10 wide. Cell (0,0) covers x 10..19,
		// which is red, and cell (0,1) covers x 20..29, which is blue, so the last argument picks
		// the column.
		CounterCutterTool.CounterSelection sel = new CounterCutterTool.CounterSelection(new Rectangle(10, 0, 20, 10));
		sel.setColumns(2);
		BufferedImage first = sel.create(sheet, 0, 0, null);
		BufferedImage second = sel.create(sheet, 0, 1, null);
		assertEquals(10, first.getWidth());
		assertEquals(10, first.getHeight());
		// Pixel (9,9) is the far corner of a 10x10 cell, so this shows the cut ends exactly at the
		// cell edge.
		assertEquals(Color.red.getRGB(), first.getRGB(9, 9));
		assertEquals(Color.blue.getRGB(), second.getRGB(0, 0));
		assertEquals(Color.blue.getRGB(), second.getRGB(9, 9));
	}

	static void mouse(CounterCutterTool tool, int id, int x, int y, int clicks) {
		// Component.dispatchEvent hands the event straight to the sheet's listeners on the calling
		// thread. The arguments are time 0, no modifiers, the position and the click count.
		tool.sheet.dispatchEvent(new MouseEvent(tool.sheet, id, 0, 0, x, y, clicks, false));
	}

	/** A tool in selection mode with one region (10,10,20,20), drawn in normal mode. */
	static CounterCutterTool toolWithARegionInSelectionMode() {
		CounterCutterTool tool = new CounterCutterTool();
		// Pressing at (10,10) and releasing at (30,30) gives the region (10,10,20,20). The drag
		// carries a click count of 0, as a real drag does.
		mouse(tool, MouseEvent.MOUSE_PRESSED, 10, 10, 1);
		mouse(tool, MouseEvent.MOUSE_DRAGGED, 30, 30, 0);
		mouse(tool, MouseEvent.MOUSE_RELEASED, 30, 30, 1);
		tool.actionPerformed(new ActionEvent(tool, ActionEvent.ACTION_PERFORMED, CounterCutterTool.ACTION_SELECTION_MODE));
		return tool;
	}

	@Test
	void selectionModeBoxDraggedAroundARegionSelectsIt() {
		CounterCutterTool tool = toolWithARegionInSelectionMode();
		try {
			// The band from (5,5) to (35,35) fully encloses the region, which spans 10..30.
			mouse(tool, MouseEvent.MOUSE_PRESSED, 5, 5, 1);
			mouse(tool, MouseEvent.MOUSE_DRAGGED, 35, 35, 0);
			mouse(tool, MouseEvent.MOUSE_RELEASED, 35, 35, 1);
			assertNotNull(tool.sheet.getSelection());
			assertFalse(tool.sheet.hasSelectionRect(), "the rubber band is gone");
		} finally {
			tool.dispose();
		}
	}

	@Test
	void doubleClickInSelectionModeOpensTheRowsColumnsEditor() throws Exception {
		CounterCutterTool tool = toolWithARegionInSelectionMode();
		try {
			mouse(tool, MouseEvent.MOUSE_PRESSED, 20, 20, 1);
			mouse(tool, MouseEvent.MOUSE_RELEASED, 20, 20, 1);
			// The second press and release carry a click count of 2, which is what makes this a
			// double click.
			mouse(tool, MouseEvent.MOUSE_PRESSED, 20, 20, 2);
			mouse(tool, MouseEvent.MOUSE_RELEASED, 20, 20, 2);
		} finally {
			// the editor opens later on the event thread; closing it leaves the region as it is
			boolean[] closed = new boolean[1];
			// Polls up to 50 times, every 100 ms, for about 5 seconds in all. The check runs on
			// the event thread and records the result in an array the test thread reads
			// afterwards. It sits in finally so the editor is closed even if a mouse step throws.
			for (int i = 0; i < 50 && !closed[0]; i++) {
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(() -> {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing() && "Rows/Columns Settings".equals(((JDialog) w).getTitle())) {
							w.dispose();
							closed[0] = true;
						}
				});
			}
			tool.dispose();
			assertTrue(closed[0], "the rows/columns editor opened");
		}
	}

	@Test
	void rowsColumnsEditorShowsItsFieldsWhenTheyHoldNumbers() throws Exception {
		CounterCutterTool tool = toolWithARegionInSelectionMode();
		try {
			mouse(tool, MouseEvent.MOUSE_PRESSED, 20, 20, 1);
			mouse(tool, MouseEvent.MOUSE_RELEASED, 20, 20, 1);
			mouse(tool, MouseEvent.MOUSE_PRESSED, 20, 20, 2);
			mouse(tool, MouseEvent.MOUSE_RELEASED, 20, 20, 2);
			JDialog editor = gub.TestClient.waitFor(JDialog.class);
			assertEquals("Rows/Columns Settings", editor.getTitle());
			// the fields hold the region's 1 row and 1 column
			java.awt.Dimension[] sizes = new java.awt.Dimension[2];
			// The sizes are read on the event thread and passed out through the array. Equal sizes
			// mean the panel's first child fills the whole panel.
			SwingUtilities.invokeAndWait(() -> {
				RowsColumnsPanel panel = (RowsColumnsPanel) gub.TestClient.all(editor).stream()
						.filter(c -> c instanceof RowsColumnsPanel).findFirst().get();
				sizes[0] = panel.getSize();
				sizes[1] = panel.getComponent(0).getSize();
				editor.dispose();
			});
			assertEquals(sizes[0], sizes[1], "the form fills the panel");
		} finally {
			tool.dispose();
		}
	}
}
