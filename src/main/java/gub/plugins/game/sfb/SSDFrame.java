/*
 * Opens a frame holding an SSDPanel for a game piece, sized to the SSD. The window listener
 * handles closing by hand: it stops editing, releases the panel and then disposes the frame.
 */
package gub.plugins.game.sfb;

import gub.gp.GamePiece;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class SSDFrame extends JFrame
{
    SSDPanel panel;

    public SSDFrame(GamePiece gp, String ssdName, String title)
    {
        super(title);

        panel = new SSDPanel(gp, ssdName);
        setSize(panel.getSSDWidth(), panel.getSSDHeight());
        getContentPane().add(panel);

        // With DO_NOTHING_ON_CLOSE, the frame closes only through NotifyClose.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new NotifyClose());
        show();
    }

    class NotifyClose extends WindowAdapter
    {
        public void windowClosing(WindowEvent e)
        {
            // Editing is stopped before the panel is released and the reference dropped.
            panel.stopEditting();
            panel.nullify();
            panel = null;
            dispose();
        }
    }
}
