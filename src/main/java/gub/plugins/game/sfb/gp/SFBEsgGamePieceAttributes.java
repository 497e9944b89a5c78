/*
 * Supplies the attribute defaults for an ESG piece (radius, energy, impulse activated and strength
 * left) and appends them to the info columns, after the inherited ones.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePiece;

import java.util.Vector;

public class SFBEsgGamePieceAttributes extends SFBBaseGamePieceAttributes
{
    public SFBEsgGamePieceAttributes(GamePiece gp)
    {
	super(gp);
    }

    protected void initAttributes()
    {
	super.initAttributes();

	setAttribute("radius", new Integer(0));
	setAttribute("energy", new Integer(0));
	setAttribute("impulse_activated", "");
	setAttribute("strength_left", new Integer(0));
	setAttribute("unit_type", "ESG");
    }

    public Vector getInfoColumns()
    {
	Vector v = super.getInfoColumns();
	v.addElement("radius");
	v.addElement("energy");
	v.addElement("impulse_activated");
	v.addElement("strength_left");
	return v;
    }

    /**
     * A missing value reads as 0.
     */
    public int getStrengthLeft()
    {
	if (getAttribute("strength_left") == null)
	    return 0;
	return ((Integer)getAttribute("strength_left")).intValue();
    }

    public void setStrengthLeft(int left)
    {
	setAttribute("strength_left", new Integer(left));
    }
}
