/*
 * Wraps a system box status table for either the local player's or the opponent's pieces and
 * forwards piece add, remove and update calls to it. For the opponent's pieces the table is built
 * with hiding turned on, so some fire details are left blank. A keyboard shortcut brings the board
 * forward and, when the board hides auxiliary windows, hides the matching status view.
 */
package gub.plugins.game.sfb;

import gub.GUBUI;
import gub.GameController;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class SystemBoxStatusPanel extends JPanel implements ActionListener
{
	
	SFBPlugin plugin;
	SystemBoxStatusTable status;
	boolean myPieces;
	
	public SystemBoxStatusPanel( GameController controller )
	{
		this( controller, true ); // true to show only my pieces
	}
		
	public SystemBoxStatusPanel( GameController controller, boolean mine )
	{		
		init( controller, mine );
	}
	
	protected void init( GameController controller, boolean mine )
	{
		myPieces = mine;
		// With no controller the table starts empty and plugin stays null.
		if( controller == null ) // test
		{
			status = new SystemBoxStatusTable( null, null, !mine ); 
		}
		else
		{
			status = new SystemBoxStatusTable( controller, 
						mine ? controller.getMyGamePieces(false) : controller.getOpponentGamePieces(false), !mine );
		}
		JScrollPane scrollPane = new JScrollPane( status );
		this.setLayout( new BorderLayout() );
		this.add( scrollPane, BorderLayout.CENTER );	
		status.setPreferredScrollableViewportSize( status.getPreferredSize() );	
		plugin = controller == null ? null : (SFBPlugin)controller.getGamePlugin();		
	}
	
	/**
	 * Binds Shift+W plus GUBUI's hot key mask, adding Ctrl when ctrl is true. It fires on key
	 * release while the window has focus.
	 */
	public void setupHotKey( boolean ctrl )
	{
		this.registerKeyboardAction( this, "ACTION_CLOSE", 
				KeyStroke.getKeyStroke( KeyEvent.VK_W, (ctrl ? InputEvent.CTRL_MASK : 0) + InputEvent.SHIFT_MASK + GUBUI.getHotKeyMask(), true ), 
				JComponent.WHEN_IN_FOCUSED_WINDOW );
	}
			
	/**
	 * myPieces, set in init, chooses which status view is hidden.
	 */
	public void actionPerformed( ActionEvent e )
	{
		plugin.getGameBoard().showBoard();
		if( plugin.getGameBoard().hideAuxilaryWindows() )
		{
			if( myPieces )
				((SFBGameBoard)plugin.getGameBoard()).hideMyWeaponStatus();
			else
				((SFBGameBoard)plugin.getGameBoard()).hideOppWeaponStatus();			
		}
	}
	
	public void addPiece( SFBMovingGamePieceAttributes p )
	{
		status.addPiece(p);
	}
	
	public void removePiece( String id )
	{
		status.removePiece( id );
	}
	
	public void updatePiece( String id )
	{
		status.updatePiece( id );
	}
	
	public boolean isPieceListed( String id )
	{
		return status.isPieceListed( id );		
	}

}
