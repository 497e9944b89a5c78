/*
 * Groups ship pieces into tabs, one tab per squadron, and uses the tab title as the squadron key.
 * The squadrons list runs parallel to the tabs by index. addPiece finds a squadron's tab by name
 * and either adds the ship to that ShipSquadronPanel or opens a new tab. removePiece drops the tab
 * and its list entry together once the last ship leaves. updatePiece finds a ship by piece ID
 * rather than by squadron name, so a squadron change becomes a remove followed by an add. For own
 * ships, a button gathers every ship ID across all squadrons and opens ChangeShipSquadronDlg.
 */
package gub.plugins.game.sfb;

import gub.Util;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class MultiShipSquadronPanel extends JPanel implements
		MultiPiecePanel, ActionListener {
	static final String CHANGE_SQUADRON = "CHANGE_SQUADRON";
	SFBPlugin plugin;
	JTabbedPane tabs;
	/**
	 * Holds ShipSquadronPanel objects in tab order, so index i here matches tab i; every add and
	 * remove touches both.
	 */
	ArrayList squadrons = new ArrayList();;
	boolean ownShips;

	public MultiShipSquadronPanel(SFBPlugin p, boolean _ownShips) {
		plugin = p;
		ownShips = _ownShips;
		tabs = new JTabbedPane();

		setLayout(new BorderLayout());

		// The button exists only for own ships, and it is the only source of the CHANGE_SQUADRON
		// command.
		if (ownShips) {
			JPanel p2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
			JButton bb = new JButton("Change Squadron");
			bb.setActionCommand(CHANGE_SQUADRON);
			bb.setMnemonic('C');
			bb.addActionListener(this);
			p2.add(bb);
			add(p2, BorderLayout.NORTH);
		}

		add(tabs, BorderLayout.CENTER);
	}

	public void addPiece(GamePieceAttributes attribs) {
		if (!(attribs instanceof SFBShipGamePieceAttributes))
			return;
		// The name is compared with equals on the given string, so a null squadron name would
		// throw inside getSquadronTab.
		int i = getSquadronTab(((SFBShipGamePieceAttributes) attribs)
				.getSquadronName());
		if (i < 0)
			addSquadron(attribs);
		else
			((ShipSquadronPanel) squadrons.get(i))
					.addShip((SFBShipGamePieceAttributes) attribs);
	}

	protected void addSquadron(GamePieceAttributes attribs) {
		if (!(attribs instanceof SFBShipGamePieceAttributes))
			return;

		String squadronName = ((SFBShipGamePieceAttributes) attribs)
				.getSquadronName();

		ShipSquadronPanel p = new ShipSquadronPanel(squadronName, ownShips);
		JScrollPane sp = new JScrollPane(p);
		tabs.addTab(squadronName, p);// sp not needed here
		p.addShip((SFBShipGamePieceAttributes) attribs);
		squadrons.add(p);
	}

	protected int getSquadronTab(String squadronName) {
		for (int i = 0; i < tabs.getTabCount(); i++)
			if (squadronName.equals(tabs.getTitleAt(i)))
				return i;

		return -1;
	}

	/**
	 * Counts squadrons, not ships: two squadrons of three ships each give 2.
	 */
	public int getNumOfPieces() {
		return tabs.getTabCount();
	}

	public void removePiece(GamePieceAttributes attribs) {
		if (!(attribs instanceof SFBShipGamePieceAttributes))
			return;

		String squadronName = ((SFBShipGamePieceAttributes) attribs)
				.getSquadronName();

		// The lookup is by piece ID, so it finds the panel that holds the ship now, even when
		// attribs already names a different squadron.
		ShipSquadronPanel sp = getSquadronPanel(attribs.getID());
		if (sp != null) {
			sp.removeShip((SFBShipGamePieceAttributes) attribs);
			// The tab index found by title is reused for the squadrons list, which is correct only
			// while both stay in the same order.
			if (sp.getNumOfShips() == 0) {
				int index = getSquadronTab(sp.getSquadronName());
				if (index >= 0) {
					tabs.removeTabAt(index);
					squadrons.remove(index);
				}
			}
		}
	}

	public void renamePiece(String oldID, String newID) {
		for (int i = 0; i < squadrons.size(); i++)
			if (((ShipSquadronPanel) squadrons.get(i)).renameShipName(oldID,
					newID))
				return;
	}

	public void selectPiece(GamePieceAttributes attribs) {
		if (!(attribs instanceof SFBShipGamePieceAttributes))
			return;
		int i = getSquadronTab(((SFBShipGamePieceAttributes) attribs)
				.getSquadronName());
		if (i < 0)
			return;

		tabs.setSelectedIndex(i);
	}

	/**
	 * Returns true only when the piece was unknown and has now been added. Example: a ship moving
	 * from squadron "A" to "B" is found in A, the names differ, so it is removed from A and added
	 * to B, and the method returns false.
	 */
	public boolean updatePiece(GamePieceAttributes attribs) {
		if (!(attribs instanceof SFBShipGamePieceAttributes))
			return false;

		String squadronName = ((SFBShipGamePieceAttributes) attribs)
				.getSquadronName();

		ShipSquadronPanel sp = getSquadronPanel(attribs.getID());
		if (sp != null) {
			if (sp.getSquadronName().equals(squadronName)) {
				sp.updateShipAttributes((SFBShipGamePieceAttributes) attribs);
				sp.repaint();
			} else {
				removePiece(attribs);
				addPiece(attribs);
			}
			return false;
		} else {
			addPiece(attribs);
			return true;
		}
	}

	protected ShipSquadronPanel getSquadronPanel(String piecesID) {
		for (int i = 0; i < squadrons.size(); i++) {
			ShipSquadronPanel p = (ShipSquadronPanel) squadrons.get(i);
			if (p.isPartOfSquadron(piecesID))
				return p;
		}
		return null;
	}

	public void actionPerformed(ActionEvent e) {
		if (CHANGE_SQUADRON.equals(e.getActionCommand())) {
			ArrayList ships = new ArrayList();

			// build a list with all ships
			for (int i = 0; i < tabs.getTabCount(); i++) {
				// Indexes squadrons by tab index, which relies on the two lists being parallel.
				ShipSquadronPanel sp = (ShipSquadronPanel) squadrons.get(i);
				if (sp == null) // shouldn't happen
					return;
				ships.addAll(sp.getShipIds());
			}

			new ChangeShipSquadronDlg(Util
					.getFirstFrame(this), plugin.getGameController(), ships);
		}
	}
}
