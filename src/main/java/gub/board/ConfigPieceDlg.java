/*
 * Modal dialog that edits a game control panel Configuration: which parts of the window are
 * shown, small movement buttons, the columns of the piece tables (chosen from the plugin's
 * default columns, in that order) and the column the lists are sorted by. The configuration is
 * changed only when OK is pressed; wasCancelled tells the caller whether to apply it.
 */
package gub.board;

import gub.GameController;
import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import pd.pfranz.ui.UIUtil;

public class ConfigPieceDlg extends JDialog implements ActionListener
{
	/**
	 * The caller's Configuration, edited in place and only after OK passes the column check, so a
	 * cancelled dialog leaves it untouched.
	 */
	GameControlPanel.Configuration conf;
	/**
	 * Starts true so closing the window from its title bar, which never reaches actionPerformed,
	 * reads as cancelled.
	 */
	boolean cancelled = true;
	JCheckBox cbMiniMap, cbMoveBtns, cbActionBar, cbChatArea, cbNickList, cbChatLog, cbSmallBtns;
	JCheckBox columnBoxes[];
	JComboBox sortBy;

	/**
	 * Builds the dialog but does not show it; the caller calls setVisible, which blocks because
	 * the dialog is modal, then reads wasCancelled.
	 */
	public ConfigPieceDlg(Frame parent, GameControlPanel.Configuration conf, GameController gc)
	{
		super(parent, "Configure Game Control", true);
		this.conf = conf;

		JPanel show = new JPanel(new GridLayout(0, 1));
		show.setBorder(new TitledBorder("Show"));
		show.add(cbMiniMap = new JCheckBox("Mini Map", conf.showMiniMap));
		show.add(cbMoveBtns = new JCheckBox("Movement Buttons", conf.showMoveBtns));
		show.add(cbActionBar = new JCheckBox("Action Bar", conf.showActionBar));
		show.add(cbChatArea = new JCheckBox("Chat Area", conf.showChatArea));
		show.add(cbNickList = new JCheckBox("Nick List", conf.showNickList));
		show.add(cbChatLog = new JCheckBox("Chat Log", conf.showChatLog));
		show.add(cbSmallBtns = new JCheckBox("Small Movement Buttons", conf.useSmallMovementButtons));

		// Column names are the plugin defaults in their order, followed by any chosen column the
		// defaults lack, so no chosen column drops out. Example: defaults A,B and chosen C,A give
		// A,B,C, with A and C ticked.
		List defaults = gc.getGameBoard().getDefaultColumns();
		Vector chosen = conf.getColumns();
		Vector names = new Vector();
		// With no default columns, only the already chosen columns are offered.
		if(defaults != null) {
			for(int i = 0; i < defaults.size(); i++)
				names.add(((GamePlugin.ColumnDescription)defaults.get(i)).getAttributeName());
		}
		for(int i = 0; i < chosen.size(); i++)
			if(!names.contains(chosen.elementAt(i))) names.add(chosen.elementAt(i));

		JPanel cols = new JPanel(new GridLayout(0, 1));
		cols.setBorder(new TitledBorder("Columns"));
		columnBoxes = new JCheckBox[names.size()];
		for(int i = 0; i < names.size(); i++) {
			// The box text is the column name itself; actionPerformed reads it back with getText.
			columnBoxes[i] = new JCheckBox((String)names.elementAt(i), chosen.contains(names.elementAt(i)));
			cols.add(columnBoxes[i]);
		}
		// Every offered name can be the sort column, ticked or not. If conf.sortBy is not among
		// them, the uneditable combo box keeps its first item.
		sortBy = new JComboBox(names);
		sortBy.setSelectedItem(conf.sortBy);
		JPanel sort = new JPanel(new BorderLayout());
		sort.add(new JLabel("Sort by: "), BorderLayout.WEST);
		sort.add(sortBy, BorderLayout.CENTER);

		JPanel center = new JPanel(new GridLayout(1, 2));
		center.add(show);
		center.add(cols);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(center, BorderLayout.CENTER);
		JPanel south = new JPanel(new BorderLayout());
		south.add(sort, BorderLayout.NORTH);
		south.add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		getContentPane().add(south, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
	}

	public void actionPerformed(ActionEvent ev)
	{
		// Any other command, such as Cancel, only disposes.
		if("OK".equals(ev.getActionCommand())) {
			Vector cols = new Vector();
			// The columns come out in box order, so defaults lead and extra columns follow.
			for(int i = 0; i < columnBoxes.length; i++)
				if(columnBoxes[i].isSelected()) cols.add(columnBoxes[i].getText());
			// An empty choice keeps the dialog open and leaves the configuration as it was.
			if(cols.size() == 0) {
				JOptionPane.showMessageDialog(this, "Choose at least one column");
				return;
			}
			conf.showMiniMap = cbMiniMap.isSelected();
			conf.showMoveBtns = cbMoveBtns.isSelected();
			conf.showActionBar = cbActionBar.isSelected();
			conf.showChatArea = cbChatArea.isSelected();
			conf.showNickList = cbNickList.isSelected();
			conf.showChatLog = cbChatLog.isSelected();
			conf.useSmallMovementButtons = cbSmallBtns.isSelected();
			conf.setColumns(cols);
			conf.sortBy = (String)sortBy.getSelectedItem();
			cancelled = false;
		}
		dispose();
	}

	public boolean wasCancelled()
	{
		return cancelled;
	}
}
