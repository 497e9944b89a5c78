/*
 * Opens a small test window titled "This is a test Tool": startTool calls createFrame, which
 * builds a 100 by 100 frame and shows it, while the SSDUserInterface painting hook draws nothing.
 */
package gub.plugins.game.fc_tourn.tools;

import gub.plugins.game.sfb.SSDUserInterface;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JFrame;

public class TestTool extends JFrame implements SSDUserInterface {
    public TestTool() {
	super("This is a test Tool");
    }

    public void paintBoxes(Graphics g, Rectangle b, double scaleX, double scaleY) {
    }

    public static void startTool() {
        createFrame(false);
    }

    public static void createFrame(boolean isApplet) {
	JFrame frame = new TestTool();
	frame.setSize (new Dimension (100, 100));
	frame.show();
    }

}
