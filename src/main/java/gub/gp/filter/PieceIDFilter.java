/*
 * Selects game pieces whose ID is in a list fixed at construction. The static helpers turn piece
 * IDs into a filter on the tops of their stacks, or into an array of the pieces the controller can
 * find.
 */
package gub.gp.filter;

import gub.GameController;
import gub.gp.GamePiece;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

public class PieceIDFilter extends Filter {
	private static final long serialVersionUID = -1625198684120625613L;

	Vector pieceIDs = new Vector();

	public static Filter createTopPieceIDFilter(String[] ids,
			GameController gc) {
		// The set drops duplicates when several IDs share one top of stack.
		HashSet set = new HashSet();
		for (int i = 0; i < ids.length; i++) {
			GamePiece piece = gc.getGamePiece(ids[i]);
			// Unknown IDs are skipped, as in createPiecesFromIDs.
			if (piece != null)
				set.add(piece.getAttributeObject().getTopOfStack());
		}
		String[] tops = (String[]) set.toArray(new String[set.size()]);
		return new PieceIDFilter(tops);
	}

	public static GamePiece[] createPiecesFromIDs(String[] ids,
			GameController gc) {
		Vector pieces = new Vector(ids.length);
		for (int i = 0; i < ids.length; i++) {
			GamePiece piece = gc.getGamePiece(ids[i]);
			// Unknown IDs are skipped, so the result can be shorter than ids.
			if (piece != null)
				pieces.add(piece);
		}
		return (GamePiece[]) pieces.toArray(new GamePiece[0]);
	}

	public PieceIDFilter(String[] pids) {
		super(false);
		pieceIDs.addAll(Arrays.asList(pids));
	}

	public boolean isSelected(GamePiece gp) {
		// Linear scan of the list, compared with equals.
		return pieceIDs.contains(gp.getID());
	}

}
