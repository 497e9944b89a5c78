/*
 * Groups shuttle pieces into tabs, one tab per squadron, with a FighterSquadronPanel in each tab
 * wrapped in a scroll pane. The squadrons list runs parallel to the tabs by index. Adding,
 * removing and updating work as for ships: squadrons are found by tab title, fighters are found by
 * piece ID, and a squadron is removed when its last fighter leaves. For own pieces, a combo box of
 * four actions and a Go button gather every fighter ID across squadrons and open the matching
 * dialog. The hot key from setupHotKey sends ACTION_CLOSE, which shows the game board.
 */
package gub.plugins.game.sfb;

import gub.GUBUI;
import gub.Util;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.sfb.gp.SFBShuttleGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

public class MultiSquadronPanel extends JPanel implements MultiPiecePanel,
		ActionListener {
	/**
	 * These strings are both the combo box labels and the values actionPerformed compares against,
	 * so changing one changes both.
	 */
	static final String CHANGE_SQUADRON = "Change Squadron/Damage";
	static final String CHANGE_SPEED = "Change Speed";
	static final String CHANGE_EW = "Change EW";
	static final String CHANGE_LOANED_EW = "Change Loaned EW";
	static final String GO_BUTTON = "GO_BUTTON";
	static final String[] actions = { CHANGE_SQUADRON, CHANGE_SPEED, CHANGE_EW,
			CHANGE_LOANED_EW };

	SFBPlugin plugin;
	JTabbedPane tabs;
	ArrayList squadrons = new ArrayList();;
	/**
	 * Created only for own pieces, together with the Go button, which is the only source of
	 * GO_BUTTON.
	 */
	JComboBox actionList;
	boolean ownShips;

	public MultiSquadronPanel(SFBPlugin p, boolean _ownShips) {
		plugin = p;
		ownShips = _ownShips;
		tabs = new JTabbedPane();

		setLayout(new BorderLayout());

		if (ownShips) {
			JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
			JButton g = new JButton("Go!!");
			actionList = new JComboBox(actions);
			g.setMnemonic('G');
			g.setActionCommand(GO_BUTTON);
			g.addActionListener(this);
			g.setMargin(new Insets(1, 1, 1, 1));

			p1.add(actionList);
			p1.add(g);
			JPanel p2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
			p2.add(p1);

			add(p2, BorderLayout.NORTH);
		}

		add(tabs, BorderLayout.CENTER);
	}

	/**
	 * The modifier is the hot-key mask plus 1; bit 0 is InputEvent.SHIFT_MASK, so this adds Shift
	 * when the mask lacks that bit. The stroke fires on key release while the window has focus and
	 * sends ACTION_CLOSE to this panel.
	 */
	public void setupHotKey(String buttonName) {
		// hot key
		registerKeyboardAction(this, "ACTION_CLOSE", KeyStroke
				.getKeyStroke(KeyEvent.VK_F, GUBUI.getHotKeyMask() + 1, true),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	public void addPiece(GamePieceAttributes attribs) {
		if (!(attribs instanceof SFBShuttleGamePieceAttributes))
			return;
		int i = getSquadronTab(((SFBShuttleGamePieceAttributes) attribs)
				.getSquadronName());
		if (i < 0)
			addSquadron(attribs);
		else
			((FighterSquadronPanel) squadrons.get(i))
					.addFighter((SFBShuttleGamePieceAttributes) attribs);
	}

	protected void addSquadron(GamePieceAttributes attribs) {
		if (!(attribs instanceof SFBShuttleGamePieceAttributes))
			return;

		String squadronName = ((SFBShuttleGamePieceAttributes) attribs)
				.getSquadronName();

		FighterSquadronPanel p = new FighterSquadronPanel(squadronName,
				ownShips);
		JScrollPane sp = new JScrollPane(p);
		// Unlike the ship panel, the tab holds the scroll pane, so tabs.getComponentAt returns the
		// JScrollPane; the FighterSquadronPanel must come from squadrons.
		tabs.addTab(squadronName, sp);
		p.addFighter((SFBShuttleGamePieceAttributes) attribs);
		squadrons.add(p);
	}

	protected int getSquadronTab(String squadronName) {
		for (int i = 0; i < tabs.getTabCount(); i++)
			if (squadronName.equals(tabs.getTitleAt(i)))
				return i;

		return -1;
	}

	/**
	 * Counts squadrons, not fighters.
	 */
	public int getNumOfPieces() {
		return tabs.getTabCount();
	}

	public void removePiece(GamePieceAttributes attribs) {
		if (!(attribs instanceof SFBShuttleGamePieceAttributes))
			return;

		String squadronName = ((SFBShuttleGamePieceAttributes) attribs)
				.getSquadronName();
		// The lookup is by piece ID, so it finds the fighter's current squadron even if attribs
		// names a new one.
		FighterSquadronPanel sp = getSquadronPanel(attribs.getID());
		if (sp != null) {
			sp.removeFighter((SFBShuttleGamePieceAttributes) attribs);
			if (sp.getNumOfFighters() == 0) {
				int index = getSquadronTab(sp.getSquadronName());
				if (index >= 0) {
					// The tab and the list entry are removed at the same index to keep them
					// parallel.
					tabs.removeTabAt(index);
					squadrons.remove(index);
				}
			}
		}
	}

	public void renamePiece(String oldID, String newID) {
		for (int i = 0; i < squadrons.size(); i++)
			if (((FighterSquadronPanel) squadrons.get(i)).renameFighterName(
					oldID, newID))
				return;
	}

	public void selectPiece(GamePieceAttributes attribs) {
		if (!(attribs instanceof SFBShuttleGamePieceAttributes))
			return;
		int i = getSquadronTab(((SFBShuttleGamePieceAttributes) attribs)
				.getSquadronName());
		if (i < 0)
			return;

		tabs.setSelectedIndex(i);
	}

	/**
	 * Returns true only for a fighter that was not yet shown. A squadron change is a remove and
	 * then an add, and returns false.
	 */
	public boolean updatePiece(GamePieceAttributes attribs) {
		if (!(attribs instanceof SFBShuttleGamePieceAttributes))
			return false;

		String squadronName = ((SFBShuttleGamePieceAttributes) attribs)
				.getSquadronName();
		FighterSquadronPanel sp = getSquadronPanel(attribs.getID());
		if (sp != null) {
			if (sp.getSquadronName().equals(squadronName)) {
				sp.updateFighterAttributes((SFBShuttleGamePieceAttributes) attribs);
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

	protected FighterSquadronPanel getSquadronPanel(String piecesID) {
		for (int i = 0; i < squadrons.size(); i++) {
			FighterSquadronPanel p = (FighterSquadronPanel) squadrons.get(i);
			if (p.isPartOfSquadron(piecesID))
				return p;
		}
		return null;
	}

	public void actionPerformed(ActionEvent e) {
		// ACTION_CLOSE comes only from the hot key, and it brings the game board forward.
		if (e.getActionCommand().equals("ACTION_CLOSE"))
			plugin.getGameBoard().showBoard();
		else if (GO_BUTTON.equals(e.getActionCommand())) {
			ArrayList ships = new ArrayList();

			// build a list with all ships
			for (int i = 0; i < tabs.getTabCount(); i++) {
				FighterSquadronPanel sp = (FighterSquadronPanel) squadrons
						.get(i);
				if (sp == null) // shouldn't happen
					return;
				ships.addAll(sp.getFighterIds());
			}

			// The combo box holds only the four action strings, so exactly one branch runs. Modes
			// 0, 1 and 2 of ChangeSquadronInfoDlg match speed, EW and loaned EW.
			if (actionList.getSelectedItem().equals(CHANGE_SQUADRON))
				new ChangeFighterSquadronDlg(Util.getFirstFrame(this), plugin
						.getGameController(), ships);
			else if (actionList.getSelectedItem().equals(CHANGE_SPEED))
				new ChangeSquadronInfoDlg(Util.getFirstFrame(this), plugin
						.getGameController(), ships, ChangeSquadronInfoDlg.SPEED);
			else if (actionList.getSelectedItem().equals(CHANGE_EW))
				new ChangeSquadronInfoDlg(Util.getFirstFrame(this), plugin
						.getGameController(), ships, ChangeSquadronInfoDlg.EW);
			else if (actionList.getSelectedItem().equals(CHANGE_LOANED_EW))
				new ChangeSquadronInfoDlg(Util.getFirstFrame(this), plugin
						.getGameController(), ships, ChangeSquadronInfoDlg.LOANED_EW);
		}
	}
}
// panel containing panels for each of the squadrons
