/*
 * Table model for the squadron and damage editor. The constructor turns a list of game piece IDs
 * into Fighter rows holding an editable copy of each squadron name and damage value. Cell edits
 * change only those copies, and submitChanges writes them back to the game pieces.
 */
package gub.plugins.game.fc;

import gub.GameController;
import gub.plugins.game.fc.gp.FCShuttleGamePiece;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

public class FighterSquadronTableModel extends AbstractTableModel
{
	public final int UNIT_NAME_COLUMN 		= 0;
	public final int SQUADRON_NAME_COLUMN 	= 1;
	public final int DAMAGE_COLUMN			= 2;

	static String[]	colNames = { "Name", "Squadron", "Damage" };

	Fighter[] fighters;

	public FighterSquadronTableModel(GameController game, List ids)
	{
		if (ids != null)
		{
			ArrayList list = new ArrayList();
			for (int i = 0; i < ids.size(); i++)
			{
				String id = (String)ids.get(i);
				// An ID whose piece is missing, or that is not a shuttle piece, is dropped here,
				// so row indexes need not match the positions in ids.
				try
				{
					FCShuttleGamePiece gp = (FCShuttleGamePiece)game.getGamePiece(id);
					if (gp != null)
					{
						Fighter fc = new Fighter();
						fc.gp = gp;
						fc.squadron = gp.getSquadronName();
						fc.damage = gp.getDamageTaken();
						if (gp.getFighterSSD() != null)
							fc.maxDamage = gp.getFighterSSD().getTotalBoxes();
						else
							fc.maxDamage = -1;
						list.add(fc);
					}
				}
				catch (Throwable t) { }
			}
			fighters = new Fighter[list.size()];
			list.toArray(fighters);
		}
	}
	public int getColumnCount()
	{
		return colNames.length;
	}
	public String getColumnName(int column)
	{
		return colNames[column];
	}
	public int getRowCount()
	{
		if (fighters == null)
			return 0;
		return fighters.length;
	}
	public Object getValueAt(int row, int column)
	{
		switch (column)
		{
			case UNIT_NAME_COLUMN :
				return fighters[row].gp.getLabel();
			case SQUADRON_NAME_COLUMN :
				return fighters[row].squadron;
			case DAMAGE_COLUMN :
				return new Integer(fighters[row].damage);
		}
		return null;
	}
	/**
	 * Only the name column is fixed; squadron and damage can be edited in the table.
	 */
	public boolean isCellEditable(int row, int column)
	{
		if (column == UNIT_NAME_COLUMN)
			return false;
		else
			return true;
	}
	public void setValueAt(Object aValue, int row, int column)
	{
		switch (column)
		{
			case SQUADRON_NAME_COLUMN :
				fighters[row].squadron = (String)aValue;
				fireTableCellUpdated(row, column);
				break;
			case DAMAGE_COLUMN :
			{
				try
				{
					int damage = Integer.valueOf((String)aValue).intValue();
					// With maxDamage 6, entering "6" is accepted and "7" shows the warning. Text
					// that is not a number throws, is caught below, and leaves the old value
					// unchanged.
					if (damage <= fighters[row].maxDamage || fighters[row].maxDamage < 0)
					{
						fighters[row].damage = damage;
						fireTableCellUpdated(row, column);
					}
					else
					{
						JOptionPane.showMessageDialog(null, "Damage allocated is greater than Maximum Damage ");
					}
				} 
				catch (Throwable t) { }
				break;
			}
		}
	}
	public void submitChanges()
	{
		for (int i = 0; i < fighters.length; i++)
		{
			fighters[i].gp.setDamageTaken(fighters[i].damage);
			fighters[i].gp.setSquadronName(fighters[i].squadron);
		}
	}
	/**
	 * One table row: the game piece plus the working squadron and damage values, and the damage
	 * limit read at construction.
	 */
	static class Fighter
	{
		public FCShuttleGamePiece gp;
		public String	squadron;
		public int	damage;
		public int	maxDamage;
	}
}
