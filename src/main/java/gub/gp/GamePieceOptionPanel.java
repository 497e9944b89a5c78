/*
 * Builds a bordered panel that shows one frozen, non-removable sample piece in a null-layout area
 * under a heading label. setGamePiece swaps in another piece at the same position, and
 * getGamePiece returns whichever piece is current.
 */
package gub.gp;

import gub.FileKeys;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

/** 
The option panel shows an area with a preview piece used to set game piece
defaults, under a static label that reads "Piece Configurator:".
*/
public class GamePieceOptionPanel
extends JPanel 
implements FileKeys {
	String instr = "Right-click/edit piece to set game piece defaults";
	GamePiece piece; JPanel pnlPiece; JLabel lblPanel;

	public GamePieceOptionPanel() {
		piece = new GamePiece("_DEFAULT_","_DEFAULT_");
		setLayout(new BorderLayout());
		setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		// With a null layout, children appear only through explicit setLocation and setSize calls.
		// The 90x90 preferred size gives the scroll pane its view size.
		pnlPiece = new JPanel(null);
		pnlPiece.setToolTipText(instr);
		piece.setIsFrozen(true);
		piece.setRemovable(false);
		piece.setID("PREVIEW");
		piece.setLabel("Sample");
		pnlPiece.setPreferredSize(new Dimension(90,90));
		lblPanel = new JLabel("Piece Configurator:");
    lblPanel.setToolTipText(instr);
		add("North",lblPanel);
		add("Center",new JScrollPane(pnlPiece));

		// create instruction label
		JLabel lbl = new JLabel("Right-click on piece to edit it");
			lbl.setLocation(0,0);
		lbl.setSize(lbl.getPreferredSize());
		pnlPiece.add(lbl);

		// The piece sits 5 pixels from the left, with its top at the heading label's preferred
		// height plus 2, which places it below the instruction label at 0,0.
		piece.setLocation(5,lblPanel.getPreferredSize().height+2);
		pnlPiece.add(piece);
		Dimension d = getSize(); d.height = 150; setSize(d);
	}

	public GamePiece getGamePiece() { return piece; }
	public void removeGamePiece(final GamePiece gp) { pnlPiece.remove(gp); }
	public void setGamePiece(final GamePiece gp) {
		// The replacement piece is not frozen or marked non-removable here; only the constructor
		// does that, for the first sample piece.
		pnlPiece.remove(piece);
		piece = gp;
		piece.setLocation(5,lblPanel.getPreferredSize().height+2);
		pnlPiece.add(piece);
		repaint();
	}	
}
