/*
 * Shows a fighter's SSD image and lets a click in edit mode cycle the state of the box under the
 * pointer. The constructor loads the image named by the SSD's image definition and then binds the
 * SSD to the user interface. editMouseClick finds the box at the click point, advances its state
 * only when the mode is 1, and tells box selection listeners about any box hit, in every mode.
 */
package gub.plugins.game.fc;

import gub.Util;
import gub.plugins.game.sfb.BaseSSDComponent;

import java.awt.Rectangle;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.ImageIcon;

public class FighterSSDComponent extends BaseSSDComponent {

	FighterSSD ssd;
	
	public FighterSSDComponent(String id, String pluginDir, boolean loadAsResource) throws IOException {
		this(new FighterSSD(id, pluginDir, loadAsResource), pluginDir, loadAsResource );
	}
	
	public FighterSSDComponent(FighterSSD ssdinfo, String pluginDir, boolean loadAsResource) {
		this.ssd = ssdinfo;
		this.loadAsResource = loadAsResource;
		ImageIcon gpimg = null;
		try {
			gpimg = ssdinfo.getImageFileDefinition().getImage( pluginDir, loadAsResource);
		} catch (FileNotFoundException e) {
			Util.debug("Image " + ssdinfo.getImageFileDefinition().getFullPath(pluginDir, loadAsResource) + " not found");
			// When the image is missing, the constructor stops here: ssd and loadAsResource are
			// already set, but no image icon or SSD user interface is set.
			return;
		}
		setImageIcon(gpimg);
		setSsdUserInterface(ssdinfo);
	}
	
	public FighterSSD getSSD() {
		return ssd;
	}

	/**
	 * Replaces the SSD, rebinds the user interface to it and repaints the whole component.
	 */
	public void setSSD(FighterSSD s) {
		ssd = s;
		setSsdUserInterface(ssd);
		repaint();
	}

	/**
	 * Returns the area to redraw: the box's bounds when its state changed, otherwise null. For
	 * example, state 2 becomes 3 and state 3 wraps to 1. A click outside every box returns null
	 * and notifies no one.
	 */
	protected Rectangle editMouseClick(int x, int y) {
		FighterSSD.Box b = ssd.findBoxByLocation(x, y);
		Rectangle area = null;
		if (b != null) {
			// Mode 1 is edit mode; box states cycle from 1 up to 3 and back to 1
			if ( getMode() == 1 && b.canBeEditted()) {
				if (b.getState() == 3)
					b.changeState((short) 1);
				else
					b.changeState((short)(b.getState()+1));
				area = b.getBoundRectangle();				
			}
			fireSSDBoxSelectionListeners( b.getX(), b.getY() );
		}
		return area;
	}

}
