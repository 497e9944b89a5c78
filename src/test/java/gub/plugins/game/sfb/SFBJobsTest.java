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
	/** The messages of the option panes the watcher has answered or closed. */
	/** When set with answerYes, fills in a dialog before the watcher answers it. */
	static volatile java.util.function.Consumer<JDialog> dialogHook;
	static final java.util.List<Object> shown = new java.util.concurrent.CopyOnWriteArrayList<>();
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
							javax.swing.JList<?> list = answerYes ? find(w, javax.swing.JList.class) : null;
							if (c instanceof JOptionPane) shown.add(((JOptionPane) c).getMessage());
							if (answerYes && dialogHook != null) dialogHook.accept((JDialog) w);
							if (!w.isShowing()) continue;
							if (answerYes && c instanceof JOptionPane) ((JOptionPane) c).setValue(JOptionPane.YES_OPTION);
							else if (list != null) {
								// Picks every unit offered and presses OK.
								list.setSelectionInterval(0, list.getModel().getSize() - 1);
								((JDialog) w).getRootPane().getDefaultButton().doClick();
							} else w.dispose();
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
		java.util.List<T> all = findAll(c, cls);
		return all.isEmpty() ? null : all.get(0);
	}

	static <T> java.util.List<T> findAll(java.awt.Component c, Class<T> cls) {
		java.util.List<T> found = new java.util.ArrayList<>();
		if (cls.isInstance(c)) found.add(cls.cast(c));
		if (c instanceof java.awt.Container)
			for (java.awt.Component k : ((java.awt.Container) c).getComponents()) found.addAll(findAll(k, cls));
		if (c instanceof Window)
			for (Window w : ((Window) c).getOwnedWindows()) found.addAll(findAll(w, cls));
		return found;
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

	/** Tractor beams: a tractor links both units and moves them on their joint movement cost; release undoes both. */
	@Test
	void tractorAndRelease() throws Exception {
		SFBShipGamePiece ca = (SFBShipGamePiece) add("Federation CA", "CA", 5);
		SFBShipGamePiece ff = (SFBShipGamePiece) add("Federation FF", "FF", 6);
		answerYes = true;
		try {
			onEdt(() -> { plugin.tractor(null, ca); return null; });
			double joint = ca.getMovementCost() + ff.getMovementCost();
			assertEquals(1, plugin.getTractorList().size());
			assertEquals(joint, ca.getTotalMovementCost(), 0.001);
			assertEquals(joint, ff.getTotalMovementCost(), 0.001);
			onEdt(() -> { plugin.releaseTractor(null, ca); return null; });
			assertTrue(plugin.getTractorList().isEmpty());
			assertEquals(ca.getMovementCost(), ca.getTotalMovementCost(), 0.001);
			assertEquals(ff.getMovementCost(), ff.getTotalMovementCost(), 0.001);
		} finally {
			answerYes = false;
		}
	}

	/** Change-speed alarms: a plotted speed change sets an alarm for its impulse; a plot without changes removes it. */
	@Test
	void changeSpeedAlarm() throws Exception {
		SFBShipGamePiece ship = (SFBShipGamePiece) add("Klingon D7", "D7", 5);
		SFBShipGamePieceAttributes attr = (SFBShipGamePieceAttributes) ship.getAttributeObject();
		onEdt(() -> { attr.setSpeedPlot("1-8=10,9-32=15"); return null; });
		String key = attr.getSpeedPlotAlarms();
		assertTrue(key.endsWith(".9"), key);
		assertEquals(1, gc.getAlarmController().findAlarms(key).size());
		assertTrue(gc.getAlarmController().findAlarms(key).get(0) instanceof gub.plugins.game.sfb.alarm.ChangeSpeedAlarm);
		onEdt(() -> { attr.setSpeedPlot("1-32=10"); return null; });
		java.util.List<?> left = gc.getAlarmController().findAlarms(key);
		assertTrue(left == null || left.isEmpty());
	}

	/** Start-of-turn reveal: the hidden EW status is shown and each plotted unit takes its impulse-1 speed. */
	@Test
	void startOfTurnReveal() throws Exception {
		SFBShipGamePiece ship = (SFBShipGamePiece) add("Klingon D7", "D7", 5);
		SFBShipGamePieceAttributes attr = (SFBShipGamePieceAttributes) ship.getAttributeObject();
		onEdt(() -> { attr.setEWStatus("2/1"); attr.hideEWStatus(); attr.setSpeedPlot("1-32=12"); return null; });
		assertTrue(attr.isHiddenAttribute("ew_status"));
		onEdt(() -> { plugin.revealEW(); plugin.revealInitialSpeed(); return null; });
		assertFalse(attr.isHiddenAttribute("ew_status"));
		assertEquals(12, ship.getActualSpeed());
	}

	/** Snapshots: each snapshot writes a readable GIF named by turn and impulse, never over an earlier one. */
	@Test
	void snapshots(@org.junit.jupiter.api.io.TempDir java.io.File dir) throws Exception {
		SFBGameBoard board = (SFBGameBoard) gc.getGameBoard();
		board.snapshotFilename = new java.io.File(dir, "snap").getPath();
		onEdt(() -> { board.takeSnapshot(); board.takeSnapshot(); return null; });
		String[] names = dir.list();
		Arrays.sort(names);
		assertEquals(2, names.length, Arrays.toString(names));
		assertTrue(names[0].matches("snap_\\d+_\\d+\\.gif") && names[1].matches("snap_\\d+_\\d+_1\\.gif"), Arrays.toString(names));
		assertNotNull(javax.imageio.ImageIO.read(new java.io.File(dir, names[1])));
	}

	/** Fleet info: the dialog lists each seeking weapon with its target. */
	@Test
	void fleetInfo() throws Exception {
		GamePiece ff = add("Federation FF", "FF", 6);
		gub.plugins.game.sfb.gp.SFBSeekingWeaponGamePiece drone = (gub.plugins.game.sfb.gp.SFBSeekingWeaponGamePiece) add("General Drone", "DR1", 7);
		drone.setTargetId(ff.getID());
		SFBGameBoard board = (SFBGameBoard) gc.getGameBoard();
		javax.swing.table.TableModel m = onEdt(() -> {
			board.showFleetInfoDlg();
			board.updateFleetInfoDlg();
			for (javax.swing.JTable t : findAll(board.getFleetInfoDlg(), javax.swing.JTable.class))
				if (t.getModel() instanceof gub.plugins.game.sfb.ui.SeekingWeaponTargetTableModel) return t.getModel();
			return null;
		});
		assertEquals(1, m.getRowCount());
		assertEquals("DR1", m.getValueAt(0, 0));
		assertEquals("FF", m.getValueAt(0, 1));
	}

	/** Base rotation: a rate of 2 sets base-rotate alarms at impulses 12 and 28; rate 0 removes them. */
	@Test
	void baseRotationAlarms() throws Exception {
		SFBShipGamePiece base = (SFBShipGamePiece) add("Federation FF", "SB", 5);
		onEdt(() -> { base.setBaseRotationRate(2); return null; });
		String[] keys = ((SFBShipGamePieceAttributes) base.getAttributeObject()).getBaseRotationAlarms().split(",");
		assertEquals(2, keys.length);
		assertTrue(keys[0].endsWith(".12") && keys[1].endsWith(".28"), Arrays.toString(keys));
		assertTrue(gc.getAlarmController().findAlarms(keys[1]).get(0) instanceof gub.plugins.game.sfb.alarm.BaseRotateAlarm);
		onEdt(() -> { base.setBaseRotationRate(0); return null; });
		java.util.List<?> left = gc.getAlarmController().findAlarms(keys[0]);
		assertTrue(left == null || left.isEmpty());
	}

	/** Impulse alarms: an alarm set for the next impulse shows its message when the game reaches it, once. */
	@Test
	void impulseAlarm() throws Exception {
		SFBGameBoard board = (SFBGameBoard) gc.getGameBoard();
		boolean first = board.isFirstImpulse();
		String segment = board.getLastSegment();
		String start = onEdt(() -> board.getCurrentTurnImpulse().toUserString());
		onEdt(() -> { board.setFirstImpulse(false); return null; });
		gub.board.alarm.Alarm alarm = SFBPlugin.getImpulseAlarmDef().createAlarm();
		alarm.setKey("TestAlarm");
		alarm.setMessage("Launch drones");
		alarm.setCriteria(new gub.plugins.game.sfb.alarm.ImpulseAlarmCriteria(board.getNextImpulse()));
		shown.clear();
		try {
			onEdt(() -> {
				gc.getAlarmController().addAlarm(alarm);
				for (int i = 0; i < 3 && start.equals(board.getCurrentTurnImpulse().toUserString()); i++) plugin.nextImpulse();
				return null;
			});
			assertTrue(shown.contains("Alarm: Launch drones"), shown.toString());
			assertEquals(gub.board.alarm.Alarm.FIRED_NOREPEAT, alarm.getStatus());
		} finally {
			onEdt(() -> {
				gc.getAlarmController().deleteAlarm(alarm);
				plugin.previousImpulse();
				board.setFirstImpulse(first);
				board.setLastSegment(segment);
				return null;
			});
		}
		assertEquals(start, onEdt(() -> board.getCurrentTurnImpulse().toUserString()));
	}

	/** Speed changes: Change Speed in the unit's menu sets the speed typed in its dialog. */
	@Test
	void changeSpeedFromMenu() throws Exception {
		SFBShipGamePiece ship = (SFBShipGamePiece) add("Federation CA", "CA", 5);
		answerYes = true;
		dialogHook = d -> find(d, javax.swing.JTextField.class).setText("15");
		try {
			onEdt(() -> { clickMenu(ship, "Change Speed..."); return null; });
			assertEquals(15, ship.getActualSpeed());
		} finally {
			answerYes = false;
			dialogHook = null;
		}
	}

	/** Fleet view: the SSD window's Fleet View shows one SSD per ship open in it. */
	@Test
	void fleetView() throws Exception {
		SFBShipGamePiece d7 = (SFBShipGamePiece) add("Klingon D7", "D7", 5);
		SFBShipGamePiece ca = (SFBShipGamePiece) add("Federation CA", "CA", 6);
		SFBGamePanel panel = (SFBGamePanel) plugin.getGamePanel();
		AtomicReference<Integer> ships = new AtomicReference<>();
		answerYes = true;
		dialogHook = d -> {
			if (d instanceof gub.plugins.game.sfb.ui.DlgFleetView) ships.set(((java.awt.Container) ((javax.swing.JScrollPane)
					com.cim.dlgedit.loader.DialogResource.getComponentByName(d.getContentPane(), "scrollPane")).getViewport().getView()).getComponentCount());
		};
		try {
			onEdt(() -> {
				panel.showSsd(d7.getAttributeObject());
				panel.showSsd(ca.getAttributeObject());
				MultishipSSDPanel ssdPanel = find(panel.getTopLevelAncestor(), MultishipSSDPanel.class);
				for (javax.swing.JButton b : findAll(ssdPanel, javax.swing.JButton.class))
					if ("Fleet View".equals(b.getText())) b.doClick();
				return null;
			});
			assertEquals(2, ships.get());
		} finally {
			answerYes = false;
			dialogHook = null;
		}
	}

	static void clickMenu(GamePiece gp, String text) {
		for (java.awt.Component item : gp.getPopupMenu().getComponents())
			if (item instanceof javax.swing.JMenuItem && text.equals(((javax.swing.JMenuItem) item).getText()))
				((javax.swing.JMenuItem) item).doClick();
	}

	/** Attach pods: the units moved to the attached list in Attach Pod/Pallet become the ship's attachments. */
	@Test
	void attachPod() throws Exception {
		SFBShipGamePiece ship = (SFBShipGamePiece) add("Federation CA", "CA", 5);
		GamePiece pod = add("Federation FF", "POD", 6);
		answerYes = true;
		dialogHook = d -> {
			if (!(d instanceof gub.plugins.game.sfb.gp.AttachToDlg)) return;
			javax.swing.JList<?> avail = find(d, javax.swing.JList.class);
			avail.setSelectionInterval(0, avail.getModel().getSize() - 1);
			for (javax.swing.JButton b : findAll(d, javax.swing.JButton.class)) if ("Add >>".equals(b.getText())) b.doClick();
		};
		try {
			onEdt(() -> { clickMenu(ship, "Attach Pod/Pallet..."); return null; });
			assertEquals(1, ship.getAttached().size());
			assertEquals(pod.getID(), ((gub.gp.GamePieceSelectInfo) ship.getAttached().get(0)).getId());
		} finally {
			answerYes = false;
			dialogHook = null;
		}
	}

	/** Guards: Assign Guards in the SSD window, then Commit, stores the boxes selected meanwhile as the guard assignment. */
	@Test
	void assignGuards() throws Exception {
		SFBShipGamePiece ship = (SFBShipGamePiece) add("Klingon D7", "D7", 5);
		SFBShipGamePieceAttributes attr = (SFBShipGamePieceAttributes) ship.getAttributeObject();
		SSD ssd = ship.getSSD();
		SFBGamePanel panel = (SFBGamePanel) plugin.getGamePanel();
		String selected = onEdt(() -> {
			panel.showSsd(attr);
			MultishipSSDPanel ssdPanel = find(panel.getTopLevelAncestor(), MultishipSSDPanel.class);
			ssdPanel.selectPiece(attr);
			ssdPanel.actionList.setSelectedItem("Assign Guards");
			ssdPanel.goButton.doClick();
			ssd.addSelectedBoxList(ssd.getBoxes()[1]);
			String s = ssd.getSelectedBoxString().toString();
			ssdPanel.actionList.setSelectedItem("Commit Guard Assignment");
			ssdPanel.goButton.doClick();
			return s;
		});
		assertFalse(selected.isEmpty());
		assertEquals(selected, attr.getGuardAssignments().toString());
	}

	static void click(java.awt.Container c, String text) {
		for (javax.swing.JButton b : findAll(c, javax.swing.JButton.class)) if (text.equals(b.getText())) { b.doClick(); return; }
	}

	/** Add multiple units: Add Multiple in the unit selector adds the typed number of units, numbered from the typed start. */
	@Test
	void addMultipleUnits() throws Exception {
		answerYes = true;
		dialogHook = d -> {
			if (d instanceof gub.plugins.game.fc.AddMultipleInputDlg) {
				java.util.List<javax.swing.JTextField> f = findAll(d, javax.swing.JTextField.class);
				f.get(0).setText("K");
				f.get(1).setText("3");
				f.get(2).setText("2");
			}
			click(d, "OK");
		};
		try {
			onEdt(() -> {
				plugin.selectPiece(null);
				SFBGamePieceSelectorDlg d = (SFBGamePieceSelectorDlg) plugin.getSelectorDlg();
				d.tabs.setSelectedIndex(0);
				javax.swing.JList<?> l = find(d, javax.swing.JList.class);
				for (int i = 0; i < l.getModel().getSize(); i++) if (String.valueOf(l.getModel().getElementAt(i)).contains("D7")) l.setSelectedIndex(i);
				click(d, "Add Multiple");
				d.setVisible(false);
				return null;
			});
			java.util.List<String> labels = new java.util.ArrayList<>();
			for (Object p : gc.getGamePieces(true)) labels.add(((GamePiece) p).getLabel());
			java.util.Collections.sort(labels);
			assertEquals(Arrays.asList("K3", "K4"), labels);
		} finally {
			answerYes = false;
			dialogHook = null;
		}
	}
}
