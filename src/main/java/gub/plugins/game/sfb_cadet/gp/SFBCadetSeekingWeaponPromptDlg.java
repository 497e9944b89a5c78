/*
 * Cadet version of the seeking-weapon settings dialog that drops the base dialog's special orders
 * pane and sizes the window to what remains.
 */
package gub.plugins.game.sfb_cadet.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.gp.SFBSeekingWeaponPromptDlg;

import java.awt.Frame;

public class SFBCadetSeekingWeaponPromptDlg extends SFBSeekingWeaponPromptDlg {


	
	public SFBCadetSeekingWeaponPromptDlg(Frame frame, String title,
			GameController gameController, GamePiece piece) {
		super(frame, title, gameController, piece);
	}
	
    protected void postInit()
    {
        // Runs after the base postInit, which builds the dialog, so the pane can then be detached
        // from its parent.
        super.postInit();
        // remove special order pane
        special_orders.getParent().remove(special_orders);
    }
    
    public void initSize()
    {
    	// Packing sizes the window to the content left after the pane's removal.
    	pack();
    }    
	
	
}
