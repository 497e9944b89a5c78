/*
 * Modal dialog asking whether to undo all of the ship's last volley or only its last N hits. The
 * constructor returns after OK or Cancel because init shows the modal dialog; the caller then
 * checks wasCancelled and reads getUndoDamage. Partial undo is offered only when the piece has at
 * most one attached priority action. Otherwise the part option and the count box stay disabled.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;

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

public class SelectUndoDamageDlg extends JDialog implements ActionListener, ItemListener
{
	GameController gc;
	SFBShipGamePiece gp;
	ButtonGroup radioGroup;
	JComboBox undo;

	JRadioButton allBtn= new JRadioButton("All of the Last Volley.");
	JRadioButton selectBtn = new JRadioButton("Part of the Last Volley.");

	boolean cancelled=true;
	int undoDamage;

	public SelectUndoDamageDlg(Frame f, String title, SFBShipGamePiece gp, GameController gc)
	{
		super(f, title, true);
		this.gp=gp;
		this.gc=gc;
		init();
	}

	protected void init()
	{
		Vector actions = gp.getAttachedPriority();
		radioGroup = new ButtonGroup();
		radioGroup.add(allBtn);
		radioGroup.add(selectBtn);
		radioGroup.setSelected(allBtn.getModel(), true);
		if( actions.size() > 1)
			// with more than one attached action only the whole volley can be undone.
			selectBtn.setEnabled(false);
		JPanel bottom = new JPanel();
		bottom.setLayout(new BoxLayout(bottom, BoxLayout.X_AXIS));
		bottom.add(selectBtn);

		JPanel allPanel = new JPanel(new BorderLayout());
		allPanel.add(allBtn, BorderLayout.WEST);
		// Items run from "0" up to the undo damage count, so each item's index equals its number;
		// a count of 3 gives 0, 1, 2, 3 with 3 preselected.
		Vector list = new Vector();
		int size = gp.getUndoDamageCount();
		for( int i=0; i <= size; i++)
			list.addElement(""+i);
		undo = new JComboBox(list);
		undo.setSelectedIndex(size);
		if( actions.size() > 1)
			// with more than one attached action only the whole volley can be undone.
			undo.setEnabled(false);
		else
			undo.addItemListener(this);

		undo.setToolTipText("Rollback a number of internals");

		bottom.add(new JLabel("Undo the Last "));
		bottom.add(undo);
		bottom.add(new JLabel(" Hits"));

		JPanel all = new JPanel();
		all.setLayout(new BoxLayout(all, BoxLayout.Y_AXIS));
		all.add(allPanel);
		JPanel left = new JPanel(new BorderLayout());
		left.add(bottom, BorderLayout.WEST);
		all.add(bottom);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(all, BorderLayout.NORTH);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);

		pack();
		UIUtils.centerDialog(this);
		show();
	}

	/**
	 * Picking a count implies a partial undo, so the radio selection moves to the part option.
	 */
	public void itemStateChanged(ItemEvent evt)
	{
		radioGroup.setSelected(selectBtn.getModel(), true);
	}

	public void actionPerformed(ActionEvent evt)
	{
		if( evt.getActionCommand().equals("CANCEL")) dispose();
		else
		{
			cancelled = false;
			// -1 marks an undo of the whole volley. Otherwise the combo index, which equals the
			// number shown, is the count of hits to roll back.
			if( radioGroup.isSelected(allBtn.getModel()))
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

	/**
	 * Meaningful only when wasCancelled is false; after Cancel it stays 0.
	 */
	public int getUndoDamage()
	{
		return undoDamage;
	}
}
