/*
 * Counter that holds a displacement target hex as a string attribute. Its attributes class keeps
 * that attribute hidden. It uses its own prompt dialog to edit the hex and draws nothing while the
 * board is hiding miscellaneous counters.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.board.GameBoard;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.sfb.SFBGameBoard;

import java.awt.Frame;
import java.awt.Graphics;

public class SFBDisDevGamePiece extends SFBBaseGamePiece {

	public SFBDisDevGamePiece(String faction, String image) {
		super(faction, image);
	}

	public SFBDisDevGamePiece(GamePieceAttributes attribs) {
		super(attribs);
	}

	public SFBDisDevGamePiece() {
	}

	protected GamePieceAttributes createAttributes() {
		return new SFBDisDevGamePieceAttributes(this);
	}

	public String getDisplacementHex() {
		return (String) attribs.getAttribute("displacement_hex");
	}
	
	public void setDisplacementHex(String displacementHex) {
		attribs.setAttribute("displacement_hex", displacementHex);
	}

	protected GamePiecePromptDlg getPromptDlg(Frame frame,
			GameController gc) {
		
		// Opens the displacement dialog, which reads and writes the hex through this piece's
		// getter and setter.
		return new SFBDisDevPromptDlg(frame, "Displacement Settings", gc, this);
	}

	public void renderComponent(Graphics g, int x, int y) {
		if (g == null) {
			return;
		}
		
		GameBoard board = getGameBoard();
		// Assumes the board is an SFBGameBoard. With no board at all, the counter is drawn as
		// usual.
		if (board != null && ((SFBGameBoard)board).isHideMiscCounters()) {
			return;
		}
		super.renderComponent(g, x, y);
	}



}
