/*
 * Configures the inherited unit list for shuttles: it names the three attribute columns to show,
 * accepts only shuttle pieces and supplies the shuttle image for the top.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;
import gub.plugins.game.fc.gp.FCShuttleGamePiece;

import javax.swing.ImageIcon;

public class ShuttleListPanel extends UnitTypePanel {

    static public String[] columns = { "Label", "full_location", "current_speed"};
    
    public ShuttleListPanel(GameController gc) {
	super(gc);
    }
    
    protected String[] getAttributesList() {
	return columns;
    }

    protected boolean matchesListFilter(GamePiece piece) {
        if (!(piece instanceof FCShuttleGamePiece)) return false;

        return true;
    }
    
    protected ImageIcon getTopImage() {
        ImageIcon icon = null;
        
        try {
            // A load failure is printed and null is returned, so the caller gets no top image.
            icon = Util.loadImage("data/fc/shuttle.gif",true);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        
        return icon;
    }
}
