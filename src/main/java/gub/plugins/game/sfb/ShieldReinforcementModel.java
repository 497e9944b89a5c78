/*
 * Table model with one row per numbered shield, in which the user marks shields active and enters
 * damage and reinforcement while each row shows the resulting internals. initArray builds the rows
 * once, at construction, from SSD boxes found by MultiSSD.findBoxByHit across the given SSDs,
 * adding box counts to each shield's strength by its numeric designation. Edits arrive through
 * setValueAt and refresh their row, and getShieldAllocation and getTotalInternals return the
 * results. Changing the starting or ending shield afterwards does not rebuild the rows.
 */
package gub.plugins.game.sfb;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ShieldReinforcementModel extends AbstractTableModel
{
	Vector shields = new Vector();
	Vector ssds;
	int startingShield;
	int endingShield;
	
	private String internalName="Internals";
	
	public ShieldReinforcementModel(Vector ssds)
	{
		// These defaults cover shield 1 up to the highest designation found, since an end of -1 is
		// replaced by that maximum.
		this(ssds, 1, -1);
	}
	public ShieldReinforcementModel(Vector ssds,  int startingShield, int endingShield)
	{
		this.startingShield=startingShield;
		this.endingShield=endingShield;
		this.ssds=ssds;
		initArray();
	}
	
	protected void initArray()
	{
		// create one shield per designation number (from startingShield to endingShield),
		// then scan each designation and add its boxes to that shield's strength.
		int maxShield=0;
		
		// get shields
		SSD.Box[] shieldArray = MultiSSD.findBoxByHit(ssds, 29, false);

		// With no matching boxes the model has zero rows and endingShield stays as given.
		if( shieldArray == null || shieldArray.length == 0)
		{
			return;
		}
		for( int j=0; j < shieldArray.length; j++)
		{
			for( String d : shieldArray[j].getDesignations())
			{
				int num;
				try 
				{
					// A designation that is not an integer counts as 0, so it never raises the
					// maximum and never falls in the default range, which starts at 1.
					num = Integer.valueOf(d).intValue();
				} catch (Throwable nfe)
				{
					num=0;
				}
				if( num > maxShield)
					maxShield=num;
			}
		}
		
		System.out.println("ShieldTableModel: maxShield = "+maxShield);
		if( endingShield==-1)
			endingShield=maxShield;
		
		// Allocates endingShield - startingShield + 1 rows, and a shield's row index is its number
		// minus startingShield.
		for( int i=startingShield; i<= endingShield; i++)
			shields.addElement(createShield());
						
		for( int j=0; j < shieldArray.length; j++)
		{
			for( String d : shieldArray[j].getDesignations())
			{
				int num;
				try 
				{
					num = Integer.valueOf(d).intValue();
				} catch (Throwable nfe)
				{
					num=0;
				}
				// A box with several designations adds its count to each listed shield; a 4-box
				// entry designated "2", with the start at 1, adds 4 to row 1's strength. Boxes
				// that cannot be destroyed add nothing.
				if( num >= startingShield && num <= endingShield && shieldArray[j].canBeDestroyed())
				{
					Shield shield;
					shield = (Shield)shields.elementAt(num-startingShield);
					shield.strength += shieldArray[j].getNumOfBoxes();					 
				}
			}
		}
	}
	
	/**
	 * Protected factories used by initArray and getShieldAllocation, so a subclass can supply its
	 * own Shield subtype and a matching array.
	 */
	protected Shield createShield()
	{
		return new Shield();
	}
	
	protected Shield[] createShieldArray(int size)
	{
		return new Shield[size];
	}
	

	public String getColumnName(int idx)
	{
		switch(idx)
		{
			case 0: return "Active";
			case 1: return "Shield #";
			case 2: return "Strength";
			case 3: return "Damage";
			case 4: return "Reinforcement";
			case 5: return getInternalName();		
		}
		return "";
	}

	public int getColumnCount()
	{
		return 6;
	}

	public int getRowCount()
	{
		if( shields == null)
			return 0;
		else
			return shields.size();
	}

	public Class getColumnClass(int column)
	{
		if( column == 0)
			return Boolean.class;
		return Object.class;
	}

	public Object getValueAt(int row, int column)
	{
		Shield shield = (Shield)shields.elementAt(row);
	
		switch( column)
		{
			case 0: return new Boolean(shield.active);
			// The shield number is derived from the row, so it reflects startingShield at the time
			// of the call.
			case 1: return (new Integer(row+startingShield)).toString();
			case 2: return (new Integer(shield.strength)).toString();
			case 3: return (new Integer(shield.damage)).toString();
			case 4: return (new Integer(shield.reinforcement)).toString();
			case 5: return (new Integer(shield.getInternals())).toString();
		}

		return "";
	}

	public void setValueAt(Object aValue, int row, int column)
	{
		Shield shield = (Shield)shields.elementAt(row);
		int val;
		switch( column)
		{
			// The catch blocks silently ignore input that is not a Boolean or not numeric. A row
			// event fires only when a value is set or changes, so the Internals column gets
			// re-read.
			case 0: try {  Boolean b = (Boolean) aValue;
				if( b != null)
				{
					shield.active=b.booleanValue();
					fireTableRowsUpdated(row, row);
				}
				}catch(Throwable t) {} ;
				break;
			case 3: try
				{
					val = Integer.valueOf((String)aValue).intValue();
					if( shield.damage !=val)
					{
						shield.damage = val;
						fireTableRowsUpdated(row, row);
					}
				} catch(Throwable t) {} ;
				break;
			case 4: try
				{
					val = Integer.valueOf((String)aValue).intValue();
					if( shield.reinforcement !=val)
					{
						shield.reinforcement = val;
						fireTableRowsUpdated(row, row);
					}
				} catch(Throwable t) {} ;
				break;
		}

	}

	public boolean isCellEditable(int row, int column)
	{
		switch(column)
		{
			case 0:
			case 3:
			case 4:    
				return true;
			case 1:
			case 2:
			case 5:
				return false;
		}
		return false;
	}

	/**
	 * Returns null when there are no rows; otherwise an array holding the model's own Shield
	 * objects, so later edits show through it.
	 */
	public Shield[] getShieldAllocation()
	{
		if( shields == null || shields.size() == 0)
			return null;
		Shield[] shield = createShieldArray(shields.size());
		shields.copyInto(shield);
		return shield;
	}
	
	/**
	 * The argument is a row index, not a shield number, and the result is that shield's internals.
	 */
	public int getDamage(int shield)
	{
		Shield s = (Shield)shields.elementAt(shield);
		return s.getInternals();
	}

	public int getTotalInternals()
	{
		int total=0;
		for( int i=0; i < shields.size(); i++)
		{
			Shield s = (Shield)shields.elementAt(i);
			total += s.getInternals();
		}
		return total;
	}
	
	public class Shield
	{
		public boolean active=true;
		public int strength;
		public int reinforcement;
		public int damage;
		
		/**
		 * Inactive shields pass all damage through, while active ones pass only the damage beyond
		 * strength plus reinforcement; strength 10, reinforcement 2 and damage 15 give 3.
		 */
		public int getInternals()
		{
			if( !active)
				return damage;
			int internals = damage-(strength+reinforcement);
			if ( internals < 0 )
				return 0;
			return internals;
		}
		
		public int getShieldDamage() 
		{
			if( !active)
				return 0;
			
			// Reinforcement absorbs damage first, then the result is clamped to 0..strength; the
			// same example gives 13, clamped to 10.
			int shieldDamage = damage-reinforcement;
			
			if( shieldDamage < 0)
				return 0;
			
			if ( shieldDamage > strength)
				return strength;
			return shieldDamage;
		}
		
		public int getRemainingShield()
		{
			if( !active)
				return strength; // if inactive, shields are completely intact.
			
			// Clamped to 0..strength so that reinforcement never shows as extra shield; damage 1
			// in that example gives 11, reported as 10.
			int remainingShield = strength + reinforcement - damage;
			if ( remainingShield < 0)
				return 0;
			if ( remainingShield > strength)
				return strength;
			return remainingShield;
		}
	}

	public int getStartingShield()
	{
		return startingShield;
	}

	public void setStartingShield(int startingShield)
	{
		this.startingShield = startingShield;
	}

	public int getEndingShield()
	{
		return endingShield;
	}

	public void setEndingShield(int endingShield)
	{
		this.endingShield = endingShield;
	}
	public String getInternalName()
	{
		return internalName;
	}
	public void setInternalName(String internalName)
	{
		this.internalName = internalName;
	}
}
