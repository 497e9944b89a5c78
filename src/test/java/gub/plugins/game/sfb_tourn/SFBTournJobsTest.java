package gub.plugins.game.sfb_tourn;

import static org.junit.jupiter.api.Assertions.*;

import gub.GUB;
import gub.GameBoardController;
import gub.GameFrame;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.sfb.ActivityDecisionShortDlg;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The tournament jobs of issue 13, on a game opened offline from New Game's games file. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SFBTournJobsTest {
	static GameBoardController gc;
	static SFBTournPlugin plugin;

	static <T> T onEdt(Callable<T> c) throws Exception {
		AtomicReference<T> r = new AtomicReference<>();
		AtomicReference<Exception> e = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> { try { r.set(c.call()); } catch (Exception x) { e.set(x); } });
		if (e.get() != null) throw e.get();
		return r.get();
	}

	@BeforeAll
	static void openGame() throws Exception {
		GameFrame frame = onEdt(() -> {
			if (GUB.getGUB() == null) {
				GUB.initializeClient();
				gub.Util.loadDieRolls();
				GUB.setMode(GUB.MODE_OFFLINE);
				GUB.getGUB().getProperties().setProperty("username", GUB.getGUB().getUserName());
				GUB.getGUB().CreateUI();
			}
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
		Thread watcher = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
				// Closes modal dialogs (warnings, confirmations) that the jobs raise, and says which.
				SwingUtilities.invokeLater(() -> {
					for (java.awt.Window w : java.awt.Window.getWindows())
						if (w instanceof javax.swing.JDialog && w.isShowing() && ((javax.swing.JDialog) w).isModal()) {
							System.err.println("closed modal " + ((javax.swing.JDialog) w).getTitle());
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
}
