/*
 * Dialog where a player types orders for a simultaneous decision and then announces them, does
 * nothing, or cancels. Each choice stores an action code through the DecisionDlg base class.
 * closeDlg saves the window bounds into the board attributes before telling the plugin the fire
 * dialog has ended, so the next dialog reopens at the same place and size. The orders text is read
 * afterwards through getFireOrder.
 */
package gub.plugins.game.fc;

import gub.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import pd.sgbeal.ui.UIUtils;

class SimultaneousDecisionDlg extends DecisionDlg implements ActionListener {
	public static String ACTION_FIRE = "ACTION_FIRE";
	public static String ACTION_NO_FIRE = "ACTION_NO_FIRE";
	public static String ACTION_CANCEL = "ACTION_CANCEL";
	/**
	 * Action codes passed to setActionCode, alongside the base class's CANCEL_DLG.
	 */
	public static int NO_FIRE = 2;
	public static int FIRE = 3;
	
	protected JTextArea fireOrders;
	protected String orders = "";
	protected FCPlugin plugin;
	protected HashMap weaponFire = new HashMap();
	/**
	 * Loaded once for the class; if loading fails it stays null and the dialog keeps its default
	 * icon.
	 */
	static Image simulImage;
	
	static {
		try {
			simulImage = Util.loadImage( "data/sfbol/icons/simicon.gif", true).getImage();
		} catch ( Throwable thr) {}
	}
	
	public SimultaneousDecisionDlg( FCPlugin plugin)
	{
		super( plugin.getGameBoard().notifyFrame(), "Simultaneous Decision", false);
		this.plugin = plugin;
		init();
	}

	protected void init()
	{
		JButton button = new JButton( "Announce");
		JPanel bottom = new JPanel();
		JPanel ctrlPnl  = new JPanel();
		bottom.setLayout( new BoxLayout( bottom, BoxLayout.X_AXIS));
		bottom.add( button);
		button.addActionListener( this);
		button.setActionCommand( ACTION_FIRE);
		button.setMnemonic( 'F');
		button = new JButton( "Do Nothing");
		bottom.add( button);
		button.addActionListener( this);
		button.setActionCommand( ACTION_NO_FIRE);
		button.setMnemonic( 'N');
		button = new JButton( "Cancel");
		bottom.add( button);
		button.addActionListener( this);
		button.setActionCommand( ACTION_CANCEL);
		button.setMnemonic( 'C');
		
		ctrlPnl.setLayout( new FlowLayout( FlowLayout.CENTER));
		ctrlPnl.add( bottom);

		fireOrders = new JTextArea();
		fireOrders.setLineWrap( true);
		fireOrders.setWrapStyleWord( true);
		
		if ( simulImage != null)
			setIconImage( simulImage);
				
		getContentPane().setLayout( new BorderLayout());
		getContentPane().add( new JLabel( "Enter orders: "), BorderLayout.NORTH);
		getContentPane().add( fireOrders, BorderLayout.CENTER);
		getContentPane().add( ctrlPnl, BorderLayout.SOUTH);
	}

	public void show()
	{
		pack();
		
		// On first use the dialog takes its packed width and half the screen height and is
		// centered; later uses restore the bounds saved by closeDlg.
		if ( ((FCGameBoardAttributes)plugin.getGameBoard().getBoardAttributeObject()).getFireDlgBounds() == null)
		{
			Dimension total = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension dim = new Dimension();
			dim.height = total.height / 2;
			dim.width = getBounds().width;
			setSize( dim);
			UIUtils.centerFrame( this);
		} else {
			setBounds( ((FCGameBoardAttributes)plugin.getGameBoard().getBoardAttributeObject()).getFireDlgBounds());
		}

		super.show();
		
		// Deferred so that focus and selection apply after the dialog is shown; selecting
		// everything lets new typing replace earlier text.
		SwingUtilities.invokeLater( new Runnable() 
		{
			public void run()
			{
				fireOrders.requestFocus();
		    	fireOrders.selectAll();
			}
		});
	}
	
	public void actionPerformed( ActionEvent evt)
	{
		if ( evt.getActionCommand().equals( ACTION_CANCEL))
		{
			orders = "";
			setActionCode( CANCEL_DLG);
			closeDlg();
		} else if ( evt.getActionCommand().equals( ACTION_NO_FIRE))
		{
			orders = "";
			setActionCode( NO_FIRE);
			closeDlg();
		} else if ( evt.getActionCommand().equals( ACTION_FIRE)) 
		{
			// Blank text keeps the dialog open with a prompt instead of closing it. Whitespace
			// alone does not count as blank, and typed text such as "fire A" is stored as "fire
			// A\n".
			orders = getCalcWeaponOrder();
			
			if ( orders == null || orders.length() == 0)
			{
				JOptionPane.showMessageDialog( this, "Please enter orders or press 'Do Nothing'.",
					"Blank Orders", JOptionPane.INFORMATION_MESSAGE);
				return;
			} else
				setActionCode( FIRE);
				
			closeDlg();
		}
	}

	/**
	 * Returns the typed text with a newline added when it is non-empty, an empty string when
	 * nothing was typed, and null if reading the document throws.
	 */
	protected String getCalcWeaponOrder()
	{
		String ret = null;
		
		try {
			Document doc = fireOrders.getDocument();
			StringBuffer sb = new StringBuffer();
			ret = doc.getText( 0, doc.getLength());
			
			if ( ret != null)
				sb.append( ret);

			if ( sb.length() > 0)
				sb.append( "\n");
				
			ret = sb.toString();
		} catch (Throwable thr) {}

		return ret;
	}
	
	public String getFireOrder()
	{
		return orders;
	}
	
	public HashMap getWeaponOrders()
	{
		return weaponFire;
	}
	
	public void closeDlg()
	{
		// Bounds must be saved before super.closeDlg runs; setting plugin to null afterwards makes
		// a second call skip the save and the notification.
		if ( plugin != null)
		{
			((FCGameBoardAttributes)plugin.getGameBoard().getBoardAttributeObject()).setFireDlgBounds( getBounds());
			plugin.endFireDlg();
		}
			
		super.closeDlg();
		plugin = null;
	}
}
