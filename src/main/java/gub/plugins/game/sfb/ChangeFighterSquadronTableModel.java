/*
 * Base table model for editing one value per fighter squadron. The constructor resolves each game
 * piece ID through the GameController into fighter rows, skipping missing or non-shuttle pieces,
 * and lists each squadron name once, in the order first met. Column 0 shows the squadron name and
 * column 1 the text typed for it; subclasses name the columns and apply the text in submitChanges.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.plugins.game.sfb.gp.SFBShuttleGamePiece;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public abstract class ChangeFighterSquadronTableModel extends AbstractTableModel {

	protected List squadrons = new ArrayList();
	protected FighterSquadronTableModel.Fighter[] fighters;

	public ChangeFighterSquadronTableModel(GameController gc, List ids) {
		super();

		ArrayList fighterList = new ArrayList();
		for (int i = 0; ids != null && i < ids.size(); i++) {
			try {
				SFBShuttleGamePiece fighter = (SFBShuttleGamePiece) gc.getGamePiece((String) ids.get(i));
				if (fighter == null) continue;
				FighterSquadronTableModel.Fighter f = new FighterSquadronTableModel.Fighter();
				f.gp = fighter;
				f.squadron = fighter.getSquadronName();
				fighterList.add(f);
				if (f.squadron != null && !hasSquadron(f.squadron)) {
					squadrons.add(new SquadronInfo(f.squadron));
				}
			} catch (Throwable t) {
			}
		}
		fighters = new FighterSquadronTableModel.Fighter[fighterList.size()];
		fighterList.toArray(fighters);
	}

	private boolean hasSquadron(String name) {
		for (int i = 0; i < squadrons.size(); i++) {
			if (((SquadronInfo) squadrons.get(i)).name.equals(name)) return true;
		}
		return false;
	}

	public int getColumnCount() {
		return 2;
	}

	public int getRowCount() {
		return squadrons.size();
	}

	public Object getValueAt(int row, int col) {
		SquadronInfo sq = (SquadronInfo) squadrons.get(row);
		return col == 0 ? sq.name : sq.info;
	}

	public boolean isCellEditable(int row, int col) {
		return col == 1;
	}

	public void setValueAt(Object val, int row, int col) {
		if (col != 1) return;
		((SquadronInfo) squadrons.get(row)).info = val == null ? "" : val.toString();
		fireTableCellUpdated(row, col);
	}

	public abstract String getColumnName(int col);

	/** Applies the typed values to the fighters of each squadron. */
	public abstract void submitChanges();
}
