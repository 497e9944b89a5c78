package gub.plugins.game.sfb_cadet;

import static org.junit.jupiter.api.Assertions.*;
import static gub.TestClient.onEdt;

import gub.TestClient;
import gub.GUB;
import gub.GameBoardController;
import gub.GameFrame;
import gub.gp.GamePiece;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.sfb.MultishipSSDPanel;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The cadet jobs, on a game opened offline from New Game's games file. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SFBCadetJobsTest {
	static GameBoardController gc;
	static SFBCadetPlugin plugin;
	static final List<String> dialogs = new java.util.concurrent.CopyOnWriteArrayList<>();

	static <T> List<T> find(Container c, Class<T> type) {
		List<T> l = new ArrayList<>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) l.add(type.cast(k));
			if (k instanceof Container) l.addAll(find((Container) k, type));
		}
		return l;
	}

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
		watcher = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
				// Types the damage into the freighter dialog and presses OK; answers Yes to the "Next
				// Impulse", "Start Turn" and "Submit EAF" questions as a user steps past them; closes
				// other modal dialogs, saying which.
				SwingUtilities.invokeLater(() -> {
					for (java.awt.Window w : java.awt.Window.getWindows())
						if (w instanceof javax.swing.JDialog && w.isShowing() && ((javax.swing.JDialog) w).isModal()) {
							System.err.println("closed modal " + ((javax.swing.JDialog) w).getTitle());
							Component c = ((javax.swing.JDialog) w).getContentPane().getComponent(0);
							if (w instanceof FreighterDamageDlg) {
								dialogs.add(w.getClass().getSimpleName());
								find(w, JTextField.class).get(0).setText("24");
								for (JButton b : find(w, JButton.class)) if ("OK".equals(b.getText())) b.doClick();
							} else if ("Next Impulse".equals(((javax.swing.JDialog) w).getTitle()) && c instanceof JOptionPane) {
								dialogs.add(((JTextArea) ((JOptionPane) c).getMessage()).getText().split(":")[0]);
								((JOptionPane) c).setValue(JOptionPane.YES_OPTION);
							} else if (List.of("Start Turn", "Submit EAF").contains(((javax.swing.JDialog) w).getTitle()) && c instanceof JOptionPane) {
								((JOptionPane) c).setValue(JOptionPane.YES_OPTION);
							} else if ("Speed".equals(((javax.swing.JDialog) w).getTitle()) && c instanceof JOptionPane) {
								((JOptionPane) c).setInputValue("20"); // more than the 16 impulses
								((JOptionPane) c).setValue(JOptionPane.OK_OPTION);
							} else {
								dialogs.add(((javax.swing.JDialog) w).getTitle());
								w.dispose();
							}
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

	/** Choose a scenario: its panel is laid out in the selection tab at once, with no other relayout. */
	@Test
	@Order(0)
	void choosingAScenarioShowsItsPanel() throws Exception {
		SFBCadetScenarioSelectionPanel panel = selectionPanel();
		assertNotNull(panel);
		onEdt(() -> { panel.scenariosBox.setSelectedItem("Cadet Convoy Raid"); return null; });
		assertTrue(onEdt(() -> panel.scenarioPanel instanceof SFBCadetScenarioPanel
				&& panel.scenarioPanel.isValid() && panel.scenarioPanel.getHeight() > 0));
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

	/** Damage a freighter: Apply Damage opens the freighter's own dialog; shields take the damage first, each internal then destroys a hull box, past five the weapons go too. */
	@Test
	@Order(2)
	void damageFreighter() throws Exception {
		SFBShipGamePiece ship = null;
		for (Object o : gc.getGamePieces(false))
			if ("Freighter Alpha".equals(((GamePiece) o).getLabel())) ship = (SFBShipGamePiece) o;
		assertNotNull(ship);
		onEdt(() -> {
			MultishipSSDPanel ssds = null; // the game's "My SSDs" panel
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w.isShowing() && find(w, MultishipSSDPanel.class).size() > 0) ssds = find(w, MultishipSSDPanel.class).get(0);
			JTabbedPane tabs = find(ssds, JTabbedPane.class).get(0);
			tabs.setSelectedIndex(tabs.indexOfTab("Freighter Alpha"));
			find(ssds, JComboBox.class).get(0).setSelectedItem("Apply Damage");
			for (JButton b : find(ssds, JButton.class)) if ("go_button".equals(b.getActionCommand())) b.doClick();
			return null;
		});
		assertTrue(dialogs.contains("FreighterDamageDlg"));
		SSD ssd = ship.getSSD();
		assertNull(ssd.findBoxByHit(29, true)); // 24 damage: the 12 shield boxes take 12
		assertNull(ssd.findBoxByHit(34, true)); // 12 internals, one hull box each
		assertNull(ssd.findBoxByHit(23, true)); // more than 5 destroyed: the weapons too
		assertEquals(1, ssd.findBoxByHit(20, true).length);
	}

	/** Play a turn: 16 impulses past the unmoved-units question; the damaged freighter slows; EAs are asked for only while the scenario uses them. */
	@Test
	@Order(3)
	void turnWithOptionalEnergyAllocation() throws Exception {
		SFBGameBoard board = (SFBGameBoard) gc.getGameBoard();
		for (int eas = 1; eas >= 0; eas--) {
			int turn = board.getCurrentTurnImpulse().getTurn(), presses = 0;
			dialogs.clear();
			while (board.getCurrentTurnImpulse().getTurn() == turn && presses < 40) {
				onEdt(() -> { plugin.nextImpulse(); return null; });
				presses++;
			}
			// the first turn starts with the first-impulse press; EAs are asked for on the first and the last impulse
			assertEquals(eas == 1 ? 17 : 16, presses);
			assertEquals(eas * 2, dialogs.stream().filter(q -> q.contains("not submitted EAFs")).count());
			assertTrue(dialogs.stream().anyMatch(q -> q.contains("have not moved")));
			plugin.setUsesEas(false);
		}
		for (Object o : gc.getGamePieces(false))
			if ("Freighter Alpha".equals(((GamePiece) o).getLabel()))
				assertEquals(3, ((gub.plugins.game.sfb.gp.SFBMovingGamePiece) o).getCurrentSpeed()); // 12 hull boxes lost: speed 3
	}

	/** Energy allocation: Start Turn fills the freighter's default form, and Submit EAF takes it without an EAF Error. */
	@Test
	@Order(4)
	void submitFreighterEnergyAllocation() throws Exception {
		dialogs.clear();
		onEdt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				for (gub.plugins.game.sfb.MultishipEafPanel eafs : find(w, gub.plugins.game.sfb.MultishipEafPanel.class))
					for (String step : new String[] { "Start Turn", "Submit EAF" })
						for (JButton b : find(eafs, JButton.class)) if (step.equals(b.getText())) b.doClick();
			return null;
		});
		assertFalse(dialogs.contains("EAF Error"), dialogs.toString());
		for (Object o : gc.getGamePieces(false))
			if ("Freighter Alpha".equals(((GamePiece) o).getLabel()))
				assertTrue(((SFBShipGamePiece) o).getEaf().getDuringTurn());
	}
	/** Set Speed (s): a speed above the number of impulses is refused with an error, and OK keeps the ships' speeds. */
	@Test
	@Order(5)
	void setSpeedAboveTheImpulses() throws Exception {
		dialogs.clear();
		List<Integer> before = new ArrayList<>();
		for (Object o : gc.getGamePieces(false))
			before.add(((gub.plugins.game.sfb.gp.SFBMovingGamePiece) o).getActualSpeed());
		onEdt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				for (gub.plugins.game.sfb.MultishipEafPanel eafs : find(w, gub.plugins.game.sfb.MultishipEafPanel.class))
					for (JButton b : find(eafs, JButton.class)) if ("Set Speed (s)".equals(b.getText())) b.doClick();
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof MultiSpeedTableDlg && w.isShowing()) {
					MultiSpeedTableDlg dlg = (MultiSpeedTableDlg) w;
					dlg.shipTable.selectAll();
					dlg.actionPerformed(new java.awt.event.ActionEvent(dlg, 0, "SET_SPEED"));
					dlg.actionPerformed(new java.awt.event.ActionEvent(dlg, 0, "OK"));
				}
			return null;
		});
		assertTrue(dialogs.contains("Invalid Speed"), dialogs.toString());
		List<Integer> after = new ArrayList<>();
		for (Object o : gc.getGamePieces(false))
			after.add(((gub.plugins.game.sfb.gp.SFBMovingGamePiece) o).getActualSpeed());
		assertEquals(before, after);
	}
}
