/*
 * Extends the base attribute set with a pulse count stored under "num_of_pulses", starting at
 * zero. It also adds that key to both the reveal and info column lists built by the parent.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePiece;

import java.util.Vector;

/**
 * Attributes of the plasma pulse device game piece, adding the number
 * of pulses.
 */

public class SFBPlasmaPulseDeviceGamePieceAttributes
	extends SFBBaseGamePieceAttributes
{
	 static final long          serialVersionUID = 6452534499713283478L;

    public SFBPlasmaPulseDeviceGamePieceAttributes(GamePiece gp)
    {
        super(gp);
    }

    /**
     * Initialize our attributes.
     */
    @Override
    protected void initAttributes ()
    {
        super.initAttributes();
	    setAttribute("num_of_pulses", new Integer(0));
		// The "hidden" attribute holds the name of the pulse-count key.
		setAttribute("hidden", "num_of_pulses");
        setAttribute("unit_type", "PPD");
    }

    @Override
    public Vector getRevealColumns()
    {
        Vector v = super.getRevealColumns();
        // The parent's list is extended and returned, so the pulse count comes after every
        // inherited column.
        v.addElement("num_of_pulses");
        return (v);
    }

    @Override
    public Vector getInfoColumns()
    {
       Vector   v = super.getInfoColumns();
       v.addElement("num_of_pulses");
       return (v);
    }

    public int getPulses()
    {
    	// The second argument is the fallback, 0, matching the initial value set in
    	// initAttributes.
    	return getIntAttribute("num_of_pulses", 0);
    }

    public void setPulses(int p)
    {
    	setIntAttribute("num_of_pulses", p);
    }

}
