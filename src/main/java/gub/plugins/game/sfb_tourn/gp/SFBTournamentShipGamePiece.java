/*
 * Tournament ship game piece that behaves like SFBShipGamePiece apart from isPirate, which always
 * returns false, so no ship built from this class counts as a pirate.
 */
package gub.plugins.game.sfb_tourn.gp;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;

/**
 * The GamePiece used for ships.
 */

public class SFBTournamentShipGamePiece extends SFBShipGamePiece
{
    public SFBTournamentShipGamePiece(String key,
                                      String race,
                                      String classname)
    {
        super(key, race, classname);
    }


    public SFBTournamentShipGamePiece(GamePieceAttributes gpa)
    {
        super(gpa);
    }

    public SFBTournamentShipGamePiece()
    {
        super();
    }

    public boolean isPirate()
    {
        return false;
    }


}
