package gub.board;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A line-of-sight string made as the board popup makes it must show on the white map. */
public class LineOfSightStringTest {

	@Test
	void defaultStringShowsOnAWhiteMap() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			BaseGameBoard board = new BaseGameBoard();
			board.setSize(200, 200);
			// As GameBoardPopupMenu does: red ends, the string keeps its default colour and XOR mode.
			board.addStringEndPair(new StringEndPair(15, Color.red, Color.red.brighter().brighter()), 20, 20, 120, 20);
			BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, 200, 200);
			board.drawStrings(g);
			g.dispose();
			assertNotEquals(Color.white.getRGB(), img.getRGB(77, 27), "the string between the ends is drawn visibly");
		});
	}
}
