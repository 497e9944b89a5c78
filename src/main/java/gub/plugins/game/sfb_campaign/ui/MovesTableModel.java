/*
 * Backs a table that plots each game piece's moves pulse by pulse: one row per piece, with its
 * name, its starting hex and one editable hex cell per pulse. Each row wraps a piece in a
 * PieceMoves that records the piece's location when the model was built plus an array of per-pulse
 * moves, where null means no move in that pulse. updatePath turns a row's moves into the piece's
 * shown movement path and position, and resetPositions puts every piece back at its recorded
 * start.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.gp.GamePiece;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.map.BoardLocation;

public class MovesTableModel extends AbstractTableModel {
	/**
	 * Holds one entry per game piece, in the order of the vector given to init; it stays null when
	 * that vector is null.
	 */
	PieceMoves[] pieces;
	/**
	 * Sets both the per-piece move array length and the number of pulse columns.
	 */
	int pulses;

	public MovesTableModel(Vector gamePieces, int numOfPulses) {
		pulses = numOfPulses;
		init(gamePieces);
	}
	protected void init(Vector gamePieces) {
		if (gamePieces == null)
			return;
		pieces = new PieceMoves[gamePieces.size()];
		for (int loop = 0; loop< pieces.length; loop++)
			pieces[loop] = new PieceMoves((GamePiece)gamePieces.elementAt(loop), pulses);
	}

	public void updatePath(int index, boolean forward) {
		updatePath(index, forward, true);
	}
	/**
	 * Going forward, the path is the start followed by the non-null moves, and its last point
	 * becomes the piece's location; for example, a start of A with moves null, B and C gives path
	 * A, B and puts the piece on C. With no moves, the path is just A and the location is left
	 * unchanged. moveUnit is not read here.
	 */
	public void updatePath(int index, boolean forward, boolean moveUnit) {
		ArrayList path = new ArrayList();
		BoardLocation[] loc = pieces[index].getMoves();
		if (forward) {
			path.add(pieces[index].getStartLocation());
			for (int loop = 0; loop < loc.length; loop++) {
				if (loc[loop] == null)
					continue;
				path.add(loc[loop]);
			}
			// the last move becomes the piece's position, the rest is shown as its path
			if (path.size() > 1) {
				BoardLocation nextLoc = (BoardLocation)path.get(path.size()-1);
				path.remove(path.size()-1);
				pieces[index].getGp().setBoardLocation(nextLoc);
			}
		}
		else {
			// Going back, the path lists the non-null moves from last to first and the piece
			// returns to its start.
			for (int loop = loc.length-1; loop >= 0; loop--) {
				if (loc[loop] == null)
					continue;
				path.add(loc[loop]);
			}
			pieces[index].getGp().setBoardLocation(pieces[index].getStartLocation());
		}
		pieces[index].getGp().setMovementPath(path);
		// Repaints the piece's parent so the new path and position are drawn; this needs the piece
		// to have a parent.
		pieces[index].getGp().getParent().repaint();
	}
	public void resetPositions() {
		for (int loop = 0; loop < pieces.length; loop++) {
			pieces[loop].getGp().setBoardLocation(pieces[loop].getStartLocation());
			pieces[loop].getGp().setMovementPath(new ArrayList());
		}
	}
	public PieceMoves[] getMoves() {
		return pieces;
	}
	public int getRowCount() {
		if (pieces == null)
			return 0;
		return pieces.length;
	}

	public int getColumnCount() {
		// Two fixed columns, Name and Starting, come before one column per pulse; for example, 4
		// pulses give 6 columns.
		return pulses + 2;
	}

	public boolean isCellEditable(int param1, int colToSet) {
		if (colToSet < 2)
			return false;
		return true;
	}

	public String getColumnName(int colToSet) {
		switch (colToSet) {
		case 0:
			return "Name";
		case 1:
			return "Starting";
		default:
			// Pulse columns are numbered from 1, so column 2 is "Pulse 1".
			return "Pulse "+(colToSet-1);
		}
	}

	public Object getValueAt(int row, int colToSet) {
		switch (colToSet) {
		case 0:
			return pieces[row].getLabel();
		case 1:
			return pieces[row].getFormattedPosition(pieces[row].getStartLocation());
		default:
			// Column 2 reads moves[0], so pulse column N reads moves[N-1].
			return pieces[row].getFormattedPosition(pieces[row].getMoves()[colToSet-2]);
		}
	}

	public void setValueAt(Object value, int row, int colToSet) {
		// Parses the typed text through the piece's board map; empty text gives null. A filled
		// cell is changed only to a different location that parses, and an empty or unreadable
		// entry leaves it as it was. An empty cell takes any location that parses.
		BoardLocation oldLoc = pieces[row].getBoardLocation((String)value);
		BoardLocation origLoc = pieces[row].getMoves()[colToSet-2];
		if (oldLoc == origLoc)
			return;
		if (origLoc == null)
			;
		else if (origLoc.equals(oldLoc) || oldLoc == null)
			return;
		pieces[row].getMoves()[colToSet-2] = oldLoc;
		fireTableCellUpdated(row, colToSet);
	}

	public static class PieceMoves {
		private GamePiece gp;
		private BoardLocation startLocation;
		private BoardLocation[] moves;

		/**
		 * Records the piece's current location as its start, so the model must be built before the
		 * pieces move.
		 */
		public PieceMoves(GamePiece gp, int pulses) {
			setGp(gp);
			setStartLocation(gp.getBoardLocation());
			setMoves(new BoardLocation[pulses]);
		}
		public GamePiece getGp() {
			return gp;
		}
		public void setGp(GamePiece gp) {
			this.gp = gp;
		}
		public BoardLocation getStartLocation() {
			return startLocation;
		}
		public void setStartLocation(BoardLocation startLocation) {
			this.startLocation = startLocation;
		}
		public BoardLocation[] getMoves() {
			return moves;
		}
		public void setMoves(BoardLocation[] moves) {
			this.moves = moves;
		}
		public void clearMoves() {
			for (int loop = 0; loop < moves.length; loop++)
				moves[loop] = null;
		}

		public String getLabel() {
			return gp.getLabel();
		}
		public String getFormattedPosition(BoardLocation loc) {
			if (loc == null)
				return "";
			return gp.getGameBoard().formatBoardLocation(loc);
		}
		/**
		 * Empty or null text gives null without consulting the map.
		 */
		public BoardLocation getBoardLocation(String loc) {
			if (loc == null || loc.length() == 0)
				return null;
			return gp.getGameBoard().getMap().convertStringToBoardLocation(loc);
		}
	}
}
