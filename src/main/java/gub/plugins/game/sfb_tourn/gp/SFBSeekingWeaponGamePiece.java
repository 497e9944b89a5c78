/*
 * Seeking weapon game piece for tournament mode that keeps all parent behaviour except the prompt
 * dialog: getPromptDlg builds the tournament SFBSeekingWeaponPromptDlg, titled Seeking Weapon
 * Settings and bound to this piece, while the constructors forward straight to the parent.
 */
package gub.plugins.game.sfb_tourn.gp;

import gub.GameController;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePromptDlg;

import java.awt.Frame;

public class SFBSeekingWeaponGamePiece extends gub.plugins.game.sfb.gp.SFBSeekingWeaponGamePiece
{
    public SFBSeekingWeaponGamePiece(String key,
                                     String imageName)
    {
        super(key, imageName);
    }

    public SFBSeekingWeaponGamePiece(GamePieceAttributes gpa)
    {
        super(gpa);
    }

    public SFBSeekingWeaponGamePiece()
    {
        super();
    }

    protected GamePiecePromptDlg getPromptDlg(Frame frame,
                                              GameController gc)
    {
        return new SFBSeekingWeaponPromptDlg(frame, "Seeking Weapon Settings", gc, this);
    }
}
