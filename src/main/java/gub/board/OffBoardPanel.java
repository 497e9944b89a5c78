/*
 * A panel that lists off-board pieces in a table and has a button that moves the selected piece
 * onto the board through the GameController. The list-manager methods all forward to the
 * GamePieceTable, which is the only place this panel keeps its pieces.
 */
package gub.board;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceListManager;
import gub.gp.GamePieceTable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pd.pfranz.map.BoardLocation;

public class OffBoardPanel	extends JPanel 
	implements ActionListener, GamePieceListManager {
	public static final String 	ACTION_MOVE_TO_BOARD = "ACTION_MOVE_TO_BOARD";
	GameController 
		gc = null;
	GamePieceTable 
		offBoardPieces;
	
	public OffBoardPanel(Vector pieces, GameController gc) {
		super();
		// gc is stored before init runs, because actionPerformed later uses this field; init
		// receives the same controller to build the table.
		this.gc = gc;
		init(pieces, gc);
	}
	
	protected void init(Vector gpList, GameController gc) {
		offBoardPieces = GamePieceTable.createTable(gc, gpList, "Off Board Pieces");
		
		JButton moveToBoardBtn = new JButton("Move on to Board");
		moveToBoardBtn.setMnemonic('M');
		moveToBoardBtn.setActionCommand(ACTION_MOVE_TO_BOARD);
		moveToBoardBtn.addActionListener(this);
		this.setLayout(new BorderLayout());
		JScrollPane tableScrollPane = new JScrollPane(offBoardPieces);
		this.add(tableScrollPane, BorderLayout.CENTER);
		this.add(moveToBoardBtn, BorderLayout.SOUTH);
		
		// Explicitly set our desired height of the panel to the scroll pane
		// for dialog pack() sizing
		offBoardPieces.setPreferredScrollableViewportSize(
			offBoardPieces.getPreferredSize());
	}
	
  public void addPiece(GamePiece gp) {
  	offBoardPieces.addPiece(gp);
  }
  
  public void removePiece(GamePiece gp) {
  	offBoardPieces.removePiece(gp);
  }
  
  public GamePiece getPiece(int row) {
		return offBoardPieces.getPiece(row);
  }
  
  public int getNumOfPieces() {
  	return offBoardPieces.getNumOfPieces();
  }
	
	
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(ACTION_MOVE_TO_BOARD)) {
			// getSelectedRow returns -1 when no row is selected, and in that case the user gets a
			// prompt instead of a move.
			int row = offBoardPieces.getSelectedRow();
			if (row < 0) {
				JOptionPane.showMessageDialog(
					this, "Please select a piece to move from the off board pieces.");
			} else {
				GamePiece gp = offBoardPieces.getPiece(row);
				// The piece is first removed through the controller, then given the location (-1,
				// -1), and only then passed to addPieceToBoard.
				gc.removePieceFromBoard(gp);
				gp.setBoardLocation(
					new BoardLocation(-1, -1));
				gc.addPieceToBoard(gp);
			}
		}
	}
}
