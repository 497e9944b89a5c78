/*
 * Table model with one row per shield number, where the user enters damage and reinforcement for
 * each shield and reads back how much damage passes to internals. Rows are built once at
 * construction from the SSD boxes returned by findBoxByHit(29, false): each box's designation is
 * its shield number, and each box in state 1 adds one point of strength. getTotalInternals sums
 * the overflow past each shield. When nothing overflows but total damage reaches 10, it marks one
 * shield as leaking and counts one internal, which then shows in columns 3 and 5.
 */
package gub.plugins.game.fc;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ShieldReinforcementModel extends AbstractTableModel {
	Vector shields = new Vector();
	SSD ssd;

	int startingShield;
	int endingShield;
	
	
	public ShieldReinforcementModel( SSD ssd)
	{
		// An ending of -1 means up to the highest shield number found on the SSD.
		this( ssd, 1, -1);
	}

	public ShieldReinforcementModel( SSD ssd, int starting, int ending)
	{
		startingShield = starting;
		endingShield = ending;
		
		this.ssd = ssd;
		
		initArray();
		
	}

	protected void initArray()
	{
		int max = 0;
		// Designations are parsed as shield numbers; any that fail to parse count as 0, which
		// falls outside the default range starting at 1.
		SSD.Box boxes[] = ssd.findBoxByHit( 29, false);
		
		// With no boxes, no rows are created and endingShield keeps the value it was given.
		if ( boxes == null || boxes.length == 0)
			return;
			
		for (int ii= 0; ii < boxes.length; ii++)
		{
			String designation = boxes[ii].getDesignation();
			int number;
			
			try {
				number = Integer.valueOf( designation).intValue();
			} catch( Throwable thr) {
				number = 0;
			}
		
			if ( number > max)
				max = number;
		}
		
		// Two passes are needed because the first must find the highest number so that all rows
		// exist before strength is counted.
		if ( endingShield == -1)
			endingShield = max;
		
		for (int ii = startingShield; ii <= endingShield; ii++)
			shields.addElement( createShield());
		
		for( int ii= 0; ii < boxes.length; ii++)
		{
			String designation = boxes[ii].getDesignation();
			int number;
			
			try {
				number = Integer.valueOf( designation).intValue();
			} catch( Throwable thr) {
				number = 0;
			}
		
			if ( number < startingShield || number > endingShield)
				continue;
				
			if ( boxes[ii].getState() == SSD.SSDBox_Undamaged)
			{
				// The row index is the shield number minus startingShield. For example, boxes
				// designated 1, 1, 2 in states 1, 1, 0 with a start of 1 give two rows, with
				// strength 2 and 0.
				Shield s = (Shield) shields.elementAt( number-startingShield);
				s.strength++;
			}
		}
	}

	// this will allow us to override the Shield class if we want to.
	protected Shield createShield()
	{
		return new Shield();
	}

	protected Shield[] createShieldArray( int num)
	{
		return new Shield[num];
	}
	
	public String getColumnName( int col)
	{
		switch( col)
		{
			case 0: return "Shield #";
			case 1: return "Strength";
			case 2: return "Damage";
			case 3: return "Leak Damage";
			case 4: return "Reinforcement";
			case 5: return "Internals";
		}
		
		return "";
	}
	
	public int getColumnCount()
	{
		return 6;
	}
	
	public int getRowCount()
	{
		if ( shields == null)
			return 0;
		else
			return shields.size();
	}
		
	/**
	 * Column 3 is reported as Boolean so the table can draw the leak flag as a check box.
	 */
	public Class getColumnClass( int col)
	{
		if ( col == 3)
			return Boolean.class;
		else
			return Object.class;
	}
			
	public Object getValueAt( int row, int col)
	{
		Shield shield = (Shield) shields.elementAt( row);
		
		switch( col)
		{
			case 0: return new Integer( row + startingShield).toString();
			case 1: return new Integer( shield.strength).toString();
			case 2: return new Integer( shield.damage).toString();
			case 3: return shield.leakDamage;
			case 4: return new Integer( shield.reinforcement).toString();
			// The internals shown include the extra point from a leak.
			case 5: return new Integer( shield.getInternals() + (shield.isLeakDamage()? 1: 0)).toString();
		}
		
		return "";
	}
	
	public void setValueAt( Object data, int row, int col)
	{
		Shield shield = (Shield) shields.elementAt( row);
		// Edits arrive as strings; text that does not parse leaves the old value in place but
		// still refreshes the row.
		String sValue = (String) data;
		
		switch( col)
		{
			case 2:
				try {
				    shield.damage = Integer.valueOf( sValue).intValue();
				} catch( Throwable thr) {}
					
				fireTableRowsUpdated( row, row);
				break;
			case 4:
				try {
				shield.reinforcement = Integer.valueOf( sValue).intValue();
				} catch( Throwable thr) {}
						
				fireTableRowsUpdated( row, row);
				break;
		}
	}
	
	public boolean isCellEditable( int row, int col)
	{
		switch( col)
		{
			case 0: // shield# 
			case 1: // strength
			case 3: // leak damage
			case 5: // internals
				return false;
			case 2: // damage
				return true;
			case 4: // reinforcement
				return true;
		}			
		return false;
	}
	
	/**
	 * Returns the model's own Shield objects in a new array, so changes made to them show in the
	 * table; returns null when there are no rows.
	 */
	public Shield[] getShieldAllocation()
	{
		if ( shields == null || shields.size() == 0)
			return null;
			
		Shield allocation[] = createShieldArray( shields.size());
		shields.copyInto( allocation);
		
		return allocation;
	}
	
	/**
	 * Returns the internals for row nn, not the raw damage entered.
	 */
	public int getDamage( int nn)
	{
		return ((Shield) shields.elementAt( nn)).getInternals();
	}
	
	public int getTotalInternals()
	{
		int total = 0;

		for ( int ii = 0; ii < shields.size(); ii++)
		{
			Shield shield = (Shield) shields.elementAt( ii);
			total += shield.getInternals();
		}

		// Example: two shields of strength 10 taking damage 6 and 5 give no internals. Their 11
		// total points reach 10, so the first shield, with the highest shield damage of 6, becomes
		// the leaking one and 1 is returned.
		if ( total == 0)
		{
			// Take the shield with the most damage.

			int tmpTotal = 0;
			Shield current = null;
			
			// check for total damage of less than ten and also 
			// get current leaking shield if any.
			for ( int ii = 0; ii < shields.size(); ii++)
			{
				Shield shield = (Shield) shields.elementAt( ii);
				tmpTotal += shield.getDamage();
				
				if ( shield.isLeakDamage())
					current = shield;
			}
						
			if ( tmpTotal < 10 || shields.size() <= 0)
				return total;
				
			Shield max = (Shield) shields.elementAt( 0);
			// The strict comparison keeps the earlier row on ties.
			for ( int ii = 1; ii < shields.size(); ii++)
			{
				Shield shield = (Shield) shields.elementAt( ii);
				
				// getShieldDamage already subtracts one point from a shield flagged as leaking by
				// an earlier call, so the current leaker competes with one point less.
				if ( max.getShieldDamage() < shield.getShieldDamage())
					max = shield;
			}

			// All flags are cleared so exactly one shield leaks afterwards; when internals are
			// nonzero, earlier flags are left as they were.
			for ( int ii = 0; ii < shields.size(); ii++)
			{
				Shield shield = (Shield) shields.elementAt( ii);
				shield.leakDamage = false;
			}
			
			max.leakDamage = true;
			total = 1;
			
			// A full table refresh happens only when the leaking shield changes.
			if ( max != current)
				fireTableDataChanged();
		}
		
		return total;
	}
	
	public boolean isLeakDamage()
	{
		for ( int ii = 0; ii < shields.size(); ii++)
		{
			Shield shield = (Shield) shields.elementAt( ii);
			if ( shield.isLeakDamage())
				{
				return true;
				}
		}
		
		return false;
	}
	
	public class Shield {
		public int strength;
		public int reinforcement;
		public int damage;
		public boolean leakDamage;

		public int getDamage()
		{
			return damage;
		}

		public void setDamage( int damage)
		{
			this.damage = damage;
		}

		/**
		 * Damage beyond strength plus reinforcement, floored at 0; for example, strength 4,
		 * reinforcement 2 and damage 9 give 3.
		 */
		public int getInternals()
		{
			int internal = damage - (strength + reinforcement);			

			return internal < 0? 0: internal;
		}

		/**
		 * Damage the shield boxes themselves take once reinforcement has absorbed its share and a
		 * leak point is removed, kept within 0 to strength.
		 */
		public int getShieldDamage()
		{
			int shieldDamage = damage - reinforcement - 
				(isLeakDamage()? 1: 0);
			
			if ( shieldDamage < 0)
				return 0;
			else if ( shieldDamage > strength)
				return strength;
			else
				return shieldDamage;
		}
		
		public boolean isLeakDamage()
		{
			return leakDamage; 
		}
		
		/**
		 * Shield left after damage, with reinforcement used up first and the result capped at
		 * strength; for example, strength 4, reinforcement 2 and damage 1 give 5, capped to 4.
		 */
		public int getRemainingShield()
		{
			int rem = (strength + reinforcement) - damage;
			
			if ( rem < 0)
				return 0;
			else if ( rem > strength)
				return strength;
			else
				return rem;
		}
	}

	public int getStartingShield() {
		return startingShield;
	}

	/**
	 * Changing the range after construction does not rebuild the rows; only the shield numbers
	 * shown in column 0 shift.
	 */
	public void setStartingShield(int startingShield) {
		this.startingShield = startingShield;
	}

	public int getEndingShield() {
		return endingShield;
	}

	public void setEndingShield(int endingShield) {
		this.endingShield = endingShield;
	}
}
