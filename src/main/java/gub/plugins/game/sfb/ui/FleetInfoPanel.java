/*
 * Tabbed view of the game's tractor links and seeking-weapon targets, each in a table whose model
 * is built from the lists held by the SFB plugin. updateInfo hands fresh lists to the existing
 * models instead of building new tables.
 */
package gub.plugins.game.sfb.ui;

import gub.GameController;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

public class FleetInfoPanel extends JPanel
{
	JTable tractorTable;
	JTable seekingWeaponTable;
	JTabbedPane tabs;

	public FleetInfoPanel(GameController gc)
	{
		init(gc);
	}

	protected void init(GameController gc)
	{
		// The game controller's plugin must be an SFBPlugin, or this cast throws a
		// ClassCastException.
		tractorTable = new JTable(new TractorLinkTableModel(((SFBPlugin)gc.getGamePlugin()).getTractorList()));
		seekingWeaponTable = new JTable(new SeekingWeaponTargetTableModel(((SFBPlugin)gc.getGamePlugin()).getSeekingWeaponList()));
		JScrollPane tractor = new JScrollPane(tractorTable);
		JScrollPane seeking = new JScrollPane(seekingWeaponTable);

		tabs = new JTabbedPane();
		tabs.addTab("Tractor Links", tractor);
		tabs.addTab("Targets", seeking);

		this.setLayout(new BorderLayout());
		this.add(tabs, BorderLayout.CENTER);
	}

	public void updateInfo(GameController gc)
	{
		// The casts match the model types that init installed on these two tables.
		TractorLinkTableModel tractorModel = (TractorLinkTableModel) tractorTable.getModel();
		SeekingWeaponTargetTableModel seekingModel = (SeekingWeaponTargetTableModel) seekingWeaponTable.getModel();

		tractorModel.setList(((SFBPlugin)gc.getGamePlugin()).getTractorList());
		seekingModel.setList(((SFBPlugin)gc.getGamePlugin()).getSeekingWeaponList());
	}
}
