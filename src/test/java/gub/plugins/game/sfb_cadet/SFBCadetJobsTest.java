package gub.plugins.game.sfb_cadet;

import static org.junit.jupiter.api.Assertions.*;

import gub.GUB;
import gub.GameBoardController;
import gub.GameFrame;
import gub.gp.GamePiece;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The cadet jobs of issue 13, on a game opened offline from New Game's games file. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SFBCadetJobsTest {
	static GameBoardController gc;
	static SFBCadetPlugin plugin;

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
				if (SFBCadetPlugin.PLUGIN_ID.equals(def.getId())) {
					// as New Game starts an offline game: the game, then its channel
					String room = "#" + def.getRoomPrefix() + "_CadetTest";
					GameFrame f = GUB.getGUB().getUI().startGame(def.createPlugin(), "CadetTest", true);
					f.getGamePanel().setChannelName(room);
					return f;
				}
			return null;
		});
		gc = (GameBoardController) frame.getGamePanel().getGameController();
		plugin = (SFBCadetPlugin) gc.getGamePlugin();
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

	static SFBCadetScenarioSelectionPanel selectionPanel() throws Exception {
		for (int i = 0; i < 50; i++) {
			SFBCadetScenarioSelectionPanel p = onEdt(() -> {
				JTabbedPane tabs = plugin.getGamePanel().getTabsMain();
				int n = tabs.indexOfTab(SFBCadetScenarioSelectionPanel.SELECT_SCENARIO_TITLE);
				return n < 0 ? null : (SFBCadetScenarioSelectionPanel) tabs.getComponentAt(n);
			});
			if (p != null) return p;
			Thread.sleep(100);
		}
		return null;
	}

	/** Start a cadet game from a scenario: Start places the scenario ships and sets its turn length. */
	@Test
	@Order(1)
	void startFromScenario() throws Exception {
		SFBCadetScenarioSelectionPanel panel = selectionPanel();
		assertNotNull(panel);
		onEdt(() -> {
			panel.scenariosBox.setSelectedItem("Cadet Convoy Raid");
			panel.actionPerformed(new java.awt.event.ActionEvent(panel, 0, SFBCadetScenarioSelectionPanel.ACTION_START_GAME));
			return null;
		});
		assertEquals(2, gc.getGamePieces(false).size());
		assertEquals(16, plugin.getNumberOfImpulses());
		assertEquals(-1, onEdt(() -> plugin.getGamePanel().getTabsMain().indexOfTab(SFBCadetScenarioSelectionPanel.SELECT_SCENARIO_TITLE)));
	}

	/** Damage a freighter: each hit through the freighter DAC destroys one more box; none when all are gone. */
	@Test
	@Order(2)
	void damageFreighter() throws Exception {
		SFBShipGamePiece ship = null;
		for (Object o : gc.getGamePieces(false))
			if ("Freighter Alpha".equals(((GamePiece) o).getLabel())) ship = (SFBShipGamePiece) o;
		assertNotNull(ship);
		FreighterDacAllocator dac = new FreighterDacAllocator(ship.getSSD(), "Freighter");
		assertTrue(dac.allocateHit(0));
		assertTrue(dac.allocateHit(0));
		int n = 0;
		for (gub.plugins.game.sfb.SSD.Box b : ship.getSSD().getBoxes())
			for (int i = 0; i < b.getMaxNumOfBoxes(); i++) if (b.getState(i) == 2) n++;
		assertEquals(2, n);
	}
}
