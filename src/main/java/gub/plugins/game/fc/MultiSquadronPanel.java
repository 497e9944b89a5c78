/*
 * Shows fighters grouped into one tab per squadron name and keeps each tab paired with a
 * FighterSquadronPanel at the same index in squadrons. Add, remove, select and update calls route
 * a piece to the tab whose title matches its squadron name. Tabs are created when a squadron first
 * appears and removed when it empties. For the player's own pieces, a button opens a dialog that
 * edits squadron and damage for every listed fighter.
 */
package gub.plugins.game.fc;

import gub.Util;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.fc.gp.FCShuttleGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class MultiSquadronPanel extends JPanel implements MultiPiecePanel, ActionListener
{
	static final String	CHANGE_SQUADRON = "CHANGE_SQUADRON";

	FCPlugin	plugin;
	JTabbedPane	tabs;
	/**
	 * Must stay index-aligned with tabs: every addTab is paired with an add here and every
	 * removeTabAt with a remove at the same index.
	 */
	ArrayList squadrons = new ArrayList();
	boolean	ownShips;

	public MultiSquadronPanel(FCPlugin plugin, boolean ownShips)
	{
		this.plugin = plugin;
		this.ownShips = ownShips;
		tabs = new JTabbedPane();

		setLayout(new BorderLayout());
		if (ownShips)
		{
			JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			JButton button = new JButton("Change Squadron/Damage");
			button.setActionCommand(CHANGE_SQUADRON);
			button.setMnemonic('C');
			button.addActionListener(this);

			panel.add(button);
			add(panel, BorderLayout.NORTH);
		}
		add(tabs, BorderLayout.CENTER);
	}
	public void addPiece(GamePieceAttributes attributes)
	{
		if (!(attributes instanceof FCShuttleGamePieceAttributes))
			return;
		// A missing squadron gets a new tab that starts with this piece; otherwise the piece joins
		// the existing squadron panel.
		int tab = getSquadronTab(((FCShuttleGamePieceAttributes)attributes).getSquadronName());
		if (tab < 0)
			addSquadron(attributes);
		else
		{
			FighterSquadronPanel sqPanel = (FighterSquadronPanel)squadrons.get(tab);
			sqPanel.addFighter((FCShuttleGamePieceAttributes)attributes);
		}
	}
	protected void addSquadron(GamePieceAttributes attributes)
	{
		if (!(attributes instanceof FCShuttleGamePieceAttributes))
				return;

		String name = ((FCShuttleGamePieceAttributes)attributes).getSquadronName();
		FighterSquadronPanel panel = new FighterSquadronPanel(name, ownShips);
		tabs.addTab(name, new JScrollPane(panel));
		panel.addFighter((FCShuttleGamePieceAttributes)attributes);
		squadrons.add(panel);
	}
	/**
	 * Matches squadron names against tab titles, so each squadron name maps to at most one tab.
	 */
	protected int getSquadronTab(String name)
	{
		for (int i = 0; i<tabs.getTabCount(); i++)
		{
			if (name.equals(tabs.getTitleAt(i)))
			{
				return i;
			}
		}
		return -1;
	}
	/**
	 * Counts squadron tabs, not individual fighters.
	 */
	public int getNumOfPieces()
	{
		return tabs.getTabCount();
	}
	public void removePiece(GamePieceAttributes attributes)
	{
		if (!(attributes instanceof FCShuttleGamePieceAttributes))
			return;
		String name = ((FCShuttleGamePieceAttributes)attributes).getSquadronName();
		// The panel is found by piece ID rather than by squadron name, so this still works after
		// the piece's squadron name has changed.
		FighterSquadronPanel panel = getSquadronPanel(attributes.getID());
		if (panel != null)
		{
			panel.removeFighter((FCShuttleGamePieceAttributes)attributes);
			// Removing a squadron's last fighter removes its tab and its list entry together.
			if (panel.getNumOfFighters() == 0)
			{
				int tab = getSquadronTab(panel.getSquadronName());
				if (tab >= 0)
				{
					tabs.removeTabAt(tab);
					squadrons.remove(tab);
				}
			}
		}
	}
	/**
	 * Squadrons are searched in tab order, and the search stops after the first fighter renamed.
	 */
	public void renamePiece(String oldName, String newName)
	{
		for (int i = 0; i < squadrons.size(); i++)
		{
			FighterSquadronPanel sqPanel = (FighterSquadronPanel)squadrons.get(i);
			if (sqPanel.renameFighterName(oldName, newName))
				return;
		}
	}
	public void selectPiece(GamePieceAttributes attributes)
	{
		if (!(attributes instanceof FCShuttleGamePieceAttributes))
			return;
		int tab = getSquadronTab(((FCShuttleGamePieceAttributes)attributes).getSquadronName());
		if (tab < 0)
			return;
		tabs.setSelectedIndex(tab);
	}
	/**
	 * A piece whose squadron name has changed is moved by removing and re-adding it. Returns true
	 * only when the piece was not shown before and has just been added.
	 */
	public boolean updatePiece(GamePieceAttributes attributes)
	{
		if (!(attributes instanceof FCShuttleGamePieceAttributes))
			return false;
		String name = ((FCShuttleGamePieceAttributes)attributes).getSquadronName();
		FighterSquadronPanel sqPanel = getSquadronPanel(attributes.getID());
		if (sqPanel != null)
		{
			// The name still matches, so only a repaint is needed to show new damage or state.
			if (sqPanel.getSquadronName().equals(name))
			{
				sqPanel.repaint();
			}
			else
			{
				removePiece(attributes);
				addPiece(attributes);
			}
			return false;
		}
		else
		{
			addPiece(attributes);
			return true;
		}
	}
	protected FighterSquadronPanel getSquadronPanel(String id)
	{
		for (int i = 0; i < squadrons.size(); i++)
		{
			FighterSquadronPanel sqPanel = (FighterSquadronPanel)squadrons.get(i);
			if (sqPanel.isPartOfSquadron(id))
				return sqPanel;
		}
		return null;
	}
	public void actionPerformed(ActionEvent ae)
	{
		if (CHANGE_SQUADRON.equals(ae.getActionCommand()))
		{
			// Gathers the IDs of fighters in every squadron so the dialog can edit them all at
			// once.
			ArrayList ids = new ArrayList();
			for (int i = 0; i < tabs.getTabCount(); i++)
			{
				FighterSquadronPanel sqPanel = (FighterSquadronPanel)squadrons.get(i);
				if (sqPanel == null)
					return;
				ids.addAll(sqPanel.getFighterIds());
			}
			ChangeFighterSquadronDlg dlg = new ChangeFighterSquadronDlg(Util.getFirstFrame(this), plugin.getGameController(), ids);
		}
	}
}
