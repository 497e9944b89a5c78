package gub.plugins.game.sfb;

import static org.junit.jupiter.api.Assertions.*;
import static gub.TestClient.onEdt;

import gub.TestClient;
import gub.GUB;
import gub.GameBoardController;
import gub.GameFrame;
import gub.charts.Charts;
import gub.gp.GamePiece;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.sfb.expendable.DroneDefLibrary;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableType;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;
import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;
import gub.plugins.game.sfb.gp.MultiShipTargetSelectionTableModel;
import gub.plugins.game.sfb.gp.SFBMiscGamePiece;
import gub.plugins.game.sfb.gp.SFBSeekingWeaponGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShuttleGamePiece;
import gub.plugins.game.sfb.gp.ScatterPackTableModel;
import gub.plugins.game.sfb.gp.ShuttleLaunchTableModel;
import gub.plugins.game.sfb.gp.TargetSelectionTableModel;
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
 * The sfb jobs, on a game opened offline from the program's own start-up and its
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
			TestClient.startOffline();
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

	/** Auto-select Forward/Aft Hull First: a forward hull hit lands on the forward hull box when on; when off the player is asked (the closed dialog leaves both hulls). */
	@Test
	void autoHullSelection() throws Exception {
		boolean was = SFBPlugin.isAutoHullSelection();
		try {
			for (boolean auto : new boolean[] { true, false }) {
				SSD ssd = new SSD(new byte[0]);
				for (String line : new String[] { "10,10,13, ,0", "10,50,11, ,0" }) {
					SSD.Box b = ssd.createBox();
					b.processLine(line);
					ssd.addBaseBox(b);
				}
				SFBPlugin.setAutoHullSelection(auto);
				// roll 6: right warp and any weapon find no box, the forward hull cell takes the hit
				onEdt(() -> new DACAllocator(plugin.getDACFilePath("ship_dac.table"), ssd, "CA").allocateHit(6));
				assertEquals(auto, ssd.findBoxByKind(11, true) == null);
				assertNotNull(ssd.findBoxByKind(13, true));
			}
		} finally {
			SFBPlugin.setAutoHullSelection(was);
		}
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

	/** Fire Weapons activity: a firing ship that has left the board by the time the order runs is skipped, and the rest of the order still runs. */
	@Test
	void fireOrderSkipsRemovedShip() throws Exception {
		SFBShipGamePiece d7 = (SFBShipGamePiece) add("Klingon D7", "D7", 5);
		SFBShipGamePiece ff = (SFBShipGamePiece) add("Federation FF", "FF", 7);
		GamePiece target = add("Federation CA", "CA", 9);
		gub.plugins.game.sfb.iaction.FireWeaponsAction action = new gub.plugins.game.sfb.iaction.FireWeaponsAction();
		SystemBoxStatus weapon = onEdt(() -> {
			gub.plugins.game.sfb.ui.WeaponsFirePanel ui = (gub.plugins.game.sfb.ui.WeaponsFirePanel) action.getUI((SFBGameBoardController) gc);
			SystemBoxStatus first = null;
			for (SFBShipGamePiece ship : new SFBShipGamePiece[] { ff, d7 })
				for (SystemBoxStatus s : ship.getSystemBoxStatus()) {
					SSD.BoxDefinition bd = SSD.getBoxDefinition(s.getKind());
					if (bd == null || !bd.isDirectFire()) continue;
					ui.getTable().getWeaponsFireModel().setWeaponFire(ship.getID(), s, target);
					first = s;
					break;
				}
			ImpulseAction.TextOrder order = action.save((SFBGameBoardController) gc, ui, false);
			gc.removePieceFromBoard(ff);
			plugin.fireActivityOrder(ActivityDecisionDlg.EXECUTE, "6D1.02", order, order, action);
			return first;
		});
		onEdt(() -> null);
		assertNull(onEdt(() -> ((SFBGameBoard) gc.getGameBoard()).getMyImpulseAction()));
		assertEquals(weapon.getKind(), weapon.getUsedAs());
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

	/** Take back: after two steps forward, taking back the second leaves the ship one move this impulse. */
	@Test
	void takeBackKeepsImpulseMoves() throws Exception {
		SFBShipGamePiece ca = (SFBShipGamePiece) add("Federation CA", "CA", 5);
		answerYes = true;
		try {
			onEdt(() -> {
				ca.actionPerformed(new java.awt.event.ActionEvent(ca, 0, gub.gp.FacingGamePiece.GO_FORWARD));
				ca.actionPerformed(new java.awt.event.ActionEvent(ca, 0, gub.gp.FacingGamePiece.GO_FORWARD));
				ca.takeBackMove();
				return null;
			});
		} finally {
			answerYes = false;
		}
		assertEquals(1, ((SFBShipGamePieceAttributes) ca.getAttributeObject()).getNumOfImpulseMoves());
	}

	/** Loaned EW: a ship's own ECP drone lends it 3/0 at the start of turn; once the drone is discarded, the next start of turn gives 0/0. */
	@Test
	void loanedEwEndsWithDiscardedEcpDrone() throws Exception {
		SFBShipGamePiece d7 = (SFBShipGamePiece) add("Klingon D7", "D7", 5);
		ExpendableTypeDef ecp = new ExpendableTypeDef();
		ecp.processLine("Type-I,Slow,ECP");
		((ExpendableBox) d7.getDroneRacks().get(0)).addExpendable(ecp);
		launch(d7, "Drone", d7);
		onEdt(() -> { plugin.revealEW(); return null; });
		assertEquals("3/0", d7.getLoanedEWStatus());
		onEdt(() -> { clickMenu(seekers().get(0), "Discard Piece"); plugin.revealEW(); return null; });
		assertEquals("0/0", d7.getLoanedEWStatus());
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
		clickMenu(gp.getPopupMenu().getComponents(), text);
	}

	static void clickMenu(java.awt.Component[] items, String text) {
		for (java.awt.Component item : items)
			if (item instanceof javax.swing.JMenu) clickMenu(((javax.swing.JMenu) item).getMenuComponents(), text);
			else if (item instanceof javax.swing.JMenuItem && text.equals(((javax.swing.JMenuItem) item).getText()))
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

	/** Add Piece given only a frame: the dialog opens on the pieces of the game current in the main window. */
	@Test
	void selectorFromFrameOnly() throws Exception {
		SFBGamePieceSelectorDlg d = onEdt(() -> new SFBGamePieceSelectorDlg(GUB.getGUB().getUI()));
		assertTrue(d.pieceList.getModel().getSize() > 0);
	}

	/** A dialog hook for the launch and blossom tables: ticks each row once, aims it at the target and presses OK. */
	static java.util.function.Consumer<JDialog> aimAt(GamePiece target) {
		java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
		return d -> {
			javax.swing.JTable t = find(d, javax.swing.JTable.class);
			if (t == null) return;
			if (done.getAndSet(true)) { d.dispose(); return; }
			javax.swing.table.TableModel m = t.getModel();
			int targetColumn = m instanceof TargetSelectionTableModel ? ((TargetSelectionTableModel) m).getTargetColumnNo()
					: m instanceof MultiShipTargetSelectionTableModel ? ((MultiShipTargetSelectionTableModel) m).getTargetColumnNo()
					: m instanceof ShuttleLaunchTableModel ? ShuttleLaunchTableModel.TARGET_COLUMN : ScatterPackTableModel.TARGET_COLUMN;
			for (int r = 0; r < m.getRowCount(); r++) {
				if (m.getColumnClass(0) == Boolean.class) m.setValueAt(Boolean.TRUE, r, 0);
				m.setValueAt(new gub.gp.GamePieceSelectInfo(target.getID(), target.getLabel()), r, targetColumn);
			}
			click(d, "OK");
		};
	}

	/** Launches through the unit's own launch prompt, the one its Launch menu calls. */
	static void launch(SFBShipGamePiece ship, String hotkey, GamePiece target) throws Exception {
		answerYes = true;
		dialogHook = aimAt(target);
		try {
			onEdt(() -> ship.promptForLaunchExpendables(hotkey));
		} finally {
			answerYes = false;
			dialogHook = null;
		}
	}

	static java.util.List<SFBSeekingWeaponGamePiece> seekers() {
		java.util.List<SFBSeekingWeaponGamePiece> found = new java.util.ArrayList<>();
		for (Object p : gc.getGamePieces(true)) if (p instanceof SFBSeekingWeaponGamePiece) found.add((SFBSeekingWeaponGamePiece) p);
		return found;
	}

	/** Launch drones: each drone rack row ticked in the launch dialog becomes a drone heading for the chosen target. */
	@Test
	void launchDrones() throws Exception {
		SFBShipGamePiece d7 = (SFBShipGamePiece) add("Klingon D7", "D7", 5);
		GamePiece ff = add("Federation FF", "FF", 6);
		DroneDefLibrary lib = plugin.loadDroneLibrary("Drone", true);
		((ExpendableBox) d7.getDroneRacks().get(0)).addExpendable((ExpendableTypeDef) lib.getPossibleTypeDefs().get(0));
		launch(d7, "Drone", ff);
		java.util.List<SFBSeekingWeaponGamePiece> drones = seekers();
		assertEquals(1, drones.size());
		assertEquals(ff.getID(), drones.get(0).getTargetId());
		assertEquals(d7.getID(), drones.get(0).getLaunchUnitId());
	}

	/** Launch drones from the board's Launch menu: the dialog lists the loaded racks of every unit; ticked rows become drones. */
	@Test
	void launchDronesFromBoardMenu() throws Exception {
		SFBShipGamePiece d7 = (SFBShipGamePiece) add("Klingon D7", "D7", 5);
		GamePiece ff = add("Federation FF", "FF", 6);
		((ExpendableBox) d7.getDroneRacks().get(0)).addExpendable((ExpendableTypeDef) plugin.loadDroneLibrary("Drone").getPossibleTypeDefs().get(0));
		answerYes = true;
		dialogHook = aimAt(ff);
		try {
			onEdt(() -> {
				gub.board.GameBoardPopupMenu menu = gc.getGameBoard().getPopupMenu();
				((java.awt.event.ActionListener) menu).actionPerformed(new java.awt.event.ActionEvent(menu, 0, SFBGameBoardPopupMenu.ACTION_LAUNCH_DRONES));
				return null;
			});
		} finally {
			answerYes = false;
			dialogHook = null;
		}
		assertEquals(1, seekers().size());
		assertEquals(ff.getID(), seekers().get(0).getTargetId());
		assertEquals(d7.getID(), seekers().get(0).getLaunchUnitId());
	}

	/** Launch plasma: a loaded plasma launcher ticked in the launch dialog becomes a plasma torpedo for the chosen target. */
	@Test
	void launchPlasma() throws Exception {
		SFBShipGamePiece kr = (SFBShipGamePiece) add("Romulan KR", "KR", 5);
		GamePiece ff = add("Federation FF", "FF", 6);
		assertEquals(2, kr.getPlasmaLaunchers().size());
		ExpendableTypeDef f = new ExpendableTypeDef();
		f.processLine("Plasma-F,Plasma,Standard");
		for (Object l : kr.getPlasmaLaunchers()) ((ExpendableBox) l).addExpendable(f);
		launch(kr, "Plasma", ff);
		assertEquals(2, seekers().size());
		assertEquals(ff.getID(), seekers().get(0).getTargetId());
		assertEquals(32, seekers().get(0).getActualSpeed());
	}

	/** Launch Plasma from the board menu with Unit Name ticked: an ECP plasma torpedo is named after its ship. */
	@Test
	void ecpPlasmaKeepsShipName() throws Exception {
		SFBShipGamePiece kr = (SFBShipGamePiece) add("Romulan KR", "KR", 5);
		GamePiece ff = add("Federation FF", "FF", 6);
		ExpendableTypeDef f = new ExpendableTypeDef();
		f.processLine("Plasma-F,Plasma,ECP");
		for (Object l : kr.getPlasmaLaunchers()) ((ExpendableBox) l).addExpendable(f);
		answerYes = true;
		dialogHook = aimAt(ff);
		try {
			onEdt(() -> {
				gub.board.GameBoardPopupMenu menu = gc.getGameBoard().getPopupMenu();
				((java.awt.event.ActionListener) menu).actionPerformed(new java.awt.event.ActionEvent(menu, 0, SFBGameBoardPopupMenu.ACTION_LAUNCH_PLASMA));
				return null;
			});
		} finally {
			answerYes = false;
			dialogHook = null;
		}
		assertEquals(2, seekers().size());
		for (SFBSeekingWeaponGamePiece p : seekers()) assertTrue(p.getLabel().startsWith("KR-ECP"), p.getLabel());
	}

	/** HET bonuses: in the ship's expendables, ticking a HET bonus box uses it and unticking it gives it back. */
	@Test
	void hetBonusUntick() throws Exception {
		SFBShipGamePieceAttributes a = (SFBShipGamePieceAttributes) add("Klingon D7", "HET", 5).getAttributeObject();
		SFBGamePanel panel = (SFBGamePanel) plugin.getGamePanel();
		int left = a.getNumOfHetBonusesLeft();
		javax.swing.JCheckBox het = onEdt(() -> {
			panel.showExpendable(a);
			for (javax.swing.JTabbedPane t : findAll(panel.getTopLevelAncestor(), javax.swing.JTabbedPane.class))
				if (t.indexOfTab("HET") >= 0)
					for (javax.swing.JCheckBox b : findAll(t.getComponentAt(t.indexOfTab("HET")), javax.swing.JCheckBox.class))
						if ("HET Bonus #1".equals(b.getToolTipText())) return b;
			return null;
		});
		onEdt(() -> { het.doClick(); return null; });
		assertEquals(left - 1, a.getNumOfHetBonusesLeft());
		onEdt(() -> { het.doClick(); return null; });
		assertEquals(left, a.getNumOfHetBonusesLeft());
	}

	/** Xfer from Storage: drones picked from storage that the rack has no room for stay in storage. */
	@Test
	void xferFromStorageKeepsRefusedDrones() throws Exception {
		SFBShipGamePieceAttributes a = (SFBShipGamePieceAttributes) add("Klingon D7", "XF", 5).getAttributeObject();
		ExpendableBox rack = (ExpendableBox) a.getDroneRacks().get(0);
		ExpendableTypeDef drone = (ExpendableTypeDef) plugin.loadDroneLibrary("Drone").getPossibleTypeDefs().get(0);
		for (int i = 0; i < 6; i++) a.getDroneStorage().addElement(drone);
		int total = rack.getNumOfExpendables() + a.getDroneStorage().size();
		SFBGamePanel panel = (SFBGamePanel) plugin.getGamePanel();
		answerYes = true;
		try {
			onEdt(() -> {
				panel.showExpendable(a);
				for (javax.swing.JTabbedPane t : findAll(panel.getTopLevelAncestor(), javax.swing.JTabbedPane.class))
					if (t.indexOfTab("XF") >= 0) {
						java.awt.Component tab = t.getComponentAt(t.indexOfTab("XF"));
						javax.swing.JTable racks = find(tab, gub.plugins.game.sfb.expendable.ExpendableTable.class);
						if (racks == null) continue;
						racks.setRowSelectionInterval(0, 0);
						click((java.awt.Container) tab, "Xfer from Storage");
					}
				return null;
			});
		} finally {
			answerYes = false;
		}
		assertTrue(rack.getNumOfExpendables() > 0);
		assertEquals(total, rack.getNumOfExpendables() + a.getDroneStorage().size());
	}

	/** Opening a ship's expendables lists each plasma launcher's choices without loading an unloaded launcher. */
	@Test
	void expendablesLeavePlasmaUnloaded() throws Exception {
		SFBShipGamePiece kr = (SFBShipGamePiece) add("Romulan KR", "KR", 5);
		SFBGamePanel panel = (SFBGamePanel) plugin.getGamePanel();
		onEdt(() -> { panel.showExpendable(kr.getAttributeObject()); return null; });
		for (Object l : kr.getPlasmaLaunchers()) {
			assertTrue(((ExpendableBox) l).getNumOfExpendables() > 0);
			assertNull(((gub.plugins.game.sfb.expendable.PlasmaLauncher) l).getLoadedWith());
		}
	}

	/** Ships without plasma: phasers and heavy weapons are never taken for plasma launchers. */
	@Test
	void onlyPlasmaBoxesLaunchPlasma() throws Exception {
		assertTrue(((SFBShipGamePiece) add("Klingon D7", "D7", 5)).getPlasmaLaunchers().isEmpty());
	}

	/** Launch shuttles and fighters: each bay ticked in the launch dialog puts a shuttle or fighter counter on the ship's hex. */
	@Test
	void launchShuttlesAndFighters() throws Exception {
		SFBShipGamePiece d7 = (SFBShipGamePiece) add("Klingon D7", "D7", 5);
		SFBShipGamePiece rn = (SFBShipGamePiece) add("Hydran Ranger", "RN", 7);
		launch(d7, "Shuttle", rn);
		launch(rn, "Fighter", d7);
		java.util.Map<String, Integer> launched = new java.util.HashMap<>();
		for (Object p : gc.getGamePieces(true))
			if (p instanceof SFBShuttleGamePiece) launched.merge(((SFBShuttleGamePiece) p).getLaunchUnitId(), 1, Integer::sum);
		assertEquals(Integer.valueOf(2), launched.get(d7.getID()));
		assertEquals(Integer.valueOf(2), launched.get(rn.getID()));
	}

	static SFBShuttleGamePiece shuttleFromBay(int bay) {
		for (Object p : gc.getGamePieces(true)) if (p instanceof SFBShuttleGamePiece && ((SFBShuttleGamePiece) p).getShuttleBay() == bay) return (SFBShuttleGamePiece) p;
		return null;
	}

	/** Blossom: a scatter pack launched from its bay carries the bay's drones; Blossom SP turns them into drones for the chosen target. */
	@Test
	void blossomScatterPack() throws Exception {
		SFBShipGamePiece d7 = (SFBShipGamePiece) add("Klingon D7", "D7", 5);
		GamePiece ff = add("Federation FF", "FF", 6);
		ShuttleBoxAssignment bay = (ShuttleBoxAssignment) d7.getShuttleBoxAssignments().get(0);
		bay.setMission("Scatter Pack");
		bay.setLoad(new java.util.Vector(plugin.loadDroneLibrary("AlphaDrones").getPossibleTypeDefs().subList(0, 2)));
		launch(d7, "Shuttle", ff);
		SFBShuttleGamePiece sp = shuttleFromBay(1);
		assertEquals(2, sp.getDroneLoad().size());
		answerYes = true;
		dialogHook = aimAt(ff);
		try {
			onEdt(() -> { clickMenu(sp, "Blossom SP..."); return null; });
		} finally {
			answerYes = false;
			dialogHook = null;
		}
		assertEquals(2, seekers().size());
		assertEquals(ff.getID(), seekers().get(1).getTargetId());
		assertEquals(0, sp.getActualSpeed());
	}

	/** Land: a shuttle landing on the ship that launched it goes back into its bay and off the board. */
	@Test
	void landShuttle() throws Exception {
		SFBShipGamePiece d7 = (SFBShipGamePiece) add("Klingon D7", "D7", 5);
		ShuttleBoxAssignment bay = (ShuttleBoxAssignment) d7.getShuttleBoxAssignments().get(0);
		launch(d7, "Shuttle", d7);
		SFBShuttleGamePiece s1 = shuttleFromBay(1);
		assertEquals("", bay.getKind());
		answerYes = true;
		dialogHook = d -> click(d, "OK");
		try {
			onEdt(() -> { clickMenu(s1, "Land"); return null; });
		} finally {
			answerYes = false;
			dialogHook = null;
		}
		assertEquals("Admin", bay.getKind());
		assertFalse(gc.getGamePieces(true).contains(s1));
	}

	/** PA panels: energy typed for a panel in Panel Management is written to the Andromedan's SSD panel boxes on OK. */
	@Test
	void paPanelManagement() throws Exception {
		SFBShipGamePiece coq = (SFBShipGamePiece) add("Andromedan Conquistador", "COQ", 5);
		answerYes = true;
		dialogHook = d -> {
			if (!(d instanceof PanelManagementDlg)) return;
			find(d, javax.swing.JTable.class).getModel().setValueAt("4", 1, 2);
			click(d, "OK");
		};
		try {
			onEdt(() -> { clickMenu(coq, "Panel Management"); return null; });
			onEdt(() -> null);
		} finally {
			answerYes = false;
			dialogHook = null;
		}
		PaPanelUtil.Panel[] panels = PaPanelUtil.getPanels(coq.getSSD(), 1, -1);
		assertEquals(2, panels.length);
		assertEquals(0, panels[0].getEnergy());
		assertEquals(4, panels[1].getEnergy());
		// The calculator opens on the same panels; Switch to Reinforced raises the panel level.
		javax.swing.JFrame calc = onEdt(() -> {
			clickMenu(coq, "Panel Calculator");
			clickMenu(coq, "Switch to Reinforced");
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof javax.swing.JFrame && "PA Panel Calculator".equals(((javax.swing.JFrame) w).getTitle())) return (javax.swing.JFrame) w;
			return null;
		});
		onEdt(() -> { calc.dispose(); return null; });
		assertEquals(2, ((SFBShipGamePieceAttributes) coq.getAttributeObject()).getPanelLevel());
	}

	/** PA panels: End of Turn in the Panel Calculator absorbs a tenth of the panel energy into the batteries and lists the step. */
	@Test
	void panelCalculatorAbsorbsIntoBatteries() throws Exception {
		SFBShipGamePiece coq = (SFBShipGamePiece) add("Andromedan Conquistador", "COQ", 5);
		answerYes = true;
		dialogHook = d -> {
			if (d instanceof PanelManagementDlg) {
				javax.swing.table.TableModel m = find(d, javax.swing.JTable.class).getModel();
				m.setValueAt("3", 0, 2);
				m.setValueAt("4", 1, 2);
				click(d, "OK");
			}
			for (javax.swing.JCheckBox b : findAll(d, javax.swing.JCheckBox.class)) if ("absorbIntoBatts".equals(b.getName())) b.setSelected(true);
		};
		try {
			onEdt(() -> { clickMenu(coq, "Panel Management"); return null; });
			javax.swing.JFrame calc = onEdt(() -> {
				clickMenu(coq, "Panel Calculator");
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof javax.swing.JFrame && "PA Panel Calculator".equals(((javax.swing.JFrame) w).getTitle())) return (javax.swing.JFrame) w;
				return null;
			});
			onEdt(() -> { click(calc, "End of Turn..."); return null; });
			gub.plugins.game.sfb.ui.BatteryStatusTableModel batteries = (gub.plugins.game.sfb.ui.BatteryStatusTableModel) findAll(calc, javax.swing.JTable.class).get(1).getModel();
			assertEquals(batteries.getStartBatteryPower() + 1, batteries.getEndBatteryPower());
			assertEquals(1, find(calc, javax.swing.JList.class).getModel().getSize());
			onEdt(() -> { calc.dispose(); return null; });
		} finally {
			answerYes = false;
			dialogHook = null;
		}
	}

	/** Runs one entry of the SSD window's action list with its Go button. */
	static void go(MultishipSSDPanel ssdPanel, String action) {
		ssdPanel.actionList.setSelectedItem(action);
		ssdPanel.goButton.doClick();
	}

	/** SSD edit: in Start Edit Ship a click on a box damages it; Stop Edit Ship keeps the change. */
	@Test
	void ssdEdit() throws Exception {
		SFBShipGamePiece ff = (SFBShipGamePiece) add("Federation FF", "FF", 5);
		SSD.Box bridge = ff.getSSD().findBoxByKind(1)[0];
		SFBGamePanel panel = (SFBGamePanel) plugin.getGamePanel();
		onEdt(() -> {
			panel.showSsd(ff.getAttributeObject());
			MultishipSSDPanel ssdPanel = find(panel.getTopLevelAncestor(), MultishipSSDPanel.class);
			ssdPanel.selectPiece(ff.getAttributeObject());
			go(ssdPanel, "Start Edit Ship");
			SSDComponent comp = find(ssdPanel, SSDComponent.class);
			comp.dispatchEvent(new java.awt.event.MouseEvent(comp, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0,
					(int) ((bridge.getX() + 2) * comp.getScaleX()), (int) ((bridge.getY() + 2) * comp.getScaleY()), 1, false));
			go(ssdPanel, "Stop Edit Ship");
			return null;
		});
		assertEquals(SSD.SSDBox_Destroyed, bridge.getState(0));
		assertEquals(1, destroyed(ff.getSSD()));
	}

	/** SSD edit: Stop Edit Ship chosen while another ship's tab is shown ends the edit of the ship that was started. */
	@Test
	void ssdEditStopsTheEditedShip() throws Exception {
		SFBShipGamePiece ff = (SFBShipGamePiece) add("Federation FF", "FF", 5);
		SFBShipGamePiece ca = (SFBShipGamePiece) add("Federation CA", "CA", 6);
		SFBGamePanel panel = (SFBGamePanel) plugin.getGamePanel();
		SSDComponent edited = onEdt(() -> {
			panel.showSsd(ff.getAttributeObject());
			MultishipSSDPanel ssdPanel = find(panel.getTopLevelAncestor(), MultishipSSDPanel.class);
			ssdPanel.selectPiece(ca.getAttributeObject());
			ssdPanel.selectPiece(ff.getAttributeObject());
			go(ssdPanel, "Start Edit Ship");
			ssdPanel.selectPiece(ca.getAttributeObject());
			go(ssdPanel, "Stop Edit Ship");
			for (SSDComponent c : findAll(ssdPanel, SSDComponent.class))
				if (c.getSSD() == ff.getSSD()) return c;
			return null;
		});
		assertEquals(4, edited.getMode());
	}

	/** Notes: View Notes shows the user's notes file kept beside the ship's definition in the library folder. */
	@Test
	void viewNotes(@org.junit.jupiter.api.io.TempDir java.io.File dir) throws Exception {
		SFBShipGamePiece ca = (SFBShipGamePiece) add("Federation CA", "CA", 5);
		new java.io.File(dir, "ships").mkdirs();
		java.nio.file.Files.writeString(new java.io.File(dir, "ships/fed_ca.txt").toPath(), "Refitted at Starbase 4\n");
		java.util.Properties props = GUB.getGUB().getProperties();
		String old = props.getProperty("libraryDir");
		AtomicReference<String> notes = new AtomicReference<>();
		props.setProperty("libraryDir", dir.getPath());
		answerYes = true;
		dialogHook = d -> { if (find(d, javax.swing.JTextArea.class) != null) notes.set(find(d, javax.swing.JTextArea.class).getText()); };
		SFBGamePanel panel = (SFBGamePanel) plugin.getGamePanel();
		try {
			onEdt(() -> {
				panel.showSsd(ca.getAttributeObject());
				MultishipSSDPanel ssdPanel = find(panel.getTopLevelAncestor(), MultishipSSDPanel.class);
				ssdPanel.selectPiece(ca.getAttributeObject());
				go(ssdPanel, "View Notes");
				return null;
			});
		} finally {
			if (old == null) props.remove("libraryDir"); else props.setProperty("libraryDir", old);
			answerYes = false;
			dialogHook = null;
		}
		assertEquals("Refitted at Starbase 4\n", notes.get());
	}

	/** Waits up to three seconds, on the test thread, for events the EDT still has queued. */
	static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
		for (int i = 0; i < 30 && !done.getAsBoolean(); i++) Thread.sleep(100);
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Hit-and-run raids: boxes picked in an opponent's SSD window go out as a raid request; the owner's yes
	 * comes back and the raider's client rolls and tells the result. The request and reply are handed back
	 * to the plugin as the network would hand them to each client.
	 */
	@Test
	void hitAndRunRaid() throws Exception {
		SFBShipGamePiece d7 = (SFBShipGamePiece) add("Klingon D7", "D7", 5);
		SSD ssd = d7.getSSD();
		java.util.List<gub.event.GamePluginEvent> sent = new java.util.concurrent.CopyOnWriteArrayList<>();
		java.util.List<String> told = new java.util.concurrent.CopyOnWriteArrayList<>();
		gub.event.GamePluginListener net = e -> {
			if (e.getType().startsWith("HR_RAID")) sent.add(e);
			if (GamePlugin.SEND_MESSAGE.equals(e.getType())) told.add(((GamePlugin.SendMessage) e.getObject()).getMessage());
		};
		gc.addGamePluginListener(net);
		try {
			onEdt(() -> {
				MultishipSSDPanel p = new MultishipSSDPanel(plugin, false);
				p.addPiece(d7.getAttributeObject());
				go(p, "H&R Raids");
				ssd.addSelectedBoxList(ssd.findBoxByKind(19)[0]);
				go(p, "Attempt H&R Raids");
				return null;
			});
			waitFor(() -> sent.size() == 1);
			onEdt(() -> { plugin.pluginEvent(sent.get(0)); return null; });
			JOptionPane question = null;
			for (int i = 0; i < 30 && question == null; i++) {
				Thread.sleep(100);
				question = onEdt(() -> {
					for (Window w : Window.getWindows())
						if (w.isShowing() && w instanceof JDialog && "Request to H&R Raid".equals(((JDialog) w).getTitle())) return find(w, JOptionPane.class);
					return null;
				});
			}
			assertTrue(d7.isAssignGuardLocked());
			JOptionPane yes = question;
			onEdt(() -> { yes.setValue(JOptionPane.YES_OPTION); return null; });
			waitFor(() -> sent.size() == 2);
			assertEquals("HR_RAID_RESPONSE", sent.get(1).getType());
			assertFalse(d7.isAssignGuardLocked());
			onEdt(() -> { plugin.pluginEvent(sent.get(1)); return null; });
			waitFor(() -> !told.isEmpty());
		} finally {
			gc.removeGamePluginListener(net);
		}
		assertTrue(told.get(0).startsWith("H&R Raids against: D7\nTractor"), told.get(0));
	}

	/** Change Speed Plot: a speed picked in the dialog's chart from a later impulse on becomes the plot, its cost is charged as reserve power. */
	@Test
	void changeSpeedPlot() throws Exception {
		SFBShipGamePiece ca = (SFBShipGamePiece) add("Federation CA", "CA", 5);
		SFBShipGamePieceAttributes attr = (SFBShipGamePieceAttributes) ca.getAttributeObject();
		onEdt(() -> { attr.getEaf().startTurn(); attr.setSpeedPlot("1-32=10"); return null; });
		answerYes = true;
		dialogHook = d -> {
			if (!(d instanceof ChangeSpeedPlotDlg)) return;
			javax.swing.JTable t = find(d, javax.swing.JTable.class);
			java.awt.Rectangle cell = t.getCellRect(15, t.getColumnCount() - 13, true);
			t.dispatchEvent(new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 2, cell.y + 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
			click(d, "OK");
		};
		SFBGameBoard board = (SFBGameBoard) gc.getGameBoard();
		SFBGameBoardAttributes.TurnImpulse now = board.getCurrentTurnImpulse();
		boolean first = board.isFirstImpulse();
		String segment = board.getLastSegment();
		try {
			onEdt(() -> {
				board.setCurrentTurnImpulse(new SFBGameBoardAttributes.TurnImpulse(now.getTurn(), 8), true);
				clickMenu(ca, "Change Speed Plot...");
				return null;
			});
		} finally {
			answerYes = false;
			dialogHook = null;
			onEdt(() -> { board.setCurrentTurnImpulse(now, true); board.setFirstImpulse(first); board.setLastSegment(segment); return null; });
		}
		assertEquals("1-15=10,16-32=12", attr.getSpeedPlot());
		assertEquals(1.0, Double.parseDouble(attr.getEaf().getValue("RPU")), 0.001);
	}

	// Piece settings: the prompt dialog of each kind of unit, opened by the unit selector's Add.

	/** Adds the unit named in the selector with Add; fill sets the unit's prompt dialog before OK is pressed. */
	static GamePiece addWithPrompt(String name, java.util.function.Consumer<JDialog> fill) throws Exception {
		AtomicReference<Throwable> err = new AtomicReference<>();
		answerYes = true;
		dialogHook = d -> {
			if (!(d instanceof gub.gp.GamePiecePromptDlg)) return;
			try { fill.accept(d); click(d, "OK"); } catch (Throwable t) { err.set(t); d.dispose(); }
		};
		try {
			onEdt(() -> {
				plugin.selectPiece(null);
				SFBGamePieceSelectorDlg d = (SFBGamePieceSelectorDlg) plugin.getSelectorDlg();
				for (int t = 0; t < d.tabs.getTabCount(); t++) {
					d.tabs.setSelectedIndex(t);
					for (javax.swing.JList<?> l : findAll(d.tabs.getSelectedComponent(), javax.swing.JList.class))
						for (int i = 0; i < l.getModel().getSize(); i++)
							if (String.valueOf(l.getModel().getElementAt(i)).contains(name)) {
								l.setSelectedIndex(i);
								click(d, "Add");
								d.setVisible(false);
								return null;
							}
				}
				return null;
			});
		} finally {
			answerYes = false;
			dialogHook = null;
		}
		if (err.get() != null) throw new AssertionError(err.get());
		assertEquals(1, gc.getGamePieces(true).size(), name + " added");
		return (GamePiece) gc.getGamePieces(true).get(0);
	}

	static void select(java.awt.Container d, String label, String item) {
		for (javax.swing.JComboBox<?> c : findAll(d, javax.swing.JComboBox.class))
			for (int i = 0; i < c.getItemCount(); i++)
				if (String.valueOf(c.getItemAt(i)).startsWith(item) && (label == null || label.equals(labelOf(c)))) { c.setSelectedIndex(i); return; }
		java.util.List<String> all = new java.util.ArrayList<>();
		for (javax.swing.JComboBox<?> c : findAll(d, javax.swing.JComboBox.class)) all.add(labelOf(c) + "=" + c.getItemAt(0));
		fail("no " + item + " in " + label + ": " + all);
	}

	static String labelOf(java.awt.Component c) {
		for (java.awt.Component k : c.getParent().getComponents()) if (k instanceof javax.swing.JLabel) return ((javax.swing.JLabel) k).getText().trim();
		return null;
	}

	/** Ship settings: speed, facing and an option mount picked in the ship's prompt; the mount becomes the SSD box's weapon. */
	@Test
	void shipPromptOptionMounts() throws Exception {
		SFBShipGamePiece cr = (SFBShipGamePiece) addWithPrompt("Orion CR", d -> {
			find(d, javax.swing.JTextField.class).setText("CR1");
			findAll(d, javax.swing.JTextField.class).get(1).setText("8");
			select(d, null, "C");
			select(d, "Option Mount #A (FA) :", "Disruptor");
		});
		assertEquals("CR1", cr.getLabel());
		assertEquals(8, cr.getActualSpeed());
		assertEquals(2, cr.getFacing());
		// A size-2 mount in slot A takes slot B too, so B is left out and its box destroyed.
		assertEquals("D", cr.getAttributeObject().getAttribute("option_mounts"));
		assertEquals(1, cr.getSSD().findBoxByKind(27).length);
		assertEquals(SSD.SSDBox_Destroyed, cr.getSSD().findBoxByExactLocation(10, 190).getState(0));
	}

	/** Ship settings: an option mount left on the blank entry is skipped; the other mounts still reach the SSD. */
	@Test
	void shipPromptBlankOptionMount() throws Exception {
		SFBShipGamePiece cr = (SFBShipGamePiece) addWithPrompt("Orion CR", d -> {
			for (javax.swing.JComboBox<?> c : findAll(d, javax.swing.JComboBox.class))
				if ("Option Mount #A (FA) :".equals(labelOf(c))) c.setSelectedItem("");
		});
		assertEquals("1", cr.getAttributeObject().getAttribute("option_mounts"));
		SSD.Box b = cr.getSSD().findBoxByExactLocation(10, 190);
		assertNotEquals(62, b.getKind());
		assertEquals(SSD.SSDBox_Undamaged, b.getState(0));
	}

	/** ESG settings: radius, energy and strength typed in the prompt; the ESG is marked active from the current impulse. */
	@Test
	void esgPrompt() throws Exception {
		gub.plugins.game.sfb.gp.SFBEsgGamePiece esg = (gub.plugins.game.sfb.gp.SFBEsgGamePiece) addWithPrompt("General ESG", d -> {
			java.util.List<javax.swing.JTextField> f = findAll(d, javax.swing.JTextField.class);
			f.get(1).setText("2");
			f.get(2).setText("12");
			f.get(3).setText(" 9 ");
		});
		assertEquals(2, esg.getRadius());
		assertEquals(12, esg.getEnergy());
		assertEquals(9, esg.getStrengthLeft());
		assertEquals(plugin.getCurrentTurnImpulse().toUserString(), esg.getAttributeObject().getAttribute("impulse_activated"));
	}

	/** Runs body with the SFB library folder set to dir, holding a copy of the plugin's ships and shuttles and a counter image. */
	static void inLibrary(java.io.File dir, Callable<Void> body) throws Exception {
		for (String f : new String[] { "ships/fed_ca.def", "ships/template.eaf", "shuttles/GAS.fighter_def" }) {
			java.io.File to = new java.io.File(dir, f);
			to.getParentFile().mkdirs();
			java.nio.file.Files.copy(new java.io.File("src/main/resources/data/sfbol/" + f).toPath(), to.toPath());
		}
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "gif", new java.io.File(dir, "unit.gif"));
		java.util.Properties props = GUB.getGUB().getProperties();
		String old = props.getProperty("libraryDir");
		props.setProperty("libraryDir", dir.getPath());
		try {
			body.call();
		} finally {
			if (old == null) props.remove("libraryDir"); else props.setProperty("libraryDir", old);
		}
	}

	static java.util.List<pd.sgbeal.ui.PathSelector> paths(JDialog d) {
		return findAll(d, pd.sgbeal.ui.PathSelector.class);
	}

	/** Generic ship: a definition and a counter picked from the library; a refit ticked among the definition's refits is applied. */
	@Test
	void genericShipPrompt(@org.junit.jupiter.api.io.TempDir java.io.File dir) throws Exception {
		inLibrary(dir, () -> {
			gub.plugins.game.sfb.gp.SFBGenericShip ship = (gub.plugins.game.sfb.gp.SFBGenericShip) addWithPrompt("User-Defined Ship", d -> {
				paths(d).get(1).setPath(new java.io.File(dir, "unit.gif").getPath());
				paths(d).get(0).setPath(new java.io.File(dir, "ships/fed_ca.def").getPath());
				for (javax.swing.JCheckBox b : findAll(d, javax.swing.JCheckBox.class)) if ("Plus".equals(b.getText())) b.setSelected(true);
			});
			assertEquals("ships/fed_ca.def", ship.getShipDefFilename().replace('\\', '/'));
			assertEquals("~unit.gif", ship.getCounterFile());
			assertEquals("Federation Heavy Cruiser", ship.getSSD().getTitle());
			assertNotEquals(SSD.SSDBox_Destroyed, ship.getSSD().findBoxByExactLocation(680, 280).getState(0));
			return null;
		});
	}

	/** Generic ship with refits in two levels: the refit picked under the chosen first level is the one applied. */
	@Test
	void genericShipRefitLevels(@org.junit.jupiter.api.io.TempDir java.io.File dir) throws Exception {
		inLibrary(dir, () -> {
			java.nio.file.Path def = new java.io.File(dir, "ships/fed_ca.def").toPath();
			java.nio.file.Files.writeString(def, java.nio.file.Files.readString(def).replace("REFIT_NAME=Plus\nREFIT_SETTINGS=+,10,0.0,0\n",
					"REFIT_NAME=Y175/Drone\nREFIT=680,250,3,B,0+0,1,80,20\nREFIT_NAME=Y180/Plus\nREFIT=680,220,3,C,0+0,1,80,20\nREFIT_NAME=Y175/Plus\n"));
			SFBShipGamePiece ship = (SFBShipGamePiece) addWithPrompt("User-Defined Ship", d -> {
				paths(d).get(0).setPath(def.toString());
				select(d, "Refit(s):", "Y180");
				for (javax.swing.JCheckBox b : findAll(d, javax.swing.JCheckBox.class)) if ("Plus".equals(b.getText())) b.setSelected(true);
			});
			assertArrayEquals(new int[] { 1 }, ship.getRefits());
			assertNotNull(ship.getSSD().findBoxByExactLocation(680, 220));
			assertNull(ship.getSSD().findBoxByExactLocation(680, 280));
			return null;
		});
	}

	/** Generic ship with refits in three levels: the refits under the chosen first level's next level are offered and the one ticked is applied. */
	@Test
	void genericShipThreeRefitLevels(@org.junit.jupiter.api.io.TempDir java.io.File dir) throws Exception {
		inLibrary(dir, () -> {
			java.nio.file.Path def = new java.io.File(dir, "ships/fed_ca.def").toPath();
			java.nio.file.Files.writeString(def, java.nio.file.Files.readString(def).replace("REFIT_NAME=Plus\nREFIT_SETTINGS=+,10,0.0,0\n",
					"REFIT_NAME=Y175/Early/Drone\nREFIT=680,250,3,B,0+0,1,80,20\nREFIT_NAME=Y180/Late/Plus\nREFIT=680,220,3,C,0+0,1,80,20\nREFIT_NAME=Y175/Early/Plus\n"));
			SFBShipGamePiece ship = (SFBShipGamePiece) addWithPrompt("User-Defined Ship", d -> {
				paths(d).get(0).setPath(def.toString());
				select(d, "Refit(s):", "Y180");
				for (javax.swing.JCheckBox b : findAll(d, javax.swing.JCheckBox.class)) if ("Plus".equals(b.getText())) b.setSelected(true);
			});
			assertArrayEquals(new int[] { 1 }, ship.getRefits());
			return null;
		});
	}

	/** Generic shuttle: the fighter definition and counter picked from the library become the shuttle's. */
	@Test
	void genericShuttlePrompt(@org.junit.jupiter.api.io.TempDir java.io.File dir) throws Exception {
		inLibrary(dir, () -> {
			gub.plugins.game.sfb.gp.SFBGenericShuttle gas = (gub.plugins.game.sfb.gp.SFBGenericShuttle) addWithPrompt("User-Defined Shuttle", d -> {
				paths(d).get(0).setPath(new java.io.File(dir, "shuttles/GAS.fighter_def").getPath());
				paths(d).get(1).setPath(new java.io.File(dir, "unit.gif").getPath());
			});
			assertEquals("shuttles/GAS.fighter_def", gas.getFighterDefFilename().replace('\\', '/'));
			assertEquals("~unit.gif", gas.getCounterFile());
			return null;
		});
	}

	/** Generic seeking weapon: the type and counter picked in the prompt become the weapon's; OK on a counter outside the library is refused. */
	@Test
	void genericSeekingWeaponPrompt(@org.junit.jupiter.api.io.TempDir java.io.File dir) throws Exception {
		java.io.File lib = new java.io.File(dir, "lib");
		inLibrary(lib, () -> {
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "gif", new java.io.File(dir, "out.gif"));
			java.util.concurrent.atomic.AtomicInteger tries = new java.util.concurrent.atomic.AtomicInteger();
			gub.plugins.game.sfb.gp.SFBGenericSeekingWeapon sw = (gub.plugins.game.sfb.gp.SFBGenericSeekingWeapon) addWithPrompt("User-Defined Seeking Weapon", d -> {
				select(d, "Type Of Seeking Weapon:", "Plasma");
				paths(d).get(0).setPath(tries.getAndIncrement() == 0 ? new java.io.File(dir, "out.gif").getPath() : new java.io.File(lib, "unit.gif").getPath());
			});
			assertEquals(2, tries.get());
			assertEquals("Plasma", sw.getSeekingWeaponType());
			assertEquals("~unit.gif", sw.getCounterFile());
			return null;
		});
	}

	/** Opens a tool from the main window's Tools menu, as a user does, and returns its window. */
	static <T extends Window> T openTool(String item, Class<T> type) throws Exception {
		return onEdt(() -> {
			clickMenu(GUB.getGUB().getUI().getJMenuBar().getComponents(), item);
			for (Window w : Window.getWindows()) if (type.isInstance(w) && w.isShowing()) return type.cast(w);
			return null;
		});
	}

	/** Answers the file choosers with f, and runs other dialogs through fill, while body runs. */
	static void withDialogs(java.io.File f, java.util.function.Consumer<JDialog> fill, Callable<Void> body) throws Exception {
		answerYes = true;
		dialogHook = d -> {
			javax.swing.JFileChooser fc = find(d, javax.swing.JFileChooser.class);
			if (fc == null) fill.accept(d);
			else { fc.setSelectedFile(f); fc.approveSelection(); }
		};
		try {
			onEdt(body);
		} finally {
			answerYes = false;
			dialogHook = null;
		}
	}

	/** SFB SSD Definition: in Selection Mode, Edit > Select All takes the boxes of the default view, so Edit Box opens on them. */
	@Test
	void ssdToolSelectAll() throws Exception {
		gub.plugins.game.sfb.tools.AbbrevSSDDefinitionTool tool = openTool("SFB SSD Definition", gub.plugins.game.sfb.tools.AbbrevSSDDefinitionTool.class);
		java.util.List<String> edited = new java.util.ArrayList<>();
		withDialogs(new java.io.File("src/main/resources/data/sfbol/ships/fed_ca.def").getAbsoluteFile(), d -> { edited.add(d.getTitle()); click(d, "Cancel"); }, () -> {
			for (String item : new String[] { "Load Ship Definition", "Selection Mode", "Select All", "Edit Box" })
				clickMenu(tool.getJMenuBar().getComponents(), item);
			tool.dispose();
			return null;
		});
		assertEquals(java.util.List.of("Edit Box"), edited);
	}

	/** SFB SSD Definition: Race refit ticked in the refit list is in the file that Save Ship Definition writes. */
	@Test
	void ssdToolSavesRaceRefit(@org.junit.jupiter.api.io.TempDir java.io.File dir) throws Exception {
		java.io.File def = new java.io.File(dir, "fed_ca.def");
		java.nio.file.Files.copy(new java.io.File("src/main/resources/data/sfbol/ships/fed_ca.def").toPath(), def.toPath());
		gub.plugins.game.sfb.tools.AbbrevSSDDefinitionTool tool = openTool("SFB SSD Definition", gub.plugins.game.sfb.tools.AbbrevSSDDefinitionTool.class);
		withDialogs(def, d -> {}, () -> {
			clickMenu(tool.getJMenuBar().getComponents(), "Load Ship Definition");
			for (javax.swing.JCheckBox b : findAll(tool, javax.swing.JCheckBox.class)) if ("Race refit".equals(b.getText())) b.setSelected(true);
			clickMenu(tool.getJMenuBar().getComponents(), "Save Ship Definition");
			tool.dispose();
			return null;
		});
		assertTrue(new ShipDefinition("fed_ca.def", dir.getPath(), false).getSSD().isRaceRefit());
	}

	/** SFB SSD Definition: a BPV cost typed for a refit that is then renamed is saved under the new name. */
	@Test
	void ssdToolRenamedRefitKeepsEdits(@org.junit.jupiter.api.io.TempDir java.io.File dir) throws Exception {
		java.io.File def = new java.io.File(dir, "fed_ca.def");
		java.nio.file.Files.copy(new java.io.File("src/main/resources/data/sfbol/ships/fed_ca.def").toPath(), def.toPath());
		gub.plugins.game.sfb.tools.AbbrevSSDDefinitionTool tool = openTool("SFB SSD Definition", gub.plugins.game.sfb.tools.AbbrevSSDDefinitionTool.class);
		withDialogs(def, d -> find(d, JOptionPane.class).setInputValue("Plus2"), () -> {
			clickMenu(tool.getJMenuBar().getComponents(), "Load Ship Definition");
			Window refits = Arrays.stream(tool.getOwnedWindows()).filter(w -> w instanceof gub.plugins.game.sfb.tools.AbbrevDlgRefitList).findFirst().get();
			find(refits, javax.swing.JComboBox.class).setSelectedItem("Plus");
			((javax.swing.JTextField) com.cim.dlgedit.loader.DialogResource.getComponentByName((java.awt.Container) refits, "bpvCost")).setText("77");
			click((java.awt.Container) refits, "Rename...");
			clickMenu(tool.getJMenuBar().getComponents(), "Save Ship Definition");
			tool.dispose();
			return null;
		});
		assertEquals(77, new ShipDefinition("fed_ca.def", dir.getPath(), false).getSSD().getRefit("Plus2").getBpvCost());
	}

	/** Text SSD tool: a box with designators "1,2,3,4" saved from the tool comes back whole as a User-Defined Ship. */
	@Test
	void textSsdDesignatorList(@org.junit.jupiter.api.io.TempDir java.io.File dir) throws Exception {
		inLibrary(dir, () -> {
			java.io.File def = new java.io.File(dir, "ships/myship.def");
			gub.plugins.game.sfb.tools.TextSSDDefinitionTool tool = openTool("SFB Text SSD Definition", gub.plugins.game.sfb.tools.TextSSDDefinitionTool.class);
			withDialogs(def, d -> {
				java.util.List<javax.swing.JTextField> f = findAll(d, javax.swing.JTextField.class);
				f.get(0).setText("4");
				f.get(1).setText("1,2,3,4");
				f.get(2).setText("FA");
				find(d, javax.swing.JComboBox.class).setSelectedItem("Phaser-1");
				click(d, "Ok");
			}, () -> {
				click(tool, "Add System Box Type");
				clickMenu(tool.getJMenuBar().getComponents(), "Save Ship Definition");
				tool.dispose();
				return null;
			});
			SSD.Box phaser = ((SFBShipGamePiece) addWithPrompt("User-Defined Ship", d -> paths(d).get(0).setPath(def.getPath()))).getSSD().findBoxByKind(7)[0];
			assertEquals("Phaser-1 #1,2,3,4 (FA) x4", phaser.getLabel() + " x" + phaser.getMaxNumOfBoxes());
			return null;
		});
	}

	/** Settings: the SFB tab of Options sets auto hull selection and text-based SSDs; the plugin reads both back. */
	@Test
	void pluginSettings() throws Exception {
		boolean hull = SFBPlugin.isAutoHullSelection(), text = SFBPlugin.isTextBasedSSDs();
		// The program's main starts the memory and gc timers the Options dialog reads; this test starts without main.
		java.lang.reflect.Method timers = GUB.class.getDeclaredMethod("setupTimers");
		timers.setAccessible(true);
		onEdt(() -> timers.invoke(null));
		answerYes = true;
		dialogHook = d -> {
			if (!(d instanceof gub.OptionsDlg)) return;
			// The tournament and cadet tabs show the same shared values and are saved after the SFB tab.
			for (SFBSettings s : findAll(d, SFBSettings.class)) {
				s.autoHull.setSelected(!hull);
				s.useTextBasedSsds.setSelected(!text);
			}
			click(d, "OK");
		};
		try {
			onEdt(() -> new gub.OptionsDlg(null, "Options"));
			assertEquals(!hull, SFBPlugin.isAutoHullSelection());
			assertEquals(!text, SFBPlugin.isTextBasedSSDs());
			assertEquals(!hull, GUB.getUserInfoPropBoolean("SFB.autoHullSelection", hull));
			SFBSettings again = new SFBSettings();
			again.loadSettings();
			assertEquals(!text, again.useTextBasedSsds.isSelected());
		} finally {
			answerYes = false;
			dialogHook = null;
			SFBPlugin.setAutoHullSelection(hull);
			SFBPlugin.setTextBasedSSDs(text);
		}
	}
}
