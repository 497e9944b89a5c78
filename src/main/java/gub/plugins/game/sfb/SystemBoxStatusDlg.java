/*
 * Opens a window that lists the system box status of the local player's pieces in a scrollable
 * table; the constructor builds, sizes and shows it at once.
 */
package gub.plugins.game.sfb;

import gub.board.RestoreSavePosition;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class SystemBoxStatusDlg extends JFrame implements RestoreSavePosition
{
	public SystemBoxStatusDlg( String iTitle, SFBPlugin iSfbPlugin )
	{
		super( iTitle );
		init( iSfbPlugin );
	}
	
	protected void init( SFBPlugin iSfbPlugin )
	{
		SystemBoxStatusTable status = 
			new SystemBoxStatusTable( iSfbPlugin.getGameController(), iSfbPlugin.getGameController().getMyGamePieces(false));
		
		JScrollPane scrollPane = new JScrollPane( status );
		this.getContentPane().setLayout( new BorderLayout() );
		this.getContentPane().add( scrollPane, BorderLayout.CENTER );
		
		// Sizes the viewport to the table's full preferred size so that pack fits every row
		// without scrolling.
		status.setPreferredScrollableViewportSize( status.getPreferredSize() );
		
		pack();
		show();
	}
	
	/**
	 * Fixed name this window reports through RestoreSavePosition.
	 */
	public String getWindowName()
	{
		return "SystemBoxStatusWindow";
	}
}
