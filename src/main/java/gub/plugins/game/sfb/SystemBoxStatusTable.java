/*
 * Builds a JTable of system box status for a set of pieces. init collects each piece's
 * SystemBoxStatus array into a map keyed by piece ID and hands the map to
 * SystemBoxStatusTableModel. The piece methods forward to that model. A single custom renderer
 * draws unit header rows with inverted colors and destroyed boxes in red.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class SystemBoxStatusTable extends JTable
{
	TPUCellRenderrer renderer;
	public SystemBoxStatusTable( GameController controller, Vector pieces )
	{
		this( controller, pieces, false );
	}
	
	public SystemBoxStatusTable( GameController controller, Vector pieces, boolean hideSWLUT )
	{
		init( controller, pieces, hideSWLUT );
	}
		
	protected void init( GameController controller, Vector pieces, boolean iHideSWLUT )
	{
		HashMap shipSystems = new HashMap();
		
		// Each piece is cast to SFBMovingGamePiece, and pieces with no status array are left out.
		if( pieces != null )
		{
			for( int numPiece = 0; numPiece < pieces.size(); numPiece++ )
			{
				SFBMovingGamePiece piece = (SFBMovingGamePiece)pieces.elementAt(numPiece);
				SystemBoxStatus ss[] = piece.getSystemBoxStatus();
				if( ss != null )
				{
					shipSystems.put( piece.getID(), ss );
				}				
			}
		}
				
		this.setModel( new SystemBoxStatusTableModel( controller, shipSystems, iHideSWLUT ));
	}
	
	public void addPiece( SFBMovingGamePieceAttributes p )
	{
		((SystemBoxStatusTableModel)getModel()).addPiece( p );
	}
	
	public void removePiece( String id )
	{
		((SystemBoxStatusTableModel)getModel()).removePiece( id );
	}
	
	public void updatePiece( String id )
	{
		((SystemBoxStatusTableModel)getModel()).updatePiece( id );
	}
	
	public boolean isPieceListed( String id )
	{
		return ((SystemBoxStatusTableModel)getModel()).isPieceListed( id );
	}

	/**
	 * The renderer is created once, wrapping the default renderer for the first cell asked, and is
	 * then reused for every cell.
	 */
	public TableCellRenderer getCellRenderer( int row, int col )
	{
		if (renderer == null)
		{
			renderer = new TPUCellRenderrer( super.getCellRenderer( row, col ));
		}
		return renderer;
	}
	
	public class TPUCellRenderrer extends JLabel	implements TableCellRenderer
	{
        TableCellRenderer wrapped;
        
		public TPUCellRenderrer( TableCellRenderer renderer )
		{
		    wrapped = renderer;
			this.setOpaque( true );
		}
		
		public Component getTableCellRendererComponent(
                JTable table, Object obj, boolean isSelected,
                boolean hasFocus, int row, int column )
		{
			SystemBoxStatusTableModel model = (SystemBoxStatusTableModel)table.getModel();
			// The wrapped component is returned unchanged for ordinary rows; header rows and
			// destroyed rows switch to this label instead.
			Component rv = wrapped.getTableCellRendererComponent( table, obj, isSelected, hasFocus, row, column );
			if( obj == null )
				obj = "";

			// Header rows swap the table's foreground and background, except the focused cell,
			// which keeps normal colors.
			if( model.isInverse( row ))
			{
				rv = this;
				this.setText(obj.toString());
				rv.setFont( table.getFont() );
				if( !hasFocus )
				{
					rv.setForeground( table.getBackground() );
					rv.setBackground( table.getForeground() );
				}
				else
				{
					rv.setForeground( table.getForeground() );
					rv.setBackground( table.getBackground() );
				}
			}
			else
			{
			// Destroyed boxes get red text, or a red background with the table background as text
			// color when focused.
			if( model.isBoxDestroyed( row ) )
			{
				rv = this;
				this.setText(obj.toString());
                rv.setFont( table.getFont() );
				if( hasFocus )
				{
				rv.setForeground( table.getBackground() );
				rv.setBackground( Color.red );
				}
				else
				{
					rv.setForeground( Color.red );
					rv.setBackground( table.getBackground() );						
				}

			}
			}
			return rv;		
		}
	}
}
