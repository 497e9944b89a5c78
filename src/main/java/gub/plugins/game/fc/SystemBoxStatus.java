/*
 * Records the state of one system box on a ship display: its grid position, kind, firing arc,
 * designation, damage status and a two-deep history of how and when it was used. Each setter for
 * use, mode, turn and impulse first moves the current value into its prev field and then stores
 * the new one. Because of this, each setter should be called once per recorded use. The nested
 * comparator orders boxes for weapon listings. equals matches boxes by position and designation,
 * so a fresh copy can stand in for an older one. fc adds the weapon's current arming state.
 */
package gub.plugins.game.fc;

import java.io.Serializable;

import pd.pfranz.util.SortUtil;
import pd.pfranz.util.ValueUtil;

public class SystemBoxStatus implements Serializable
{

	static final long	serialVersionUID	= -6229849730268569548L;

	/**
	 * Comparator that orders boxes by weapon group, then by designation,
	 * ignoring whether the weapon is used this turn or not.
	 * @return the shared comparator
	 */
	public static SortUtil.Compare getWeaponComparator()
	{
		return weaponComparator;
	}
	/**
	 * The comparator holds no state, so one shared instance serves all callers.
	 */
	static final WeaponStatusComparator weaponComparator = new WeaponStatusComparator();

	short x;
	short y;
	short kind;
	short usedAs;
	String lastUsedMode;
	/**
	 * A value of -1 in both turn and impulse means the box was never used; the TurnImpulse getters
	 * print "Never" for it.
	 */
	short lastUsedTurn = -1;
	short lastUsedImpulse = -1;
	short prevUsedAs;
	String prevUsedMode;
	short prevUsedTurn = -1;
	short prevUsedImpulse = -1;
	/**
	 * Counts uses within the current turn.
	 */
	short usedThisTurn;
	/**
	 * The status table model treats a negative value as a destroyed box.
	 */
	short status;
	String designation;
	/**
	 * The weapon's state in its weapons.state diagram ("Empty", "1st Turn", "Pre-Load", ...);
	 * null until the box is first armed.
	 */
	String currentState;

	/** fc passes its box's full label (SSD.Box.getLabel), arc included, as desig, and getLabel gives it back. */
	public SystemBoxStatus( int x, int y, int kind, int arc, String desig )
	{
		this.x = (short) x;
		this.y = (short) y;
		this.kind = (short) kind;
		this.designation = desig;
	}
	
	public int getX()
	{
		return x;
	}
	
	public int getY()
	{
		return y;
	}
	
	public int getKind()
	{
		return kind;
	}
	
	/**
	 * The value is narrowed to short, and the old value becomes prevUsedAs.
	 */
	public void setUsedAs( int newUseAs )
	{
		prevUsedAs = usedAs;
		usedAs = (short) newUseAs;

	}
	
	public void setLastUsedMode( String s )
	{
		prevUsedMode = lastUsedMode;
		lastUsedMode = s;
	}

	public int getLastUsedTurn()
	{
		return lastUsedTurn;
	}
	
	public void setLastUsedTurn( int turn )
	{
		prevUsedTurn = lastUsedTurn;
		lastUsedTurn = (short) turn;
	}

	public int getLastUsedImpulse()
	{
		return lastUsedImpulse;
	}

	/**
	 * Stored values are zero-based and shown one-based: turn 2 and impulse 7 give "3.8".
	 */
	public String getLastUsedTurnImpulse()
	{
		if( lastUsedTurn == -1 && lastUsedImpulse == -1 )
			return "Never";
		else
			return (lastUsedTurn+1) + "." + (lastUsedImpulse+1);
	}
	
	public void setLastUsedImpulse( int imp )
	{
		prevUsedImpulse = lastUsedImpulse;
		lastUsedImpulse = (short) imp;
	}
	
	public void incrementUse()
	{
		usedThisTurn++;
	}

	public short getStatus()
	{
		return status;
	}

	public void setStatus( short status )
	{
		this.status = status;
	}

	public String getLabel()
	{
		return designation;
	}
	
	public String getDesignation()
	{
		return designation;
	}

	public String getCurrentState()
	{
		return currentState;
	}

	public void setCurrentState( String state )
	{
		currentState = state;
	}

	/**
	 * A box without a designation equals only another box without one at the same x and y. A
	 * designated box also needs an identical designation.
	 */
	public boolean equals( Object obj )
	{
		if( !(obj instanceof SystemBoxStatus ))
			return false;
		
		SystemBoxStatus sbs = (SystemBoxStatus) obj;

		/*
		 * Boxes may have no designation; those are matched by position only
		 */
		if( !SSD.isEmptyString(sbs.getDesignation()) && 
			SSD.isEmptyString(getDesignation()) )
			return false;
		if( SSD.isEmptyString(sbs.getDesignation()) &&
				 !SSD.isEmptyString(getDesignation()))
				return false;
		if( SSD.isEmptyString(sbs.getDesignation()) &&
			SSD.isEmptyString(getDesignation()))
			return sbs.x == x && sbs.y == y;
		return sbs.x == x && sbs.y == y && sbs.getDesignation().equals( getDesignation());
	}
	public static class  WeaponStatusComparator implements SortUtil.Compare
	{
		public  WeaponStatusComparator()
		{
		}

		/**
		 * Null sorts before any box. Boxes of the same kind with the same normalized designation
		 * compare equal. Otherwise the group number from getOrderNum decides, and within a group
		 * the normalized designations compare as strings.
		 */
		public int compare( Object  o1, Object o2 )
		{
			if( o1 == o2 )
				return 0;
			if( o1 !=null && o2 == null )
				return 1;
			if( o1 == null && o2 != null )
				return -1;
			
			SystemBoxStatus status1 = (SystemBoxStatus)o1;
			SystemBoxStatus status2 = (SystemBoxStatus)o2;
			
			String d1 = getDesignation( status1 );
			String d2 = getDesignation( status2 );

			if( status1.getKind() == status2.getKind() && d1.equals(d2) )
				return 0;
			
			int order1 = getOrderNum( status1 );
			int order2 = getOrderNum( status2 );
			
			if( order1 == order2 )
				return d1.compareTo(d2);
			
			if( order1 < order2 )
				return -1;
			return 1;
			
		}
		
		/**
		 * Group numbers are 3 for phasers, 4 for plasma racks and drones, 5 for ADD boxes and 0
		 * for everything else, plasma included, so ungrouped kinds sort first.
		 */
		public static int getOrderNum( SystemBoxStatus status )
		{
			
			if( SSD.isPhaserBox( status.getKind()) )
				return 3;
			
			if( SSD.isADDBox( status.getKind()) )
				return 5;
			
			if( SSD.isPlasmaRackBox(status.getKind()))
				return 4;
			
			if( SSD.isDroneBox(status.getKind()))
				return 4;

			if( SSD.isPlasmaBox(status.getKind()))
				return 0;
			
			return 0;
		}
		
		/**
		 * Null becomes an empty string and non-numeric text is only trimmed. Numeric designations
		 * are left-padded to five digits, so "7" becomes "00007" and sorts before "12" ("00012").
		 */
		public static String getDesignation( SystemBoxStatus sbs )
		{
			String rv;
			if( sbs.getDesignation() == null )
				rv ="";
			else
			{
				String s = sbs.getDesignation().trim();
				if( "".equals(s) || !ValueUtil.isNumber(s))
					rv= s;			
				else
				{
					/*
					 * Pad to 5 zeros
					 */
					s = "00000" + s;
						rv = s.substring(s.length()-5);
				}
			}

			return rv;
		}
				
	}
}
