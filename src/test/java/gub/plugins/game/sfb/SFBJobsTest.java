package gub.plugins.game.sfb;

import static org.junit.jupiter.api.Assertions.*;

import gub.GUB;
import gub.GameBoardController;
import gub.GameFrame;
import gub.charts.Charts;
import gub.gp.GamePiece;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.sfb.expendable.DroneDefLibrary;
import gub.plugins.game.sfb.expendable.ExpendableType;
import gub.plugins.game.sfb.gp.SFBMiscGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShuttleGamePiece;
import gub.plugins.game.sfb.iaction.ImpulseAction;

import java.awt.Window;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The sfb jobs of issue 12, on a game opened offline from the program's own start-up and its
 * games file (data/sfbol).
 */
class SFBJobsTest {
	static GameBoardController gc;
	/** When set, the dialog watcher answers Yes/OK to option panes instead of closing them. */
	static volatile boolean answerYes;
	static SFBPlugin plugin;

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
			for (GamePluginDefinition def : GUB.getGamePluginDefinitionArray()) {
				if ("SFB".equals(def.getId())) return GUB.getGUB().getUI().startGame(def.createPlugin(), "SFBTest", true);
			}
			return null;
		});
		gc = (GameBoardController) frame.getGamePanel().getGameController();
		plugin = (SFBPlugin) gc.getGamePlugin();
		onEdt(() -> { gc.getGameBoard().setCurrentMode(GamePlugin.PLUGIN_PLAYER_MODE); return null; });
		Thread watcher = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
				// Closes modal dialogs (warnings, confirmations) that the jobs raise.
				SwingUtilities.invokeLater(() -> {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
							java.awt.Component c = ((JDialog) w).getContentPane().getComponentCount() > 0 ? ((JDialog) w).getContentPane().getComponent(0) : null;
							if (answerYes && c instanceof JOptionPane) ((JOptionPane) c).setValue(JOptionPane.YES_OPTION);
							else w.dispose();
						}
				});
			}
		});
		watcher.setDaemon(true);
		watcher.start();
	}

	@AfterEach
	void clearBoard() throws Exception {
		onEdt(() -> { gc.removeAllPieces(); return null; });
	}

	static <T> T onEdt(Callable<T> c) throws Exception {
		AtomicReference<T> r = new AtomicReference<>();
		AtomicReference<Exception> e = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> { try { r.set(c.call()); } catch (Exception x) { e.set(x); } });
		if (e.get() != null) throw e.get();
		return r.get();
	}

	static GamePiece add(String name, String label, int x) throws Exception {
		return onEdt(() -> {
			GamePiece p = plugin.getGamePieceDef(name).createGamePiece();
			p.setLabel(label);
			p.setBoardLocation(x, 5);
			gc.addPieceToBoard(p);
			return p;
		});
	}

	/** The plugin's rule data: expendable types, segment lists and impulse actions load from data/sfbol. */
	@Test
	void ruleDataLoaded() {
		assertEquals(ExpendableType.DRONE, ExpendableType.getType("Drone").getType());
		assertEquals(32, ExpendableType.getType("Drone").getSpeedType("Fast").getSpeed());
		assertFalse(ImpulseSegment.getImpulseSegmentLeafs(plugin.getActivityDecisionList()).isEmpty());
		assertEquals(1, ImpulseAction.getImpulseActions("6A4.02").size());
	}

	/** Add units: a ship from test.pieces comes with its definition's SSD and race. */
	@Test
	void addShip() throws Exception {
		SFBShipGamePiece ship = (SFBShipGamePiece) add("Klingon D7", "D7", 5);
		assertSame(ship, gc.getGamePiece(ship.getID()));
		assertNotNull(ship.getSSD());
		assertEquals("Klingon", ship.getAttributeObject().getAttribute("race"));
	}

	/** Impulse steps: the first Next Impulse only starts impulse 1, the next one moves on, Previous comes back. */
	@Test
	void impulseSteps() throws Exception {
		SFBGameBoard board = (SFBGameBoard) gc.getGameBoard();
		String start = onEdt(() -> board.getCurrentTurnImpulse().toUserString());
		onEdt(() -> { plugin.nextImpulse(); return null; });
		assertFalse(board.isFirstImpulse());
		assertEquals(start, onEdt(() -> board.getCurrentTurnImpulse().toUserString()));
		onEdt(() -> { plugin.nextImpulse(); return null; });
		assertNotEquals(start, onEdt(() -> board.getCurrentTurnImpulse().toUserString()));
		onEdt(() -> { plugin.previousImpulse(); return null; });
		assertEquals(start, onEdt(() -> board.getCurrentTurnImpulse().toUserString()));
	}

	/** Weapon and misc charts: the chart groups and charts the popup offers are loaded. */
	@Test
	void charts() {
		assertNotNull(Charts.getChart(SFBPlugin.WEAPONS_CHART, "Phaser-1"));
		assertNotNull(Charts.getChart(SFBPlugin.MISC_CHART, "Turn Mode"));
	}

	/** Drone libraries: the plugin's own library is found, read-only, with its definitions. */
	@Test
	void droneLibrary() throws Exception {
		DroneDefLibrary lib = plugin.loadDroneLibrary("Drone", true);
		assertEquals(3, lib.getNumOfDefinitions());
		assertEquals("Type-IV", ((gub.plugins.game.sfb.expendable.ExpendableTypeDef) lib.getPossibleTypeDefs().get(2)).getContainerType());
		assertFalse(plugin.isDroneLibraryEditable("Drone"));
	}

	/** Targets: point-of-turn markers are never offered as targets, other counters are. */
	@Test
	void targetsSkipTurnMarkers() throws Exception {
		SFBMiscGamePiece pot = (SFBMiscGamePiece) add("General Point of Turn", "POT", 6);
		assertEquals("Point of Turn", pot.getType());
		GamePiece ship = add("Federation FF", "FF", 7);
		assertTrue(plugin.getTargets(false).contains(ship));
		assertFalse(plugin.getTargets(false).contains(pot));
	}

	/** Squadrons: a speed typed for a squadron reaches every fighter in it, a blank row changes none. */
	@Test
	void squadronSpeed() throws Exception {
		SFBShuttleGamePiece a = (SFBShuttleGamePiece) add("General Admin Shuttle", "S1", 8);
		SFBShuttleGamePiece b = (SFBShuttleGamePiece) add("General Admin Shuttle", "S2", 9);
		SFBShuttleGamePiece c = (SFBShuttleGamePiece) add("General Admin Shuttle", "S3", 10);
		a.setSquadronName("Red");
		b.setSquadronName("Red");
		c.setSquadronName("Blue");
		int cSpeed = c.getActualSpeed();
		ChangeSquadronSpeedTableModel model = new ChangeSquadronSpeedTableModel(gc, Arrays.asList(a.getID(), b.getID(), c.getID()));
		assertEquals(2, model.getRowCount());
		model.setValueAt("12", 0, 1);
		model.submitChanges();
		assertEquals(12, a.getActualSpeed());
		assertEquals(12, b.getActualSpeed());
		assertEquals(cSpeed, c.getActualSpeed());
	}

	static int destroyed(SSD ssd) {
		int n = 0;
		for (SSD.Box b : ssd.getBoxes())
			for (int i = 0; i < b.getMaxNumOfBoxes(); i++) if (b.getState(i) == SSD.SSDBox_Destroyed) n++;
		return n;
	}

	/** Damage allocation through the ship DAC table destroys boxes; undo of the last hit restores one, undo all the rest. */
	@Test
	void damageAndUndo() throws Exception {
		SFBShipGamePiece ship = (SFBShipGamePiece) add("Federation CA", "CA", 5);
		SSD ssd = ship.getSSD();
		onEdt(() -> plugin.allocateDamage(new DACAllocator(plugin.getDACFilePath("ship_dac.table"), ssd, "CA"),
				ship.getAttributeObject(), 4, false));
		int hit = destroyed(ssd);
		assertTrue(hit > 0 && hit <= 4, "destroyed " + hit);
		onEdt(() -> { ship.undoDamage(1); return null; });
		assertEquals(hit - 1, destroyed(ssd));
		onEdt(() -> { ship.undoDamage(-1); return null; });
		assertEquals(0, destroyed(ssd));
	}

	/** SSD view, energy allocation, expendables and squadrons each open for a ship and a fighter. */
	@Test
	void shipPanelsOpen() throws Exception {
		SFBShipGamePiece ship = (SFBShipGamePiece) add("Klingon D7", "D7", 5);
		GamePiece fighter = add("General Admin Shuttle", "S1", 6);
		SFBGamePanel panel = (SFBGamePanel) plugin.getGamePanel();
		onEdt(() -> {
			panel.showSsd(ship.getAttributeObject());
			panel.showEaf(ship.getAttributeObject());
			panel.showExpendable(ship.getAttributeObject());
			panel.showSquadron(fighter.getAttributeObject());
			return null;
		});
		java.util.List<String> found = new java.util.ArrayList<>();
		onEdt(() -> { collect(panel.getTopLevelAncestor(), found); return null; });
		for (String cls : new String[] { "MultishipSSDPanel", "MultishipEafPanel", "MultishipExpendPanel", "MultiSquadronPanel" })
			assertTrue(found.contains(cls), cls + " in " + found);
	}

	static void collect(java.awt.Component c, java.util.List<String> names) {
		names.add(c.getClass().getSimpleName());
		if (c instanceof java.awt.Container)
			for (java.awt.Component k : ((java.awt.Container) c).getComponents()) collect(k, names);
		if (c instanceof Window)
			for (Window w : ((Window) c).getOwnedWindows()) collect(w, names);
	}

	/** Simultaneous fire: Cancel in the waiting dialog ends the open fire round and hides the dialog. */
	@Test
	void waitingDialogCancelsFireRound() throws Exception {
		onEdt(() -> {
			plugin.setKindOfOrders(SFBPlugin.FIRE_ORDERS);
			plugin.showWaitingDlg();
			return null;
		});
		assertTrue(onEdt(() -> plugin.waitDlg.isShowing()));
		onEdt(() -> { plugin.waitDlg.cancelBtn.doClick(); return null; });
		onEdt(() -> null);
		assertNull(onEdt(() -> plugin.getKindOfOrders()));
		assertFalse(onEdt(() -> plugin.waitDlg.isShowing()));
	}

	static <T> T find(java.awt.Component c, Class<T> cls) {
		if (cls.isInstance(c)) return cls.cast(c);
		if (c instanceof java.awt.Container)
			for (java.awt.Component k : ((java.awt.Container) c).getComponents()) {
				T t = find(k, cls);
				if (t != null) return t;
			}
		if (c instanceof Window)
			for (Window w : ((Window) c).getOwnedWindows()) {
				T t = find(w, cls);
				if (t != null) return t;
			}
		return null;
	}

	/** Energy allocation: Start Turn fills the engines from the SSD; Submit refuses too little movement energy for the plot. */
	@Test
	void energyAllocationAndSpeedPlot() throws Exception {
		SFBShipGamePiece ship = (SFBShipGamePiece) add("Klingon D7", "D7", 5);
		SFBShipGamePieceAttributes attr = (SFBShipGamePieceAttributes) ship.getAttributeObject();
		SFBGamePanel panel = (SFBGamePanel) plugin.getGamePanel();
		MultishipEafPanel eafPanel = onEdt(() -> { panel.showEaf(attr); return find(panel.getTopLevelAncestor(), MultishipEafPanel.class); });
		Eaf eaf = attr.getEaf();
		answerYes = true;
		try {
			onEdt(() -> { eafPanel.button.doClick(); return null; });
			assertEquals(1, eaf.getNumberOfTurns());
			assertEquals("15", eaf.getValue("LWarp"));
			assertTrue(eafPanel.submit.isEnabled());
			onEdt(() -> { attr.setSpeedPlot("1-32=10"); eaf.setValue("Movement", "4"); eafPanel.submit.doClick(); return null; });
			assertFalse(eaf.getDuringTurn());
			onEdt(() -> { eaf.setValue("Movement", "10"); eaf.setValue("ECM", "3"); eaf.setValue("ECCM", "1"); eafPanel.submit.doClick(); return null; });
			assertTrue(eaf.getDuringTurn());
			assertEquals("1-32=10", eaf.getValue("StartingSpeedPlot"));
			// EW: the submitted ECM/ECCM become the ship's EW status, revealed at start of turn.
			assertEquals("3/1", attr.getEWStatus());
		} finally {
			answerYes = false;
		}
	}
}
