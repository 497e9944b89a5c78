package gub.plugins.game.sfb_tourn;

import static org.junit.jupiter.api.Assertions.*;
import static gub.TestClient.onEdt;

import gub.TestClient;
import gub.GUB;
import gub.GameBoardController;
import gub.GameFrame;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.sfb.ActivityDecisionShortDlg;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The tournament jobs, on a game opened offline from New Game's games file. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SFBTournJobsTest {
	static GameBoardController gc;
	static SFBTournPlugin plugin;
	static final java.util.List<String> questions = new java.util.concurrent.CopyOnWriteArrayList<>();

	static Thread watcher;

	@AfterAll
	static void stopWatcher() {
		watcher.interrupt();
	}

	@BeforeAll
	static void openGame() throws Exception {
		GameFrame frame = onEdt(() -> {
			TestClient.startOffline();
			for (GamePluginDefinition def : GUB.getGamePluginDefinitionArray())
				if (SFBTournPlugin.PLUGIN_ID.equals(def.getId())) {
					// as New Game starts an offline game: the game, then its channel
					String room = "#" + def.getRoomPrefix() + "_TournTest";
					GameFrame f = GUB.getGUB().getUI().startGame(def.createPlugin(), "TournTest", true);
					f.getGamePanel().setChannelName(room);
					return f;
				}
			return null;
		});
		gc = (GameBoardController) frame.getGamePanel().getGameController();
		plugin = (SFBTournPlugin) gc.getGamePlugin();
		watcher = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
				// Answers Yes to the "Next Impulse" question as a user steps past it; closes other
				// modal dialogs (warnings, confirmations) that the jobs raise, and says which.
				SwingUtilities.invokeLater(() -> {
					for (java.awt.Window w : java.awt.Window.getWindows())
						if (w instanceof javax.swing.JDialog && w.isShowing() && ((javax.swing.JDialog) w).isModal()) {
							System.err.println("closed modal " + ((javax.swing.JDialog) w).getTitle());
							Component c = ((javax.swing.JDialog) w).getContentPane().getComponent(0);
							if ("Next Impulse".equals(((javax.swing.JDialog) w).getTitle()) && c instanceof JOptionPane) {
								questions.add(((javax.swing.JTextArea) ((JOptionPane) c).getMessage()).getText().split(":")[0]);
								((JOptionPane) c).setValue(JOptionPane.YES_OPTION);
							} else
								w.dispose();
						}
				});
			}
		});
		watcher.setDaemon(true);
		watcher.start();
	}

	static SFBTournShipSelectionPanel selectionPanel() throws Exception {
		for (int i = 0; i < 50; i++) {
			SFBTournShipSelectionPanel p = onEdt(() -> {
				JTabbedPane tabs = plugin.getGamePanel().getTabsMain();
				int n = tabs.indexOfTab(SFBTournShipSelectionPanel.SELECT_SHIP_TITLE);
				return n < 0 ? null : (SFBTournShipSelectionPanel) tabs.getComponentAt(n);
			});
			if (p != null) return p;
			Thread.sleep(100);
		}
		return null;
	}

	/** Start a tournament game: the board is the tournament board and the Select Ship tab opens, the only one enabled. */
	@Test
	@Order(1)
	void startGameShowsShipSelection() throws Exception {
		assertTrue(gc.getGameBoard() instanceof SFBTournGameBoard);
		assertNotNull(selectionPanel());
		JTabbedPane tabs = onEdt(() -> plugin.getGamePanel().getTabsMain());
		assertTrue(tabs.getTabCount() > 1);
		assertFalse(tabs.isEnabledAt(0));
	}

	/** Select a ship: Start Game places the named ship at its start hex, closes the tab and filters the piece list. */
	@Test
	@Order(2)
	void selectShipPlacesItOnTheBoard() throws Exception {
		SFBTournShipSelectionPanel panel = selectionPanel();
		onEdt(() -> {
			panel.shipSelection.setSelectedItem("Klingon TD7");
			panel.name.setText(" Kahless ");
			panel.position.setSelectedIndex(1);
			for (Component c : ((Container) panel.getComponent(0)).getComponents())
				for (Component b : ((Container) c).getComponents())
					if (b instanceof JButton && "Start Game".equals(((JButton) b).getText())) ((JButton) b).doClick();
			return null;
		});
		SFBShipGamePiece ship = (SFBShipGamePiece) onEdt(() -> gc.getGameBoard().getCurrentGamePiece());
		assertNotNull(ship);
		assertEquals("Kahless", ship.getLabel());
		assertSame(ship, gc.getGamePiece(ship.getID()));
		assertEquals(0, ship.getFacing());
		assertEquals("0", gc.getGameBoard().getProperty("SFB.LaunchSeekingWeapon.includeLauncher"));
		assertEquals(-1, onEdt(() -> plugin.getGamePanel().getTabsMain().indexOfTab(SFBTournShipSelectionPanel.SELECT_SHIP_TITLE)));
		assertEquals(ship.getRelatedCounterPrefix(), gc.getGameBoard().getProperty("SFB:filterPieceList"));
	}

	/** Play impulses: the Activity call opens the short dialog over the abbreviated decision list; No Activity closes it. */
	@Test
	@Order(3)
	void impulsesWithShortActivityDecision() throws Exception {
		SFBGameBoard board = (SFBGameBoard) gc.getGameBoard();
		onEdt(() -> { board.setCurrentMode(GamePlugin.PLUGIN_PLAYER_MODE); plugin.activityDecision(true); return null; });
		ActivityDecisionShortDlg dlg = onEdt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof ActivityDecisionShortDlg && w.isShowing()) return (ActivityDecisionShortDlg) w;
			return null;
		});
		assertNotNull(dlg);
		assertEquals(SFBTournPlugin.TOURNAMENT_ACT_DECISION_ABBREV_LIST, plugin.getActivityDecisionList());
		onEdt(() -> { dlg.actionPerformed(new java.awt.event.ActionEvent(dlg, 0, ActivityDecisionShortDlg.ACTION_NO_ACTIVITY)); return null; });
		assertFalse(onEdt(() -> dlg.isShowing()));
	}

	/** Select a ship with option mounts: the picks rebuild its mounts, a mount tied to a two-mount pick is lost, the rack is loaded after. */
	@Test
	@Order(4)
	void selectShipWithOptionMounts() throws Exception {
		SFBShipGamePiece ship = onEdt(() -> {
			SFBTournShipSelectionPanel panel = new SFBTournShipSelectionPanel(plugin);
			panel.shipSelection.setSelectedItem("Orion TBR");
			panel.name.setText("Corsair");
			java.util.Map<String, JComboBox> boxes = new java.util.HashMap<>();
			for (Component c : panel.option.getComponents())
				boxes.put(((JLabel) ((Container) c).getComponent(0)).getText(), (JComboBox) ((Container) c).getComponent(1));
			assertEquals(3, boxes.size());
			select(boxes.get("Option Mount A : "), "Photon Torpedo");
			select(boxes.get("Option Mount C : "), "ADD");
			panel.actionPerformed(new java.awt.event.ActionEvent(panel, 0, SFBTournShipSelectionPanel.ACTION_START_GAME));
			return (SFBShipGamePiece) gc.getGameBoard().getCurrentGamePiece();
		});
		assertEquals("Corsair", ship.getLabel());
		assertEquals("PA", ship.getOptionMounts());
		SSD ssd = ship.getSSD();
		assertEquals(25, ssd.findBoxByDesignation(-1, "A")[0].getKind());
		assertEquals(2, ssd.findBoxByDesignation(-1, "B")[0].getState(0));
		assertEquals(38, ssd.findBoxByDesignation(-1, "C")[0].getKind());
		assertEquals(1, ship.getDroneRacks().size());
		assertTrue(((gub.plugins.game.sfb.expendable.ExpendableBox) ship.getDroneRacks().get(0)).getNumOfExpendables() > 0);
	}

	static void select(JComboBox box, String label) {
		for (int i = 0; i < box.getItemCount(); i++)
			if (box.getItemAt(i).toString().startsWith(label)) box.setSelectedIndex(i);
	}

	/** Play a whole turn: Next Impulse steps past the unmoved-units question through all 32 impulses to the next turn. */
	@Test
	@Order(5)
	void wholeTurnOfImpulses() throws Exception {
		SFBGameBoard board = (SFBGameBoard) gc.getGameBoard();
		SFBShipGamePiece ship = (SFBShipGamePiece) onEdt(() -> board.getCurrentGamePiece());
		onEdt(() -> { ship.setCurrentSpeed(8); return null; });
		int turn = board.getCurrentTurnImpulse().getTurn();
		questions.clear();
		int presses = 0;
		while (board.getCurrentTurnImpulse().getTurn() == turn && presses < 40) {
			onEdt(() -> { plugin.nextImpulse(); return null; });
			presses++;
		}
		assertEquals(turn + 1, board.getCurrentTurnImpulse().getTurn());
		assertEquals(0, board.getCurrentTurnImpulse().getImpulse());
		assertEquals(33, presses);
		// speed 8 moves on impulses 4, 8, ... 32; EAs are asked for on the first and the last impulse
		assertEquals(8, questions.stream().filter(q -> q.contains("have not moved")).count());
		assertEquals(2, questions.stream().filter(q -> q.contains("not submitted EAFs")).count());
	}
	/** Select a ship with a mount left on the blank entry: Start Game places it, the blank mount is lost and adds nothing to the option string. */
	@Test
	@Order(6)
	void selectShipWithBlankOptionMount() throws Exception {
		SFBShipGamePiece ship = onEdt(() -> {
			SFBTournShipSelectionPanel panel = new SFBTournShipSelectionPanel(plugin);
			panel.shipSelection.setSelectedItem("Orion TBR");
			panel.name.setText("Rover");
			java.util.Map<String, JComboBox> boxes = new java.util.HashMap<>();
			for (Component c : panel.option.getComponents())
				boxes.put(((JLabel) ((Container) c).getComponent(0)).getText(), (JComboBox) ((Container) c).getComponent(1));
			select(boxes.get("Option Mount A : "), "Photon Torpedo");
			JComboBox c = boxes.get("Option Mount C : ");
			c.setSelectedIndex(c.getItemCount() - 1);
			panel.actionPerformed(new java.awt.event.ActionEvent(panel, 0, SFBTournShipSelectionPanel.ACTION_START_GAME));
			return (SFBShipGamePiece) gc.getGameBoard().getCurrentGamePiece();
		});
		assertEquals("Rover", ship.getLabel());
		assertEquals("P", ship.getOptionMounts());
		assertEquals(2, ship.getSSD().findBoxByDesignation(-1, "C")[0].getState(0));
	}
	/** Select a ship leaving its option mounts on their first, empty entries: nothing is added to the option string. */
	@Test
	@Order(7)
	void selectShipWithEmptyOptionMounts() throws Exception {
		SFBShipGamePiece ship = onEdt(() -> {
			SFBTournShipSelectionPanel panel = new SFBTournShipSelectionPanel(plugin);
			panel.shipSelection.setSelectedItem("Orion TBR");
			panel.name.setText("Drifter");
			panel.actionPerformed(new java.awt.event.ActionEvent(panel, 0, SFBTournShipSelectionPanel.ACTION_START_GAME));
			return (SFBShipGamePiece) gc.getGameBoard().getCurrentGamePiece();
		});
		assertEquals("Drifter", ship.getLabel());
		assertEquals("", ship.getOptionMounts());
	}
}
