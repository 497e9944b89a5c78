/*
 * Modal dialog that asks how much of a ship piece's recent damage to undo: either all of the last
 * volley or a chosen number of hits. The constructor builds the controls and calls show(), which
 * blocks until the dialog is disposed. The caller can therefore read wasCancelled() and
 * getUndoDamage() as soon as construction returns.
 */
package gub.plugins.game.fc;

import gub.GameController;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class SelectUndoDamageDlg extends JDialog implements ActionListener, ItemListener {
	GameController gc;
	FCShipGamePiece gp;
	ButtonGroup radioGroup;
	JComboBox undo;
	JRadioButton allBtn = new JRadioButton("All of the Last Volley.");
	JRadioButton selectBtn = new JRadioButton("Part of the Last Volley.");
	/**
	 * Starts true, so closing the dialog any way other than OK reports a cancel.
	 */
	boolean cancelled = true;
	/**
	 * Holds -1 for undoing all of the last volley; otherwise it is the number of hits chosen.
	 */
	int undoDamage;
	
	public SelectUndoDamageDlg( Frame frame, String title, FCShipGamePiece gp, GameController gc)
	{
		super( frame, title, true);
		this.gp = gp;
		this.gc = gc;
		init();
	}

	protected void init()
	{
		Vector attached = gp.getAttachedPriority();
		
		radioGroup = new ButtonGroup();
		
		radioGroup.add( allBtn);
		radioGroup.add( selectBtn);
		radioGroup.setSelected( allBtn.getModel(), true);
		
		// When the piece has more than one attached item, only the all-of-volley choice stays
		// available.
		if ( attached.size() > 1)
			selectBtn.setEnabled( false);
		
		JPanel bottom = new JPanel();
		bottom.setLayout( new BoxLayout( bottom, BoxLayout.X_AXIS));
		bottom.add( selectBtn);
		JPanel top = new JPanel( new BorderLayout());
		top.add( allBtn, BorderLayout.WEST);
		
		// Choices run from 0 to the piece's undo damage count, so each item's index equals its hit
		// count. For example, a count of 3 gives "0" through "3", with "3" preselected.
		Vector num = new Vector();
		int start = gp.getUndoDamageCount();
		
		for( int ii = 0; ii <= start; ii++)
			num.addElement( "" + ii);

		undo = new JComboBox( num);
		undo.setSelectedIndex( start);
		
		if ( attached.size() > 1)
			undo.setEnabled( false);
		else
			undo.addItemListener( this);
		
		bottom.add(  new JLabel( "Undo the Last "));
		bottom.add( undo);
		bottom.add( new JLabel( " Hits"));
		
		JPanel pnl = new JPanel();
		pnl.setLayout( new BoxLayout( pnl, BoxLayout.Y_AXIS));
		
		pnl.add( top);
		
		top = new JPanel( new BorderLayout());
		top.add( bottom, BorderLayout.WEST);
		
		pnl.add( bottom);
		
		getContentPane().setLayout( new BorderLayout());
		getContentPane().add( pnl, BorderLayout.NORTH);
		getContentPane().add( UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		
		pack();
		UIUtils.centerDialog( this);
		show();
	}

	public void itemStateChanged( ItemEvent evt)
	{
		radioGroup.setSelected( selectBtn.getModel(), true);
	}

	/**
	 * Any command other than CANCEL is treated as OK.
	 */
	public void actionPerformed( ActionEvent evt)
	{
		if ( evt.getActionCommand().equals( "CANCEL"))
			this.dispose();
		else {
			cancelled = false;
			if ( radioGroup.isSelected( allBtn.getModel()))
				undoDamage = -1;
			else
				undoDamage = undo.getSelectedIndex();

			dispose();
		}
	}

	public boolean wasCancelled()
	{
		return cancelled;
	}

	public int getUndoDamage()
	{
		return undoDamage;
	}
}
