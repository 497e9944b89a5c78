/*
 * Flattens the system boxes of several pieces into one list of table rows. Each piece gets a
 * header row with a null box, followed by one row per box, and all of them share the piece ID and
 * display name. A piece's rows are added together, so removal and update treat them as one
 * contiguous range when firing change events. When hideSWLastUsed is set, getValueAt blanks some
 * usage columns depending on box kind. The renderer calls isInverse and isBoxDestroyed for each
 * row it draws.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public class SystemBoxStatusTableModel extends AbstractTableModel
{
	/**
	 * getValueAt uses these column indices, and they must match the order of colNames.
	 */
	public static final int UNITNAME_COLUMN = 0;
	public static final int BOX_LABEL_COLUMN = 1;
	public static final int PREVUSED_TURNIMP_COLUMN = 2;
	public static final int PREVUSEDAS_COLUMN = 3;
	public static final int PREV_MODE_COLUMN = 4;
	public static final int LASTUSED_TURNIMP_COLUMN = 5;
	public static final int LASTUSEDAS_COLUMN = 6;
	public static final int LAST_MODE_COLUMN = 7;

	static String[] colNames = { "Unit", "System", "Prev Used", "Prev Used As", "Prev Mod", "Last Used", "Used As", "Mode" };

	/**
	 * box is null for a piece's header row.
	 */
	class BoxRow
	{
		public String id;
		public String name;
		public SystemBoxStatus box;

		public BoxRow( String s1, String s2, SystemBoxStatus s )
		{
			id = s1;
			name = s2;
			box = s;
		}
	}

	ArrayList rows;
	GameController gc;
	boolean hideSWLastUsed;

	public SystemBoxStatusTableModel( GameController gc, HashMap shipSystems, boolean iHideSWLUT )
	{
		this.gc = gc;
		hideSWLastUsed = iHideSWLUT;
		setShipSystems( shipSystems );
	}

	public void setShipSystems( HashMap shipSystems )
	{
		rows = new ArrayList();
		if( shipSystems == null )
		{
			fireTableDataChanged();
			return;
		}

		// HashMap key order is unspecified, so the order of units in the table is unspecified too.
		Set toploop = shipSystems.keySet();
		Iterator iter = toploop.iterator();
		while( iter.hasNext() )
		{
			String pieceId = (String)iter.next();
			SystemBoxStatus ss[] = (SystemBoxStatus[])shipSystems.get( pieceId );
			// Falls back to the raw ID when the controller has no such piece.
			GamePiece piece = gc.getGamePiece( pieceId );
			String pieceName;

			if( piece == null )
			{
				pieceName = pieceId;
			}
			else
			{
				pieceName = piece.getLabel();
			}

			rows.add( new BoxRow( pieceId, pieceName, null ) );
			for( int i = 0; i < ss.length; i++ )
			{
				rows.add( new BoxRow( pieceId, pieceName, ss[i] ) );
			}
		}

		fireTableDataChanged();
	}

	/**
	 * Appends rows without firing events; the public addPiece fires one event for the whole block.
	 */
	protected void addPiece( String pieceID, SystemBoxStatus ss[] )
	{
		if( ss == null )
		{
			return;
		}

		GamePiece piece = gc.getGamePiece( pieceID );
		String pieceName;

		if( piece == null )
		{
			pieceName = pieceID;
		}
		else
		{
			pieceName = piece.getLabel();
		}

		rows.add( new BoxRow( pieceID, pieceName, null ) );

		for( int i = 0; i < ss.length; i++ )
		{
			rows.add( new BoxRow( pieceID, pieceName, ss[i] ) );
		}
	}

	/**
	 * A piece that is already listed is ignored. With 10 rows present, a piece with 4 boxes adds
	 * rows 10 to 14 and fires one insert for 10..14.
	 */
	public void addPiece( SFBMovingGamePieceAttributes p )
	{
		int start = rows.size();

		if( isPieceListed( p.getID() ) )
		{
			return;
		}

		addPiece( p.getID(), p.getSystemBoxStatus() );

		if( rows.size() > start )
		{
			fireTableRowsInserted( start, rows.size() - 1 );
		}
	}

	public void removePiece( String id )
	{
		int start = -1;
		int numRows = 0;

		// Decrementing row after a removal rechecks the index the next row has just shifted into.
		// For a piece at rows 3 to 6, start is 3 and numRows is 4, so rows 3..6 are reported
		// deleted.
		for( int row = 0; row < rows.size(); row++ )
		{
			BoxRow br = (BoxRow)rows.get( row );
			if( id.equals( br.id ) )
			{
				if( start == -1 )
				{
					start = row;
				}
				numRows++;
				rows.remove( row );
				row--;
			}
		}

		if( start != -1 )
		{
			fireTableRowsDeleted( start, start + numRows - 1 );
		}
	}

	/**
	 * Refreshes the name on every row of the piece. Each box row is swapped for the matching entry
	 * in the piece's current status array, matched by SystemBoxStatus.equals; a box with no match
	 * keeps its old object.
	 */
	public void updatePiece( String id )
	{
		int start = -1;
		int numRows = 0;

		System.out.println( "SystemBoxStatus.updatePiece : id = " + id );

		for( int row = 0; row < rows.size(); row++ )
		{
			BoxRow br = (BoxRow)rows.get( row );
			if( id.equals( br.id ) )
			{
				if( start == -1 )
				{
					start = row;
				}
				numRows++;

				SFBMovingGamePiece piece = (SFBMovingGamePiece)gc.getGamePiece( br.id );
				br.name = piece.getLabel();
				if( br.box != null )
				{
					SystemBoxStatus statuses[] = piece.getSystemBoxStatus();
					if( statuses != null )
					{
						for( int i = 0; i < statuses.length; i++ )
						{
							if( br.box.equals( statuses[i] ) )
							{
								br.box = statuses[i];
								break;
							}
						}
					}
				}

			}
		}

		System.out.println( "SystemBoxStatus.updatePiece : start = " + start + " numRows = " + numRows );
		if( start != -1 )
		{
			fireTableRowsUpdated( start, start + numRows - 1 );
		}
	}

	public boolean isPieceListed( String id )
	{
		for( int row = 0; row < rows.size(); row++ )
		{
			BoxRow br = (BoxRow)rows.get( row );
			if( id.equals( br.id ) )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * True for header rows, which the renderer draws with inverted colors.
	 */
	public boolean isInverse( int row )
	{
		BoxRow br = (BoxRow)rows.get( row );
		if( br.box == null )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isBoxDestroyed( int row )
	{
		BoxRow br = (BoxRow)rows.get( row );
		if( br.box == null )
		{
			return false;
		}
		else
		{
			// A negative status marks a destroyed box.
			return br.box.getStatus() < 0;
		}
	}

	public int getRowCount()
	{
		if( rows == null )
		{
			return 0;
		}
		else
		{
			return rows.size();
		}
	}

	public int getColumnCount()
	{
		return colNames.length;
	}

	public String getColumnName( int col )
	{
		return colNames[col];
	}

	/**
	 * Header rows show only the unit name and blanks elsewhere.
	 */
	public Object getValueAt( int rowIndex, int colIndex )
	{
		BoxRow br = (BoxRow)rows.get( rowIndex );
		if( br.box == null )
		{
			if( colIndex == UNITNAME_COLUMN )
			{
				return br.name;
			}
			else
			{
				return "";
			}
		}

		switch( colIndex )
		{
			case BOX_LABEL_COLUMN:
				return br.box.getLabel();

			case PREV_MODE_COLUMN:
				// With hiding on, the mode columns are blank for drone, plasma and plasma rack
				// boxes and for kinds SSD marks as hiding all fire info. The turn/impulse and
				// used-as columns are blank only for that last group.
				if( hideSWLastUsed )
				{
					if( SSD.isDroneBox( br.box.getKind() ) || SSD.isPlasmaBox( br.box.getKind() ) || SSD.isPlasmaRackBox( br.box.getKind() ) 
					 || SSD.isAllFireInfoHidden( br.box.getKind() ))
				    {
					   	return "";
					}
					else
					{
						return br.box.getPrevUsedMode();
					}
				}
				else
				{
					return br.box.getPrevUsedMode();
				}

			case LAST_MODE_COLUMN:
				if( hideSWLastUsed )
				{
					if( SSD.isDroneBox( br.box.getKind() ) || SSD.isPlasmaBox( br.box.getKind() ) || SSD.isPlasmaRackBox( br.box.getKind() ) 
						|| SSD.isAllFireInfoHidden( br.box.getKind() ))
					{
					   	return "";
					}
					else
					{
						return br.box.getLastUsedMode();
					}
				}
				else
				{
					return br.box.getLastUsedMode();
				}
				
			case PREVUSED_TURNIMP_COLUMN:
				if( hideSWLastUsed )
				{								
					if( SSD.isAllFireInfoHidden( br.box.getKind() ))
					{
					   	return "";
					}
					else
					{
						return br.box.getPrevUsedTurnImpulse();					
					}
				}
				else
				{
					return br.box.getPrevUsedTurnImpulse();
				}
					
			case LASTUSED_TURNIMP_COLUMN:
				if( hideSWLastUsed )
				{								
					if( SSD.isAllFireInfoHidden( br.box.getKind() ))
					{
					   	return "";
					}
					else
					{
						return br.box.getLastUsedTurnImpulse();
					}
				}
				else
				{
					return br.box.getLastUsedTurnImpulse();
				}
					
			case PREVUSEDAS_COLUMN:
				if( hideSWLastUsed )
				{								
					if( SSD.isAllFireInfoHidden( br.box.getKind() ))
					{
					  	return "";
					}
					else
					{
						// Used-as values are stored as kinds and shown by kind name.
						return SSD.getKindName( br.box.getPrevUsedAs() );
					}
				}
				else
				{
					return SSD.getKindName( br.box.getPrevUsedAs() );
				}
									
			case LASTUSEDAS_COLUMN:
				if( hideSWLastUsed )
				{								
					if( SSD.isAllFireInfoHidden( br.box.getKind() ))
					{
					   	return "";
					}
					else
					{
						return SSD.getKindName( br.box.getUsedAs() );
					}
				}
				else
				{
					return SSD.getKindName( br.box.getUsedAs() );				
				}
								
			case UNITNAME_COLUMN:
				return br.name;
		}

		// Column indices outside the defined constants give an empty string.
		return "";
	}
	
 }
