/*
 * Wraps a GamePiece for use in Swing lists, which display toString. A null piece gives an empty
 * entry, and EMPTY is a shared instance of that case.
 */
package gub.gp;

import java.util.Vector;

/** 
Wraps a game piece so it shows its label in lists.
@see GamePiece
*/
public class GamePieceListInfo {
	public static final GamePieceListInfo EMPTY = new GamePieceListInfo(null);
  public GamePiece gp;

  /** static creator of a full vector of game piece info objects */
  public static Vector createGamePieceListInfo(final Vector v) {
    // A null vector gives null rather than an empty vector, and every element must be a GamePiece.
    if(v == null) return null;
    Vector result = new Vector();
    for(int n=0;n<v.size();n++) result.addElement(new GamePieceListInfo((GamePiece)v.elementAt(n)));
    return result;
  }

  public GamePieceListInfo(GamePiece g) { gp = g; }

	public boolean isEmpty() { return (gp == null); }
	/**
	 * Requires a non-empty wrapper; check isEmpty first.
	 */
	public String getID() { return gp.getID(); }
  public GamePiece getGamePiece() { return gp; }
  /** for display in lists and such */
  @Override
public String toString() { if(gp == null) return ""; return gp.getLabel(); }
}
