/*
 * A component listing pieces that are not drawn on the board, such as the off-board panel.
 */
package gub.gp;

public interface GamePieceListManager {
	public void addPiece(GamePiece gp);

	public void removePiece(GamePiece gp);

	public GamePiece getPiece(int row);

	public int getNumOfPieces();
}
