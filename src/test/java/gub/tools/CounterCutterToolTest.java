package gub.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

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
		CounterCutterTool.CounterSelection sel = new CounterCutterTool.CounterSelection(new Rectangle(10, 0, 20, 10));
		sel.setColumns(2);
		BufferedImage first = sel.create(sheet, 0, 0, null);
		BufferedImage second = sel.create(sheet, 0, 1, null);
		assertEquals(10, first.getWidth());
		assertEquals(10, first.getHeight());
		assertEquals(Color.red.getRGB(), first.getRGB(9, 9));
		assertEquals(Color.blue.getRGB(), second.getRGB(0, 0));
		assertEquals(Color.blue.getRGB(), second.getRGB(9, 9));
	}
}
