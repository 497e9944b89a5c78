/*
 * Tournament version of the seeking weapon settings dialog: postInit lets the parent build the
 * dialog, then removes the special orders component from its parent container, and initSize packs
 * the window around what is left.
 */
package gub.plugins.game.sfb_tourn.gp;

import gub.GameController;
import gub.gp.GamePiece;

import java.awt.Frame;

public class SFBSeekingWeaponPromptDlg extends gub.plugins.game.sfb.gp.SFBSeekingWeaponPromptDlg
{
    public SFBSeekingWeaponPromptDlg(Frame dlg,
                                     String title,
                                     GameController gc,
                                     GamePiece gamePiece)
   {
       super(dlg, title, gc, gamePiece);
   }

    protected void postInit()
    {
        super.postInit();

        //remove Special Orders from Panel
        special_orders.getParent().remove(special_orders);
    }
    
    public void initSize()
    {
        pack();
    }
}
