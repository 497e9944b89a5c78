/*
 * Supplies the attribute defaults for a web piece and appends its three fields to the info
 * columns, after the inherited ones.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePiece;

import java.util.Vector;

/**
 * Attributes of a web game piece.
 * 
 */

public class SFBWebGamePieceAttributes extends SFBBaseGamePieceAttributes
{
    static final long serialVersionUID = 3379746573255115744L;
    
    public SFBWebGamePieceAttributes(GamePiece gp)
    {
	super(gp);
    }
  
    protected void initAttributes()
    {
	super.initAttributes();

	setAttribute("type", "");
	setAttribute("impulse_cast", "");
	// Strength starts as an Integer, which is the type getStrength casts to.
	setAttribute("strength", new Integer(0));
	setAttribute("unit_type", "Web");
    }

    public Vector getInfoColumns()
    {
	Vector v = super.getInfoColumns();
	v.addElement("type");
	v.addElement("impulse_cast");
	v.addElement("strength");
	return v;
    }
}
