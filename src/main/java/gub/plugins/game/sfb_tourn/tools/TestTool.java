/*
 * Minimal test window implementing SSDUserInterface: startTool opens a 100 by 100 frame under a
 * fixed test title, and paintBoxes draws nothing.
 */
package gub.plugins.game.sfb_tourn.tools;

import gub.plugins.game.sfb.SSDUserInterface;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JFrame;

public class TestTool extends JFrame implements SSDUserInterface
{

    
    public TestTool()
    {
        super("This is a test Tool");
    }
    
    /**
     * Empty, so no boxes are drawn whatever rectangle or ratios are passed.
     */
    public void paintBoxes(Graphics g, Rectangle rec, double ratioX, double ratioY)
    {
    }
    
    public static void startTool()
    {
        createFrame(false);
    }
    
    public static void createFrame(boolean hideDiagnostics)
    {
        JFrame frame = new TestTool();
        frame.setSize(new Dimension(100,100));
        frame.show();
    }
    

}
