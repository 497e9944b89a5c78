/*
 * A panel showing several pieces at once (by their attributes), kept up to date by the game
 * panel as pieces are added, changed, renamed and removed.
 */
package gub.gpanel;

import gub.gp.GamePieceAttributes;

public interface MultiPiecePanel {
	public void addPiece(GamePieceAttributes attr);

	public void selectPiece(GamePieceAttributes attr);

	/**
	 * @return true if the panel shows the piece and updated it
	 */
	public boolean updatePiece(GamePieceAttributes attr);

	public void renamePiece(String oldName, String newName);

	public void removePiece(GamePieceAttributes attr);

	public int getNumOfPieces();
}
