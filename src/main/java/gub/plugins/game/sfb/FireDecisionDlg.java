/*
 * Dialog in which the player types simultaneous fire orders and chooses Announce, Do Nothing or
 * Cancel. actionPerformed records the choice as an action code, stores the orders text and closes
 * through closeDlg. closeDlg saves the dialog's bounds in the board attributes and tells the
 * plugin through endFireDlg. show restores the saved bounds, so the dialog reopens where it was
 * last closed.
 */
package gub.plugins.game.sfb;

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

/**
 * FireDecisionDlg.
 */  
class FireDecisionDlg extends DecisionDlg implements ActionListener 
{	   
	public static String ACTION_FIRE = "ACTION_FIRE";
	public static String ACTION_NO_FIRE = "ACTION_NO_FIRE";
	public static String ACTION_CANCEL = "ACTION_CANCEL";
	
	// Different actions in the  Fire Decision Dlg
	public static int NO_FIRE = 2;
	public static int FIRE = 3;
	
	// Fire orders	
	protected JTextArea fireOrders;		
	/**
	 * Holds the submitted text only after a successful Announce. Cancel and Do Nothing reset it to
	 * empty.
	 */
	protected String orders = "";	
	
	// Parent Plugin
	protected SFBPlugin plugin;
	
	// Weapon fire orders
	protected HashMap weaponFire = new HashMap();
	
	/**
	 * Loaded once per class. Any failure leaves it null, and the dialog then keeps its default
	 * icon.
	 */
	static Image simulImage = null;
	static {
		try {
			simulImage = Util.loadImage("data/sfbol/icons/simicon.gif", true).getImage();		
		} catch (Throwable t1) {
		}
	}
	
	/**
	 *  Constructor
	 */ 
	public FireDecisionDlg(SFBPlugin sfb) 
	{  	
		super (sfb.getGameBoard().notifyFrame(), "Simultaneous Decision", false);		
		this.plugin = sfb;
		
		init();
		
	}

	
	/**
	 *  Builds the dialog contents
	 */ 
	protected void init() 

	{          		
		JButton b1 = new JButton("Announce");
		JPanel b = new JPanel();
		JPanel cp = new JPanel();
		b.setLayout(new BoxLayout(b, BoxLayout.X_AXIS));
		b.add(b1);
		b1.addActionListener(this);
		b1.setActionCommand(ACTION_FIRE);
		b1.setMnemonic('F');
		
		JButton b2 = new JButton("Do Nothing");
		b.add(b2);
		b2.addActionListener(this);
		b2.setActionCommand(ACTION_NO_FIRE);
		b2.setMnemonic('N');
		
		JButton b3 = new JButton("Cancel");
		b.add(b3);
		b3.addActionListener(this);
		b3.setActionCommand(ACTION_CANCEL);
		b3.setMnemonic('C');
		
		cp.setLayout( new FlowLayout(FlowLayout.CENTER));
		cp.add(b);
		fireOrders = new JTextArea();
		fireOrders.setLineWrap(true);
		fireOrders.setWrapStyleWord(true);
		
		if (simulImage != null)
			setIconImage(simulImage);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JLabel("Enter orders: "), BorderLayout.NORTH);
		getContentPane().add(fireOrders,  BorderLayout.CENTER);
		getContentPane().add(cp, BorderLayout.SOUTH);
		
	}
		
	/**
	 * Show the dlg
	 */  
	public void show() 
	{
		pack();
		
		// With no saved bounds, the dialog is as wide as its packed width and half the screen
		// tall, and centred. On a screen 1080 pixels high it is 540 high.
		if (((SFBGameBoardAttributes)plugin.getGameBoard().getBoardAttributeObject()).getFireDlgBounds() == null) {
			Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension min = new Dimension();		
			min.height = size.height/2;
			min.width = getBounds().width;
			setSize(min);
			UIUtils.centerFrame(this);
		}
		else
			this.setBounds(((SFBGameBoardAttributes)plugin.getGameBoard().getBoardAttributeObject()).getFireDlgBounds());		
		super.show();
		// Deferred until after showing, so the text area takes focus once the window is up, and
		// typing replaces any existing text.
		SwingUtilities.invokeLater(new Runnable(){
            public void run() {
            	fireOrders.requestFocus();
            	fireOrders.selectAll();
            };});		
	}
		
	/**
	 * Manages events
	 */  
	public void actionPerformed(ActionEvent ae) 
	{	
		if (ae.getActionCommand().equals(ACTION_CANCEL)) {
			orders = "";
			setActionCode( CANCEL_DLG );
			closeDlg();
			
		} else if (ae.getActionCommand().equals(ACTION_NO_FIRE)) {
			orders = "";
			setActionCode( NO_FIRE );
			closeDlg();
			
		} else if (ae.getActionCommand().equals(ACTION_FIRE)) {
			// Announce needs non-empty text. On blank text the dialog stays open and the action
			// code is unchanged.
			orders = getCalcWeaponOrder();
			if (orders == null || orders.length() == 0) {
				JOptionPane.showMessageDialog(this, "Please enter orders or press 'Do Nothing'.", "Blank Orders", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			setActionCode( FIRE );
			closeDlg();
		}
	}
	
	/**
	 * Returns weapon orders,
	 */  
	protected String getCalcWeaponOrder()
	{	
		try {	
			String weaponOrder = null;
			Document doc = fireOrders.getDocument();
			StringBuffer orders = new StringBuffer();
			
			// Returns the whole text with a newline appended when it is non-empty, so "fire
			// phasers" becomes "fire phasers\n". Empty text gives "", and an error gives null, and
			// actionPerformed rejects both.
			weaponOrder = doc.getText(0, doc.getLength());
			if (weaponOrder != null) orders.append(weaponOrder);
			
			if (orders.length() > 0) orders.append("\n");
			return orders.toString();								
		}
		catch (Throwable t) 
		{
		}	
		
		return null;
	}
		
	/** 
	 * Returns Fire Orders
	 */ 
	public String getFireOrder() 
	{	
		return orders;
	}	
	
	/** 
	 * Return Weapon Fire Orders
	 */ 
	public HashMap getWeaponOrders() 
	{	
		return weaponFire;
	}
		
	/** 
	 * Destroy the dlg
	 */ 
	public void closeDlg() 
	{	
		((SFBGameBoardAttributes)plugin.getGameBoard().getBoardAttributeObject()).setFireDlgBounds(getBounds());
		// The bounds are stored first so the next show reopens here. The plugin is told the dialog
		// ended before the base class closes it.
		if (plugin != null)			
			plugin.endFireDlg();
		
		super.closeDlg();
		// Drops the dialog's link to the plugin once it is closed.
		plugin = null;		
		
	}
}
