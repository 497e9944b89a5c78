/*
 * Table editor for a unit piece's expendables list, with Add and Remove buttons beside it. The
 * table model wraps the Vector returned by the piece's getExpendables, and Add and Remove change
 * that Vector through the model. The owning dialog calls saveCurrentEdit and then getEntries to
 * write the result back.
 */
package gub.plugins.game.sfb_campaign;

import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class ExpendableEntryPanel extends JPanel implements ActionListener
{
	UnitGamePiece gp;
 	JTable expTable;
	JButton addBtn;
	public final static String ACTION_ADD = "ACTION_ADD";
	public final static String ACTION_DELETE = "ACTION_DELETE";
	
	public ExpendableEntryPanel(UnitGamePiece ugp)
	{
		super();
		gp = ugp;
		init();
	}
	
	protected void init()
	{
		// The model edits whatever Vector getExpendables returns, not a list built here.
		ExpendableEntryTableModel etm = new ExpendableEntryTableModel(gp.getExpendables());
		expTable = new JTable(etm);
		JScrollPane scroller = new JScrollPane(expTable);

		JPanel btns = new JPanel();
		setLayout(new BorderLayout());
		btns.setLayout(new BoxLayout(btns, BoxLayout.Y_AXIS));
		JButton but = new JButton("Add");
		but.setMnemonic('A');
		but.setActionCommand(ACTION_ADD);
		but.addActionListener(this);
		btns.add(but);
		addBtn = but;
		but = new JButton("Remove");
		but.setMnemonic('R');
		but.setActionCommand(ACTION_DELETE);
		but.addActionListener(this);
		btns.add(but);
		JPanel btnHolder = new JPanel(new BorderLayout());
		btnHolder.add(btns, BorderLayout.NORTH);
		add(btnHolder, BorderLayout.EAST);
		add(scroller, BorderLayout.CENTER);
		
 		// Sizing the viewport to the table's initial preferred size makes pack() fit the starting
 		// rows.
 		expTable.setPreferredScrollableViewportSize(expTable.getPreferredSize());
	}
	
	public UnitGamePiece getGamePiece()
	{
		return gp;
	}

	/**
	 * Writes the open cell editor's text straight into the model at the edited cell. This
	 * assumes the editor is a JTextField, as it is for the model's text cells. Moving focus to the
	 * Add button then takes focus away from the table.
	 */
	public void saveCurrentEdit()
	{
		Component cmp = expTable.getEditorComponent();
		if (cmp != null)
		{
			JTextField txf = (JTextField)cmp;
			expTable.getModel().setValueAt(txf.getText(), expTable.getEditingRow(), expTable.convertColumnIndexToModel(expTable.getEditingColumn()));
		}
		
		addBtn.requestFocus();
	}

	public Vector getEntries()
	{
		return ((ExpendableEntryTableModel)expTable.getModel()).getEntries();	
	}

	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getActionCommand().equals(ACTION_ADD))
		{
			((ExpendableEntryTableModel)expTable.getModel()).addEntry();
		}
		else if (evt.getActionCommand().equals(ACTION_DELETE))
		{
			// With no row selected, Remove does nothing.
			if (expTable.getSelectedRow() < 0)
				return;
			((ExpendableEntryTableModel)expTable.getModel()).deleteEntry(expTable.getSelectedRow());
		}
	}
}
