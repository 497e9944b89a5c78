/*
 * Tracks game time as a side, turn and phase, and moves it forward, backward or to a given point.
 * It calls each Phase's ending and beginning hooks and resets unit movement counters on turn
 * changes. The phase list is static, loaded once by loadPhaseChart from a pipe-delimited chart,
 * and must be loaded before any TurnPhase steps or looks up a phase. After each move,
 * reconcileSides resolves the team name from a map keyed by side number.
 */
package gub.plugins.game.fne;

import gub.GameController;
import gub.Util;
import gub.exceptions.LoadFailedException;
import gub.plugins.game.fne.gp.UnitGamePiece;
import gub.plugins.game.fne.gp.UnitGamePieceAttributes;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
* 	Each time TurnPhase.nextPhase() method is called, the
*	phase is incremented by one, unless it exceeds the
*	known phases, at which the phase resets to zero and
*	the side, also, is incremented.  If the side exceeds
*	the number of sides, then the turn itself is
*	incremented and the side is reset to 0.
*/

public class TurnPhase implements Comparable, Serializable {
	/**
	 * Starts null, so getPhase and nextPhase throw NullPointerException until loadPhaseChart has
	 * run.
	 */
	transient private static ArrayList allPhases = null;
	/**
	 * Rebuilds the phase list from scratch. Lines starting with ";" are skipped. Column 0 is the
	 * phase number and column 1 the display name. An optional column 2 names a nested class of
	 * TurnPhase, created through its no-argument constructor in place of a plain Phase.
	 */
	public static final synchronized void loadPhaseChart(String file, String dir, boolean internal) throws LoadFailedException {
		allPhases = new ArrayList();
		String comment = ";";	// the prefix string used to denote comment lines.

		DelimitedFile table;
		try {
			table = new DelimitedFile(Util.getFullPath(dir, file, internal), "|", false, internal);
			table.readFile();
		}
		catch (FileNotFoundException e) {
			throw new LoadFailedException("Could not load phase file", e);
		}
		for (int row=0; row < table.getRowCount(); row++) {
			DelimitedLine line = table.getRow(row);
			if (line.getElementAt(0).startsWith(comment)) continue;
			Phase p = new Phase();
			if (line.size() >= 3 && !line.getElementAt(2).equals("")) {
				try {
					Class c = Util.loadClass("gub.plugins.game.fne.TurnPhase$" + line.getElementAt(2));
					System.out.println("Successfully loaded State " + line.getElementAt(2));
					// The cast fails for a class that is not a Phase, and the catch turns that
					// into IllegalArgumentException.
					p = (Phase)c.newInstance();
				}
				catch (Exception e) {
					System.err.println(e.toString());
					throw new IllegalArgumentException("Badly formed decoded table:" +
							"having trouble loading class, class=" + line.getElementAt(2));
				}
			}
			p.phaseNumber = Integer.parseInt(line.getElementAt(0));
			p.phaseString = line.getElementAt(1);
			allPhases.add(p);
		}
	}
	/**
	 * A linear search by phaseNumber, returning null when no loaded phase has that number.
	 */
	static Phase getPhase(int phaseNumber) {
	    for (int i=0; i<allPhases.size(); ++i) {
	        Phase p = (Phase)allPhases.get(i);
	        if (p.phaseNumber == phaseNumber) return p;
        }
	    return null;
    } 


  static class Phase implements Comparable {
		int phaseNumber = 0;
		String phaseString = "";
		/**
		 * Orders by phaseNumber, and treats any non-Phase as equal.
		 */
		public int compareTo(Object obj) {
			if (obj instanceof Phase)
				return new Integer(phaseNumber).compareTo(new Integer(((Phase) obj).phaseNumber));
			else
				return 0;
		}

		/**
		 * Resets the movement phase to 0 on every UnitGamePiece the controller returns. Other
		 * piece types are skipped.
		 */
		public void onEndingPhase(GameController control) {
			Vector pieces = control.getMyGamePieces(false);
			for (int i = 0; i < pieces.size(); ++i) {
				if (pieces.elementAt(i) instanceof UnitGamePiece) {
					((UnitGamePieceAttributes) ((UnitGamePiece) pieces.elementAt(i)).getAttributeObject()).setMovementPhase(0);
				}
			}
		}

		/**
		 * Does nothing here. Phase classes named in the chart can override it.
		 */
		public void onBeginningPhase(GameController control) {
    }
	} // class Phase
	
	public static String getPhaseString(int phase) {
	    Phase p = getPhase(phase);
	    if (p == null) return "";
	    return p.phaseString;
    }

	public int side = 0;
	public int turn = 0;
	public int phase = 0;
	/**
	 * Transient, so a deserialized instance has a null team until reconcileSides runs.
	 */
	transient public String team;

	static final long serialVersionUID = -1278723L;

	public TurnPhase(String team, int side, int turn, int phase) {
		this.team = team;
		this.side = side;
		this.turn = turn;
		this.phase = phase;
	}

	public Object clone() throws CloneNotSupportedException {
		return new TurnPhase(team, side, turn, phase);
	}

	/**
	 * The team is looked up by side number as a String, so side 1 reads key "1". A missing key
	 * leaves the team null, and an empty map clears the team and sets side 0.
	 */
	public void reconcileSides(Map<String, String> teams) {
        if (teams.isEmpty()) {
            team = "";
            side = 0;
        }
        else {
            String t = teams.get(""+side);
            team = t;
        }
	}
	public int getSide() {
		return this.side;
	}
	
	public String getTeam() {
		return this.team;
	}
	public int getTurn() {
		return this.turn;
	}
	public int getPhase() {
		return this.phase;
	}

	/**
	 * The old phase's ending hook runs before the counters change, and the new phase's beginning
	 * hook runs last. The phase is used as an index from 0 to size-1, so getPhase finds it only if
	 * the chart numbers its phases that way. With teams "0" and "1" and three phases, phase 2 of
	 * side 1 becomes phase 0 of side 0 on the next turn.
	 */
	public void nextPhase(GameController control, Map<String, String> teams) {
		getPhase(phase).onEndingPhase(control);
		phase++;
		if (phase >= allPhases.size()) {
			phase = 0;
			side++;
		}
		
		int sz = numberOfSides(teams);
		// with no numbered sides there is a single player,
		// so the turn still advances once its side has passed.
		if (side >= sz && (sz>0 || side>0)) {
			side = 0;
			turn++;
			onChangingTurn(control);
		}
		reconcileSides(teams);
		getPhase(phase).onBeginningPhase(control);
	}

	/**
	 * Mirrors nextPhase. Going below phase 0 moves to the last phase of the previous side, and
	 * going below side 0 moves to the highest side of the previous turn.
	 */
	public void previousPhase(GameController control, Map<String, String> teams) {
		getPhase(phase).onEndingPhase(control);
		phase--;
		if (phase < 0) {
			phase = allPhases.size() - 1;
			side--;
		}
		if (side < 0) {
            if (teams.isEmpty()) {
                // with no sides the side stays at zero
                side = 0;
            }else{
    			side = numberOfSides(teams) - 1;
            }
			turn--;
			onChangingTurn(control);
		}
		reconcileSides(teams);
		getPhase(phase).onBeginningPhase(control);
	}

	/**
	 * Nothing happens, not even the hooks, when tp already equals this one. The turn-change reset
	 * runs only if the turn number differs, and the team is recomputed rather than copied.
	 */
	public void set(GameController control, TurnPhase tp, Map<String, String> teams) {
		if (equals(tp)) return;
		getPhase(phase).onEndingPhase(control);
		side = tp.side;
		phase = tp.phase;
		if (turn != tp.turn) {
			turn = tp.turn;
			onChangingTurn(control);
		}
		reconcileSides(teams);
		getPhase(phase).onBeginningPhase(control);
	}
		
	/**
	 * Returns the highest numeric key plus one and ignores keys that are not numbers. Keys "0",
	 * "1" and "host" give 2, and an empty map gives 0.
	 */
	private int numberOfSides(Map<String, String> teams) {
	    int sz = -1;
	    Iterator iter = teams.keySet().iterator();
	    while (iter.hasNext()) {
	        try {
                String k = (String) iter.next();
                int i = Integer.parseInt(k);
                if (i > sz) sz = i;
            }
            catch (NumberFormatException e) {}
        }
        return sz + 1;
    }

	public String teamTurnToUserString() {
			// Turns are stored from zero but shown to users from one.
			return team + "/" + (turn + 1);
	}

	public String toUserString() {
			return team + " " + (turn + 1) + "(" + getPhaseString(phase) + ")";
	}

	public String toString() {
		return team + " " + (turn) + "(" + getPhaseString(phase) + ")";
	}
	
	/** two TurnPhases are equal if and only if their
	*	side, turn, and phase attributes are equal.
	*	The team string is not considered.
	*/
	public boolean equals(Object other) {
		if (!(other instanceof TurnPhase))
			return false;
    	TurnPhase tp = (TurnPhase) other;
    	return tp.side == side && tp.phase == phase && tp.turn == turn;
	}

    public int compareTo(Object other) {
        if (other instanceof TurnPhase) return compare((TurnPhase)other);
        else return 0;
    }

    /**    compares the other Phase along the
    *    time axis.  If the other is later,
    *    then +1 is returned.  If earlier, -1
    *    is returned.  If the same, 0 is returned.
    */
    public int compare(TurnPhase other) {
        return compare(other.side, other.turn, other.phase);
    }

    /**
     * Turn is compared first, then side, then phase, the order in which nextPhase steps them, so
     * an earlier turn counts as earlier whatever its side.
     */
    public int compare(int s, int t, int p) {
        if (turn > t) return -1;
        if (turn < t) return +1;
        if (side > s) return -1;
        else if (side < s) return 1;
        if (phase > p) return -1;
        if (phase < p) return +1;
        return 0;
    }


	/**
	 * Resets the movement turn to 0 on each UnitGamePiece the controller returns whenever the turn
	 * number changes.
	 */
	public void onChangingTurn(GameController control) {
		Vector pieces = control.getMyGamePieces(false);
		for (int i = 0; i < pieces.size(); ++i) {
			if (pieces.elementAt(i) instanceof UnitGamePiece) {
				((UnitGamePieceAttributes) ((UnitGamePiece) pieces.elementAt(i)).getAttributeObject()).setMovementTurn(0);
			}
		}
	}
} // class TurnPhase
