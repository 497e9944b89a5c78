/*
 * Shows an SSD's image and turns mouse clicks on it into box edits or selections, depending on the
 * inherited mode. The constructor loads the image through the SSD's image file definition and then
 * passes the SSD to the inherited user interface. editMouseClick finds the box under a click, acts
 * on it according to the mode and notifies box selection listeners. viewSSD and main open the
 * component in a scrolling frame; main first loads a ship from its command-line arguments.
 */
package gub.plugins.game.sfb;

import gub.GUB;
import gub.Util;
import gub.plugins.game.sfb.ui.MultiBoxSelectionDlg;
import gub.plugins.game.sfb.ui.StatusLineDlg;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.FileNotFoundException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class SSDComponent extends BaseSSDComponent implements SSDModify
{
    SSD ssd;

    public SSDComponent( String ssdName, String path, boolean loadAsResource )
    {
        // Builds the SSD from its name and path, then uses the other constructor.
        this( new SSD(ssdName, path, loadAsResource), path, loadAsResource );
    }

    public SSDComponent( SSD ssd, String path, boolean loadAsResource )
    {
        super();
        this.ssd = ssd;
        // Stored in the inherited field and also used for the image lookup below.
        this.loadAsResource = loadAsResource;

        ImageIcon ii = null;
        try {
            ii = ssd.getImageFileDefinition().getImage( path, loadAsResource );
        } catch ( FileNotFoundException e ) {
            Util.debug( "Image "+ssd.getImageFileDefinition().getFullPath( path, loadAsResource ) + " not found");
        }

        setImageIcon( ii );

        setSsdUserInterface( ssd );

        showCopyrightText = ! ssd.getTournamentShip();
    }

    public SSD getSSD() { return ssd; }

    @Override
    public void setSSD( SSD ssd0 )
    {
        ssd = ssd0;
        setSsdUserInterface( ssd0 );
    }

    @Override
	protected Rectangle editMouseClick( int x, int y )
    {
        // A click outside every box returns null and notifies no listener.
        SSD.Box b = ssd.findBoxByLocation(x, y);
        Rectangle r = null;
        if (b != null) {
            System.out.println("mouseClick: x = " + x + " y = " + y );
            // mode 1: edit
            if ((getMode()== 1)&&(b.canBeEditted())){
                if (b.needsMultiSelector()) {
                    StatusLineDlg slc = new StatusLineDlg(Util.getFirstFrame(this), b, false );
                    slc.setVisible(true);
                }
                else {
                    b.incrementState();
                }
                r = b.getBoundRectangle();
            }
            // mode 2: selection
            else if (getMode() == 2) {
                // After the multi-box dialog returns, the box's place in the selection list
                // follows its sub-boxes. A selected box that is now empty is removed, and an
                // unselected box that now has selections is added.
                if (b.needsMultiSelector()) {
                    MultiBoxSelectionDlg ms = new MultiBoxSelectionDlg(
                            Util.getFirstFrame(this), b);
                    ms.setVisible(true);
                    if ( ssd.isSelectedBox(b)){
                        if (b.emptySelectedBoxes()){
                            ssd.removeSelectedBoxList(b);
                        }
                    }
                    else {
                        if (!b.emptySelectedBoxes()){
                            ssd.addSelectedBoxList(b);
                        }
                    }
                }
                else {
                    // A plain box simply toggles in or out of the selection list.
                    if ( ssd.isSelectedBox(b)){
                        ssd.removeSelectedBoxList(b);
                    }
                    else {
                        ssd.addSelectedBoxList(b);
                    }
                }
                r = b.getBoundRectangle();
            } else if ( ( getMode() == 4 ) && b.needsMultiSelector() ) {
                StatusLineDlg slc = new StatusLineDlg( Util.getFirstFrame(this), b, true );
                slc.setVisible( true );
            }
            // Listeners get the box's coordinates in every mode, even when the click changed
            // nothing.
            fireSSDBoxSelectionListeners(b.getX(), b.getY());
        }
        // Holds the clicked box's bounds for an edit in mode 1 or a selection in mode 2, and null
        // otherwise.
        return r;
    }

    public static JFrame viewSSD( SSD ssd )
    {
        JFrame frame = new JFrame();
        // Images come from the SFB library directory as plain files, not as resources.
        String path =  GUB.getLibraryDir("SFB");
        boolean loadAsResource = false;

        SSDComponent ssdc = new SSDComponent( ssd, path, loadAsResource);
        ssdc.setLocation(10,10);

        ssdc.setMode(1);
        JScrollPane sp = new JScrollPane(ssdc);
        // The frame and scroll limit use the component's current size.
        sp.setMaximumSize(new Dimension(ssdc.getWidth(), ssdc.getHeight()));
        System.out.println("width = " + ssdc.getWidth() + " height = " + ssdc.getHeight());
        frame.setSize(ssdc.getWidth(), ssdc.getHeight());
        frame.getContentPane().add(sp);
        frame.show();
        return frame;
    }

    public static void main (String args[]) {
        JFrame frame = new JFrame();
        SSD ssd = new SSD();

        // Expects two arguments: args[0] is the library path and args[1] is the ship passed to
        // loadShip.
        ssd.loadShip(args[1], args[0], false, true);
        String path =  args[0];
        boolean loadAsResource = false;
        SSDComponent ssdc = new SSDComponent(ssd, path, loadAsResource);
        ssdc.setLocation(10,10);
        ssdc.setMode(1);
        JScrollPane sp = new JScrollPane(ssdc);
        sp.setMaximumSize(new Dimension(ssdc.getWidth(), ssdc.getHeight()));
        frame.setSize(ssdc.getWidth(), ssdc.getHeight());
        frame.getContentPane().add(sp);
        frame.show();
    }
}
