/*
 * Holds one tab per faction, each wrapping that faction's economics Form in a FormPanel, with the
 * faction name as the tab title. The constructor builds the buttons and tabs, registers for board
 * events and then syncs: any faction in the board attributes that has an econ form but no tab gets
 * one. Every later board event repeats that sync, which only adds tabs. Add lets the user pick a
 * faction without a form, creates one and stores it on the faction. Start, Submit, Construction
 * and Repair act on the selected tab's race.
 */
package gub.plugins.game.fne;

import gub.Util;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.plugins.game.fne.dlg.DlgBuild;
import gub.plugins.game.fne.dlg.DlgRepair;
import gub.plugins.game.fne.gp.UnitGamePiece;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import pd.pfranz.form.Form;
import pd.pfranz.form.FormPanel;

public class EconomicsFormPanel extends JPanel implements ActionListener, BoardListener
{
	public static final String ACTION_START = "ACTION_START";		
	public static final String ACTION_SUBMIT = "ACTION_SUBMIT";
	public static final String ACTION_CONSTRUCTION = "ACTION_CONSTRUCTION";
	public static final String ACTION_REPAIR = "ACTION_REPAIR";
	public static final String ACTION_ADD_FORM = "ACTION_ADD_FORM";
	
	/**
	 * Passed to each FormPanel as the width of its first column.
	 */
	static final int FIRST_COLUMN_WIDTH = 280;
	
	/**
	 * The plugin directory, passed to each new Form as its base directory.
	 */
	String baseDir;
	
	FNEGamePlugin plugin;

	private JButton start, submit, construction, repair;
	private JTabbedPane pane;

	public EconomicsFormPanel( FNEGamePlugin plugin )
	{
		baseDir = plugin.getPluginDir();
		this.plugin = plugin;
		init();
		// Registered only after init so that board events and the following sync find the tabbed
		// pane in place.
		plugin.getGameController().addBoardListener( this );
		syncForms();
	}

    protected void init()
    {
        JPanel p = new JPanel( new BorderLayout() );
        // The preferred size is pinned to the 400 by 500 minimum.
        p.setMinimumSize( new Dimension( 400, 500 ) );
        p.setPreferredSize( p.getMinimumSize() );
        JPanel bp = new JPanel();
        bp.setLayout( new BoxLayout( bp, BoxLayout.X_AXIS) );

        JButton b = new JButton( "Add" );
        b.setActionCommand( ACTION_ADD_FORM );
        b.addActionListener( this );
        bp.add( b );

        start = new JButton( "Start" );
        bp.add( start );

        submit = new JButton( "Submit" );
        bp.add( submit );

        construction = new JButton( "Construction" );
        bp.add( construction );

        repair = new JButton( "Repair" );
        bp.add( repair );

        p.add( bp, BorderLayout.NORTH );

        pane = new JTabbedPane();
        p.add( pane, BorderLayout.CENTER );

        start.setActionCommand( ACTION_START );
        start.addActionListener( this );
        submit.setActionCommand( ACTION_SUBMIT );
        submit.addActionListener( this );
        construction.setActionCommand( ACTION_CONSTRUCTION );
        construction.addActionListener( this );
        repair.setActionCommand( ACTION_REPAIR );  
        repair.addActionListener( this );

        setLayout( new BorderLayout() );
        add( p, BorderLayout.CENTER );
    }
	
	/**
	 * The tab title is the race name, which findRace searches by, so adding the same race twice is
	 * ignored.
	 */
	public void addRace( String race, Form form )
	{
		if ( findRace( race ) >= 0 ) return;

		FormPanel formPanel = new FormPanel( null, form, new int[] { FIRST_COLUMN_WIDTH }, 4, 2 );
		pane.addTab( race, formPanel );
	}
	
	public void deleteRace( String race )
	{
		if ( findRace( race ) < 0 ) return;
		pane.removeTabAt( findRace( race ) );
	}
	
	/**
	 * A linear search of tab titles; returns -1 when absent. A null race throws
	 * NullPointerException.
	 */
	public int findRace( String race )
	{
		for( int ii = 0; ii < pane.getTabCount(); ii++ )
		{
			if ( race.equals( pane.getTitleAt( ii ) ) )
			{
				return ii;
			}
		}
		return -1;
	}
	
    public void actionPerformed( ActionEvent e )
    {
		// These commands need a selected tab, because getSelectedIndex returns -1 when the pane
		// has none.
		if ( pane.getSelectedIndex() < 0 && !e.getActionCommand().equals( ACTION_ADD_FORM ) ) return;
		if ( e.getActionCommand().equals( ACTION_START ) )
		{
			((FormPanel) pane.getComponentAt( pane.getSelectedIndex() )).startTurn(); 
		}
		else if ( e.getActionCommand().equals( ACTION_SUBMIT ) )
		{
			((FormPanel) pane.getComponentAt( pane.getSelectedIndex() )).submit(); 
		}
		else if ( e.getActionCommand().equals( ACTION_CONSTRUCTION ) )
		{
			String race = pane.getTitleAt( pane.getSelectedIndex() );
			new DlgBuild( Util.getFirstFrame( this ), race, plugin.getShipInfoTable() ).setVisible( true );
		}
		else if ( e.getActionCommand().equals( ACTION_REPAIR ) )
		{
			String race = pane.getTitleAt( pane.getSelectedIndex() );
			
			// Gets every piece whose status attribute is "Crippled", then keeps only those of the
			// selected race.
			Vector gps = plugin.getGameController().findGamePieceExistsByAttribute( "status", "Crippled", 6 );
			for( int ii = 0; ii < gps.size(); ii++ )
			{
				if ( !race.equals( ((UnitGamePiece) gps.elementAt( ii )).getRace() ) )
				{
					// Stepping ii back means the element that moves down into this slot is checked
					// next; after removing index 1 of 0 to 2, the old index 2 becomes 1.
					gps.removeElementAt( ii-- );
				}
			}
			UnitGamePiece unitGamePieces[] = new UnitGamePiece[ gps.size() ];
			// copyInto throws ArrayStoreException if any element left is not a UnitGamePiece.
			gps.copyInto( unitGamePieces );
			new DlgRepair( Util.getFirstFrame( this ), unitGamePieces, null, plugin.getShipInfoTable() ).setVisible( true );
		}
		else if ( e.getActionCommand().equals( ACTION_ADD_FORM ) )
		{
			addForm();
		}
    }    

	public void boardEvent( BoardEvent be )
	{
		syncForms();
	}
	
	/**
	 * Adds tabs only. Factions without a form, and races that already have a tab, are skipped, so
	 * repeated events create no duplicates.
	 */
	private void syncForms()
	{
		FNEGameBoardAttributes attr = (FNEGameBoardAttributes) plugin.getGameBoard().getBoardAttributeObject();
		Iterator<String> i = attr.getFactionList().iterator();
		while( i.hasNext() )
		{
			String f = i.next();
			
			FactionInfo fi = attr.getFaction( f );
			if ( fi.getEconForm() != null )
			{
				if ( findRace( f ) < 0 )
				{
					addRace( f, fi.getEconForm() );
				}
			}
		}
	}

    /**
     * Offers only factions whose econ form is still null; when every faction has one, it shows a
     * message and stops.
     */
    private void addForm( )
    {
        FNEGameBoardAttributes bba = (FNEGameBoardAttributes) plugin.getGameBoard().getBoardAttributeObject();

		ArrayList<String> list = new ArrayList();
		Iterator<String> i = bba.getFactionList().iterator();
		
		while( i.hasNext() )
		{
			String f = i.next();

			FactionInfo fi = bba.getFaction( f );
			if ( fi.getEconForm() == null )
			{
				list.add( f );
			}
		}
		
		if ( list.size() == 0 )
		{
			JOptionPane.showMessageDialog( plugin.getGameBoard().getFrame(), "All Economic Forms have been added.", "Nothing to Do", JOptionPane.INFORMATION_MESSAGE );
			return;
		}
		
    	String race = (String) JOptionPane.showInputDialog( plugin.getGameBoard().getFrame(),
    			"Add economics for the following:", 
    			"Which empire?", 
    			JOptionPane.QUESTION_MESSAGE,
    			null,
    			list.toArray(),
    			list.get( 0 ) );

    	// Cancelling the dialog returns null, and an empty choice is also treated as no choice.
    	if ( race == null || race.length() <= 0 ) 
    	{
    		return;
    	}

		FactionInfo factionInfo = bba.getFaction( race );
		Form form = new Form( "EF=", "economics.form", baseDir, true );
		// The form is stored on the faction before its tab is added, so a later sync sees it and
		// findRace stops a second tab.
		factionInfo.setEconForm( form );
		addRace( race, form );
    }
}
