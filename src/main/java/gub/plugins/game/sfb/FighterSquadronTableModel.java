/*
 * Table model for editing the squadron name and damage of a list of shuttle game pieces. Edits are
 * buffered in Fighter rows until submitChanges writes them back to the pieces. The constructor
 * resolves each ID through the GameController and skips pieces that are missing or cause an error.
 * A row's maximum damage is its SSD's total box count, or -1 when it has no SSD.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.plugins.game.sfb.gp.SFBShuttleGamePiece;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

public class FighterSquadronTableModel extends AbstractTableModel {

	public final int UNIT_NAME_COLUMN   = 0;
	public final int SQUADRON_NAME_COLUMN = 1;
	public final int DAMAGE_COLUMN = 2;
	static String colNames[] = { "Name" , "Squadron", "Damage"};
	Fighter [] fighters;

	public FighterSquadronTableModel(GameController pi, List shuttles) {
		
        super();
		
		// With a null list, fighters stays null and getRowCount reports zero rows.
		if (shuttles == null) return ;
		ArrayList fighterList = new ArrayList();
		for (int i=0;i<shuttles.size();i++) {
			String gpId = (String)shuttles.get(i);
			// Any failure, including a piece that is not an SFBShuttleGamePiece, drops that ID
			// without notice.
			try {
				SFBShuttleGamePiece fighter = (SFBShuttleGamePiece)pi.getGamePiece(gpId);
				if (fighter == null) continue;
				Fighter f = new Fighter();
				f.gp = fighter;
				f.squadron = fighter.getSquadronName();
				f.damage = fighter.getDamageTaken();
				if (fighter.getFighterSSD() != null)
					f.maxDamage = fighter.getFighterSSD().getTotalBoxes();
				else
					f.maxDamage = -1;
				fighterList.add(f);
			} catch (Throwable t) {
			}
		}
		
		fighters = new Fighter[fighterList.size()];
		fighterList.toArray(fighters);
	}

	public int getColumnCount() 
	{
		return colNames.length;
	}
	
	public String getColumnName( int column)
	{
		return colNames[column];
	}
	
	public int getRowCount() 
	{
		if (this.fighters == null)
			return 0;
		else
			return this.fighters.length;
	}

	public Object getValueAt(int row, int column) 
	{

		switch( column )
		{
		case UNIT_NAME_COLUMN : return fighters[row].gp.getLabel();
		case SQUADRON_NAME_COLUMN : return fighters[row].squadron;
		case DAMAGE_COLUMN : return new Integer(fighters[row].damage);
		default : return null;
		}
	}
	
	/**
	 * The squadron and damage columns are editable, and the name column is not.
	 */
	public boolean isCellEditable( int row, int column)
	{
		if ( column == UNIT_NAME_COLUMN )
			return false;

		return true;
	}
	
	public void setValueAt( Object aValue, int row, int column)
	{
		switch ( column )
		{
		case SQUADRON_NAME_COLUMN: 
			fighters[row].squadron = (String) aValue;
			fireTableCellUpdated( row, column);
			break;
		case DAMAGE_COLUMN :
            try {
				// Damage arrives as text. Non-numeric input throws and is swallowed, leaving the
				// old value. With a maximum of 6, entering "8" shows the message and keeps the old
				// damage, while "5" is stored. With a maximum of -1, any integer is accepted.
				int dmg = Integer.valueOf((String)aValue).intValue();
				// A negative maximum means the maximum damage is unknown
				if (dmg > fighters[row].maxDamage && fighters[row].maxDamage >= 0) {
					JOptionPane.showMessageDialog(null, "Damage allocated is greater than Maximum Damage ");
					return;
				}
				fighters[row].damage = dmg;
				fireTableCellUpdated(row, column);
		    } catch (Throwable pe8) {
            }
			break;
		}
	}

	/**
	 * Writes back every row's buffered squadron and damage, whether edited or not.
	 */
	public void submitChanges() {
		for (int i=0;i<fighters.length;i++) {
			fighters[i].gp.setDamageTaken(fighters[i].damage);
			fighters[i].gp.setSquadronName(fighters[i].squadron);
		}
	}

		
	/**
	 * Per-row buffer that holds the game piece plus the edited values and the damage limit.
	 */
	static class Fighter {
		public SFBShuttleGamePiece gp;
		public String squadron;
		public int damage;
		public int maxDamage;
	}
}
