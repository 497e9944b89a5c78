/*
 * Shown while a simultaneous decision waits for the other players: it lists every expected owner
 * with "waiting" or "done" beside the name. Cancel, when enabled, ends the decision for everyone
 * through each listening plugin's cancelFireDecision.
 */
package gub.plugins.game.fc;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class WaitingDlg extends JDialog implements ActionListener
{
	Vector listeners = new Vector();
	DefaultListModel ownersModel = new DefaultListModel();
	JButton cancelBtn = new JButton( "Cancel" );

	public WaitingDlg( Frame owner )
	{
		super( owner, "Waiting for other players", false );
		getContentPane().setLayout( new BorderLayout() );
		getContentPane().add( new JLabel( "Waiting for the decisions of:" ), BorderLayout.NORTH );
		getContentPane().add( new JScrollPane( new JList( ownersModel ) ), BorderLayout.CENTER );
		JPanel buttons = new JPanel();
		buttons.add( cancelBtn );
		cancelBtn.addActionListener( this );
		getContentPane().add( buttons, BorderLayout.SOUTH );
		setSize( 300, 200 );
		setLocationRelativeTo( owner );
	}

	public synchronized void addListener( FCPlugin plugin )
	{
		if ( !listeners.contains( plugin ) )
			listeners.addElement( plugin );
	}

	public synchronized void removeListener( FCPlugin plugin )
	{
		listeners.removeElement( plugin );
	}

	public void setCancelEnabled( boolean b )
	{
		cancelBtn.setEnabled( b );
	}

	/**
	 * @param owners the players expected to decide
	 * @param ordersOwners the players whose decision is in
	 */
	public void setOrdersOwners( Vector owners, Vector ordersOwners )
	{
		ownersModel.clear();
		if ( owners == null )
			return;
		for ( int i = 0; i < owners.size(); i++ )
		{
			Object o = owners.elementAt( i );
			boolean done = ordersOwners != null && ordersOwners.contains( o );
			ownersModel.addElement( o + ( done ? " - done" : " - waiting" ) );
		}
	}

	public void actionPerformed( ActionEvent e )
	{
		Vector l;
		synchronized ( this )
		{
			l = (Vector) listeners.clone();
		}
		for ( int i = 0; i < l.size(); i++ )
			( (FCPlugin) l.elementAt( i ) ).cancelFireDecision( true );
	}
}
