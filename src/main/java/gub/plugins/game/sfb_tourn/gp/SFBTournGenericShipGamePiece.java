/*
 * Generic ship game piece for tournament mode that keeps all SFBGenericShip behaviour except
 * isPirate, which always reports false; the three constructors only forward to the parent.
 */
package gub.plugins.game.sfb_tourn.gp;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBGenericShip;

/**
 * The GamePiece used for ships.
 */

public class SFBTournGenericShipGamePiece extends SFBGenericShip
{
    public SFBTournGenericShipGamePiece(String key,
                                        String race,
                                        String classname)
    {
        super(key, race, classname);
    }


    public SFBTournGenericShipGamePiece(GamePieceAttributes gpa)
    {
        super( gpa);
    }

    public SFBTournGenericShipGamePiece()
    {
        super();
    }

    public boolean isPirate()
    {
        return false;
    }
}
