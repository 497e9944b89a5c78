/*
 * Serializable record of one launched unit: its name, expendable type, facing letter, target and
 * starting board location. The blossom table fills it in and its callers read it back.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.io.Serializable;

public class ScatterPackTargetSelection implements Serializable
{
    static final long serialVersionUID = 1241581833595798953L;
    /**
     * New selections face D, which ScatterPackTableModel also treats as the untouched marker when
     * it spreads row 0's facing.
     */
    public final static String DEFAULT_FACING = "D";

    String name = "";
    ExpendableTypeDef typeDef;
    String facing = DEFAULT_FACING;
    private String boardLocation;  // Starting board location
    GamePieceSelectInfo target;
    static final String facings = "ABCDEF";

    public ScatterPackTargetSelection( ExpendableTypeDef etd )
    {
	typeDef = etd;
    }
    public void setExpendableTypeDef( ExpendableTypeDef etd )
    {
	typeDef = etd;
    }
    public ExpendableTypeDef getExpendableTypeDef()
    {
	return typeDef;
    }
    public String getName()
    {
	return name;
    }
    public void setName(String name)
    {
	this.name = name;
    }
    /**
     * Gives the position of the facing letter in ABCDEF: "A" gives 0, "D" gives 3, and a letter
     * outside the string gives -1.
     */
    public int getNumFacing()
    {
	return facings.indexOf( facing );
    }
    public String getFacing()
    {
	return facing;
    }
    public void setFacing(final String facing)
    {
	this.facing = facing;
    }
    public GamePieceSelectInfo getTarget()
    {
	return target;
    }
    public void setTarget(GamePieceSelectInfo target)
    {
	this.target = target;
    }
    
    public String getBoardLocation()
    {
	return boardLocation;
    }
    public void setBoardLocation( final String loc)
    {
	this.boardLocation = loc;
    }
}
