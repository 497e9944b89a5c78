/*
 * The Weapon Status and Opponent Weapon Status windows: one table row per weapon box of every
 * listed unit, showing the unit, the weapon's label, its arming state, whether it is destroyed and
 * when it was last used. Pieces are added, refreshed and removed by the game panel as its piece
 * events arrive. The opponent's table leaves the arming state blank, since that is hidden
 * information.
 */
package gub.plugins.game.fc;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.fc.gp.FCMovingGamePieceAttributes;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class SystemBoxStatusPanel extends JPanel
{
	static final String[] COLUMNS = { "Unit", "Weapon", "State", "Status", "Last Used" };

	GameController controller;
	boolean myPieces;
	/** Listed pieces by id, in the order they were added. */
	Map pieces = new LinkedHashMap();
	List rows = new ArrayList();
	StatusModel model = new StatusModel();

	public SystemBoxStatusPanel( GameController controller )
	{
		this( controller, true ); // true to show only my pieces
	}

	public SystemBoxStatusPanel( GameController controller, boolean mine )
	{
		this.controller = controller;
		myPieces = mine;
		setLayout( new BorderLayout() );
		JTable table = new JTable( model );
		add( new JScrollPane( table ), BorderLayout.CENTER );
	}

	public void addPiece( FCMovingGamePieceAttributes am )
	{
		pieces.put( am.getID(), am );
		rebuild();
	}

	public void removePiece( String id )
	{
		if ( pieces.remove( id ) != null )
			rebuild();
	}

	/** Re-reads the piece from the controller, which may hold a newer attribute object. */
	public void updatePiece( String id )
	{
		if ( !pieces.containsKey( id ) )
			return;
		GamePiece gp = controller == null ? null : controller.getGamePiece( id );
		if ( gp != null )
		{
			GamePieceAttributes am = gp.getAttributeObject();
			if ( am instanceof FCMovingGamePieceAttributes )
				pieces.put( id, am );
		}
		rebuild();
	}

	public boolean isPieceListed( String id )
	{
		return pieces.containsKey( id );
	}

	protected void rebuild()
	{
		rows.clear();
		for ( Iterator i = pieces.values().iterator(); i.hasNext(); )
		{
			FCMovingGamePieceAttributes am = (FCMovingGamePieceAttributes) i.next();
			SystemBoxStatus[] boxes = am.getSystemBoxStatus();
			if ( boxes == null )
				continue;
			for ( int b = 0; b < boxes.length; b++ )
				rows.add( new Object[] { am, boxes[b] } );
		}
		model.fireTableDataChanged();
	}

	class StatusModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return rows.size();
		}

		public int getColumnCount()
		{
			return COLUMNS.length;
		}

		public String getColumnName( int col )
		{
			return COLUMNS[col];
		}

		public Object getValueAt( int row, int col )
		{
			Object[] r = (Object[]) rows.get( row );
			SystemBoxStatus sbs = (SystemBoxStatus) r[1];
			switch ( col )
			{
			case 0:
				return ( (FCMovingGamePieceAttributes) r[0] ).getLabel();
			case 1:
				return sbs.getLabel();
			case 2:
				return myPieces ? sbs.getCurrentState() : "";
			case 3:
				return sbs.getStatus() < 0 ? "Destroyed" : "";
			default:
				return sbs.getLastUsedTurnImpulse();
			}
		}
	}
}
