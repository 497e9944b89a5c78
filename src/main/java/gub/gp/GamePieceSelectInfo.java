/*
 * Serializable pair of an id and a label for showing game pieces in selection lists: toString
 * shows the label, and equality goes by id alone. createGamePieceSelectInfo turns a Vector of
 * GamePiece into a parallel Vector of these pairs and returns null for null input.
 */
package gub.gp;

import java.io.Serializable;
import java.util.Vector;

public class GamePieceSelectInfo implements Serializable {
	/**
	 * Shared instance with a null id and label, for which isEmpty returns true.
	 */
	public static final GamePieceSelectInfo EMPTY = new GamePieceSelectInfo(null,null);

	static public Vector createGamePieceSelectInfo(Vector gamepieces) {
		if(gamepieces == null)
			return null;
			
		Vector list = new Vector();
		for(int i = 0; i < gamepieces.size(); i++) {
			GamePiece game = (GamePiece)gamepieces.elementAt(i);
			list.addElement(new GamePieceSelectInfo(game.getID(),game.getLabel()));
		}
		return list;
	}
				
	String id;
	String label;

	public GamePieceSelectInfo(String i, String l) {
		id = i;
		label = l;
	}

	public boolean isEmpty() {
		return id == null;
	}

	public String getId() { return id;}
	public String getLabel() { return label; }

	public void setId(String i) {
		id = i;
	}
	public void setLabel(String l) {
		label = l;
	}

	public String toString() {
		return label;
	}

	public boolean equals(Object check) {
		
		if (check == null)
			return false;
		
		if (!(check instanceof GamePieceSelectInfo)) {
			return false;
		}
		
		// Two instances are equal only when both ids are non-null and match, so an instance with a
		// null id, EMPTY included, equals nothing.
		if (id == null && ((GamePieceSelectInfo)check).id != null)
			return false;
		if (id != null && id.equals(((GamePieceSelectInfo)check).id))
			return true;
		else
			return false;
	}
	
} // GamePieceSelectInfo
