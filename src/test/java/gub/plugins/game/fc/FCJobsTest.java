package gub.plugins.game.fc;

import static org.junit.jupiter.api.Assertions.*;
import static gub.TestClient.onEdt;

import gub.TestClient;
import gub.GUB;
import gub.GameBoardController;
import gub.GameFrame;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.fc.gp.FCShipGamePiece;
import gub.plugins.game.fc.gp.FCShipGamePieceAttributes;

import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import pd.pfranz.ui.MenuUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The fc jobs, on an fc game opened offline from the program's own start-up and its
 * games file (data/fc).
 */
class FCJobsTest {
	static GameBoardController gc;
	static FCPlugin plugin;

	@BeforeAll
	static void openGame() throws Exception {
		GameFrame frame = onEdt(() -> {
			TestClient.startOffline();
			for (GamePluginDefinition def : GUB.getGamePluginDefinitionArray()) {
				if ("FC".equals(def.getId())) return GUB.getGUB().getUI().startGame(def.createPlugin(), "FCTest", true);
			}
			return null;
		});
		gc = (GameBoardController) frame.getGamePanel().getGameController();
		plugin = (FCPlugin) gc.getGamePlugin();
		onEdt(() -> { gc.getGameBoard().setCurrentMode(GamePlugin.PLUGIN_PLAYER_MODE); return null; });
		Thread watcher = new Thread(FCJobsTest::refuseDialogs);
		watcher.setDaemon(true);
		watcher.start();
	}

	/** Set while a test answers a dialog itself. */
	static volatile boolean driving;

	/** Answers No to every question (frame damage) and takes the offered box in a hit choice. */
	static void refuseDialogs() {
		while (true) {
			try {
				Thread.sleep(200);
				SwingUtilities.invokeLater(() -> {
					if (driving) return;
					for (Window w : Window.getWindows()) {
						if (!(w instanceof JDialog) || !w.isShowing() || !((JDialog) w).isModal()) continue;
						JOptionPane op = find(w, JOptionPane.class);
						javax.swing.JButton ok = find(w, javax.swing.JButton.class);
						if (op != null) op.setValue(Integer.valueOf(JOptionPane.NO_OPTION));
						else if (ok != null) ok.doClick();
					}
				});
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	static <T> T find(java.awt.Container c, Class<T> type) {
		for (java.awt.Component k : c.getComponents()) {
			if (type.isInstance(k) && (!(k instanceof javax.swing.JButton) || "OK".equalsIgnoreCase(((javax.swing.JButton) k).getText()))) return type.cast(k);
			if (k instanceof java.awt.Container) {
				T r = find((java.awt.Container) k, type);
				if (r != null) return r;
			}
		}
		return null;
	}

	@AfterEach
	void clearBoard() throws Exception {
		onEdt(() -> { gc.removeAllPieces(); return null; });
	}

	static FCShipGamePiece addShip(String name) throws Exception {
		return onEdt(() -> {
			FCShipGamePiece p = (FCShipGamePiece) plugin.getGamePieceDef(name).createGamePiece();
			p.setLabel(name);
			p.setBoardLocation(5, 5);
			gc.addPieceToBoard(p);
			return p;
		});
	}

	/** Add units: a ship from fc.pieces comes with its definition's SSD and race. */
	@Test
	void addShip() throws Exception {
		FCShipGamePiece ship = addShip("Klingon D7 (Fleet)");
		assertSame(ship, gc.getGamePiece(ship.getID()));
		assertEquals("Klingon", ((FCShipGamePieceAttributes) ship.getAttributeObject()).getRace());
		assertEquals(4, ship.getSSD().findBoxByKind(30, true).length);
		assertEquals(2, ship.getSSD().findBoxByType(3, true).length);
	}

	static int destroyed(SSD ssd) {
		int n = 0;
		for (Object b : ssd.getSortedBoxes()) if (((SSD.Box) b).getState() == SSD.SSDBox_Destroyed) n++;
		return n;
	}

	/** Phase and impulse steps: Next Phase moves on, Previous Phase comes back. */
	@Test
	void impulseSteps() throws Exception {
		FCGameBoard board = (FCGameBoard) gc.getGameBoard();
		String start = onEdt(() -> board.getCurrentTurnImpulse().toUserString());
		onEdt(() -> { plugin.nextImpulse(); return null; });
		assertNotEquals(start, onEdt(() -> board.getCurrentTurnImpulse().toUserString()));
		onEdt(() -> { plugin.previousImpulse(); return null; });
		assertEquals(start, onEdt(() -> board.getCurrentTurnImpulse().toUserString()));
	}

	/** Previous Phase retraces every position Next Phase passed, across the view impulse boundary. */
	@Test
	void impulseStepsBackAcrossImpulses() throws Exception {
		FCGameBoard board = (FCGameBoard) gc.getGameBoard();
		java.util.List<String> seen = new java.util.ArrayList<>();
		for (int i = 0; i < 16; i++) {
			seen.add(onEdt(() -> board.getCurrentTurnImpulse().toUserString()));
			onEdt(() -> { plugin.nextImpulse(); return null; });
		}
		for (int i = seen.size() - 1; i >= 0; i--) {
			onEdt(() -> { plugin.previousImpulse(); return null; });
			assertEquals(seen.get(i), onEdt(() -> board.getCurrentTurnImpulse().toUserString()));
		}
	}

	/** A new action bar shows the same turn as the board's own bar. */
	@Test
	void newActionBarShowsTurn() throws Exception {
		FCGameBoard board = (FCGameBoard) gc.getGameBoard();
		String shown = onEdt(() -> turnText((java.awt.Container) board.getActionBar()));
		assertTrue(shown.startsWith("Turn.Imp : " + (board.getCurrentTurn() + 1) + "."), shown);
		assertEquals(shown, onEdt(() -> turnText(board.createActionBar(true))));
	}

	static String turnText(java.awt.Container c) {
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof javax.swing.JLabel && String.valueOf(((javax.swing.JLabel) k).getText()).startsWith("Turn.Imp")) return ((javax.swing.JLabel) k).getText();
			if (k instanceof java.awt.Container) {
				String r = turnText((java.awt.Container) k);
				if (r != null) return r;
			}
		}
		return null;
	}

	/** Damage allocation through the DAC table destroys boxes; undo takes back one box, then all. */
	@Test
	void damageAndUndo() throws Exception {
		FCShipGamePiece ship = addShip("Federation CA (Fleet)");
		SSD ssd = ship.getSSD();
		onEdt(() -> plugin.allocateDamage(new DACAllocator(plugin.getDACFilePath("dac.table"), ssd, "CA", 0),
				ship.getAttributeObject(), 4, false));
		int hit = destroyed(ship.getSSD());
		assertTrue(hit > 0 && hit <= 4, "destroyed " + hit);
		onEdt(() -> { ship.undoDamage(1); return null; });
		assertEquals(hit - 1, destroyed(ship.getSSD()));
		onEdt(() -> { ship.undoDamage(-1); return null; });
		assertEquals(0, destroyed(ship.getSSD()));
	}

	/** Auto hull selection: a hull hit lands on the forward hull box when on; when off the player is asked and picks the plain hull. */
	@Test
	void autoHullSelection() throws Exception {
		boolean was = FCPlugin.isAutoHullSelection();
		try {
			for (boolean auto : new boolean[] { true, false }) {
				SSD ssd = new SSD("SSD=none\nSSD=12,12\nSSD=10,10,19, ,0\nSSD=24,10,11, ,0\n".getBytes());
				FCPlugin.autoHullSelection = auto;
				// roll 1: bridge, flag and torpedo find no box, the hull cell takes the hit
				Runnable hit = () -> new DACAllocator(plugin.getDACFilePath("dac.table"), ssd, "CA", 0).applyDamage(1, 1, false);
				if (auto) onEdt(() -> { hit.run(); return null; });
				else answer(hit, "Choose System Box", d -> {
					javax.swing.JComboBox<?> box = find(d, javax.swing.JComboBox.class);
					for (int i = 0; i < box.getItemCount(); i++) if (!box.getItemAt(i).toString().contains("Forward")) box.setSelectedIndex(i);
					find(d, javax.swing.JButton.class).doClick();
				});
				assertEquals(auto, ssd.findBoxByKind(11, true) == null);
				assertEquals(auto, ssd.findBoxByKind(19, true) != null);
			}
		} finally {
			FCPlugin.autoHullSelection = was;
		}
	}

	/** A warp hit among warp boxes of different labels lands on the upper left one, on the plain and the Dragon DAC, without asking. */
	@Test
	void warpHitAutoSelection() throws Exception {
		for (boolean dragon : new boolean[] { false, true }) {
			SSD ssd = new SSD("SSD=none\nSSD=12,12\nSSD=10,24,12,A,0\nSSD=10,10,12,B,0\n".getBytes());
			// roll 2 of dac.table and roll 5 of the Dragon table start with a left warp hit
			onEdt(() -> dragon ? new DragonDacAllocator(plugin.getDACFilePath("dragon_dac.table"), ssd, "CA").applyDamage(5, 1, false)
					: new DACAllocator(plugin.getDACFilePath("dac.table"), ssd, "CA", 0).applyDamage(2, 1, false));
			assertEquals(SSD.SSDBox_Destroyed, ssd.findBoxByExactLocation(10, 10).getState(), dragon ? "dragon" : "plain");
			assertEquals(SSD.SSDBox_Undamaged, ssd.findBoxByExactLocation(10, 24).getState());
		}
	}

	/** A drone rack takes its kind's two hits before it is destroyed. */
	@Test
	void droneRackTakesTwoHits() throws Exception {
		SSD.Box rack = addShip("Klingon D7 (Fleet)").getSSD().findBoxByKind(14, true)[0];
		rack.incrementHits();
		assertEquals(SSD.SSDBox_Undamaged, rack.getState());
		assertEquals(1, rack.getNumOfHitsLeft());
		rack.incrementHits();
		assertEquals(SSD.SSDBox_Destroyed, rack.getState());
	}

	/** A repaired drone rack takes its two hits again before it is destroyed. */
	@Test
	void repairedDroneRackTakesTwoHits() throws Exception {
		SSD.Box rack = addShip("Klingon D7 (Fleet)").getSSD().findBoxByKind(14, true)[0];
		rack.incrementHits();
		rack.incrementHits();
		rack.changeState(SSD.SSDBox_Undamaged);
		assertEquals(2, rack.getNumOfHitsLeft());
		rack.incrementHits();
		assertEquals(SSD.SSDBox_Undamaged, rack.getState());
	}

	/** A ship's opaque title, text, damage and fill colours come back after save and load. */
	@Test
	void shipColoursSaveAndLoad() {
		SSD ssd = new SSD("SSD=none\nSSD=12,12\nSSD=10,10,19, ,0\n".getBytes());
		ssd.titleColor = new java.awt.Color(0x10, 0x20, 0x30);
		ssd.textColor = java.awt.Color.blue;
		ssd.damageColor = java.awt.Color.red;
		ssd.boxFillColor = new java.awt.Color(1, 2, 3, 4);
		java.io.StringWriter out = new java.io.StringWriter();
		ssd.saveShip(new java.io.PrintWriter(out, true));
		SSD back = new SSD(out.toString().getBytes());
		assertEquals(ssd.titleColor, back.titleColor);
		assertEquals(java.awt.Color.blue, back.textColor);
		assertEquals(java.awt.Color.red, back.damageColor);
		assertEquals(ssd.boxFillColor, back.boxFillColor);
	}

	/** SSD view export and import: the damage of an exported SSD lands on another ship's SSD. */
	@Test
	void ssdExportImport() throws Exception {
		SSD ssd = addShip("Klingon D7 (Fleet)").getSSD();
		ssd.findBoxByKind(30, true)[0].markDestroyed();
		String export = gub.Util.exportString(ssd);
		SSD other = addShip("Klingon D7 (Squadron)").getSSD();
		SSD.importString(other, export);
		assertEquals(1, destroyed(other));
		assertThrows(gub.exceptions.LoadFailedException.class,
				() -> SSD.importString(addShip("Federation CA (Fleet)").getSSD(), export));
	}

	/** Firing an armed photon empties it through the weapons.state diagram. */
	@Test
	void firingEmptiesArmedWeapon() throws Exception {
		FCShipGamePiece ship = addShip("Federation CA (Fleet)");
		FCShipGamePieceAttributes attrs = (FCShipGamePieceAttributes) ship.getAttributeObject();
		SystemBoxStatus photon = null;
		for (SystemBoxStatus s : attrs.getSystemBoxStatus()) if (s.getKind() == 10) photon = s;
		photon.setCurrentState("Armed");
		assertEquals(0.0, attrs.costOfChangeSystemBoxState(photon, "Empty", 0));
		attrs.changeSystemBoxState(photon, "Empty", 0);
		assertEquals("Empty", photon.getCurrentState());
	}

	/** Weapon status window: a ship's weapons are listed and leave with the ship. */
	@Test
	void weaponStatusWindow() throws Exception {
		FCShipGamePiece ship = addShip("Federation CA (Fleet)");
		SystemBoxStatusPanel panel = new SystemBoxStatusPanel(gc);
		panel.addPiece((gub.plugins.game.fc.gp.FCMovingGamePieceAttributes) ship.getAttributeObject());
		javax.swing.JTable table = (javax.swing.JTable) ((javax.swing.JScrollPane) panel.getComponent(0)).getViewport().getView();
		assertTrue(table.getRowCount() >= 10);
		panel.removePiece(ship.getID());
		assertEquals(0, table.getRowCount());
	}

	/** SSD definition tool: a grid of boxes is added and Undo Last Add removes exactly it. */
	@Test
	void definitionGridAddAndUndo() {
		SSD ssd = new SSD(true);
		ssd.addBoxes(10, 10, 3, 2, 1, 1, "A", SSD.ARC_360, 4, null);
		ssd.addBoxes(100, 100, 1, 1, 1, 1, "B", 0, 10, null);
		assertEquals(7, ssd.getSortedBoxes().size());
		ssd.removeBoxes(10, 10, 3, 2);
		assertEquals(1, ssd.getSortedBoxes().size());
		assertNotNull(ssd.findBoxByExactLocation(100, 100));
	}

	/** Option mounts: the last row offers only one-box options, a smaller pick frees the covered row again, and a covering pick destroys the covered box on the ship's SSD. */
	@Test
	void optionMountSelection() throws Exception {
		String text = "SSD=none\nSSD=12,12\nSSD=10,10,62, ,0\nSSD=24,10,62, ,0\n";
		SSD ssd = new SSD(text.getBytes());
		SSD.Box[] boxes = ssd.findBoxByKind(62);
		OptionSelectionPanel panel = onEdt(() -> new OptionSelectionPanel(62, boxes));
		javax.swing.JComboBox<?> first = (javax.swing.JComboBox<?>) panel.optionMounts.get(0);
		javax.swing.JComboBox<?> last = (javax.swing.JComboBox<?>) panel.optionMounts.get(1);
		for (int i = 0; i < last.getItemCount(); i++) {
			Object o = last.getItemAt(i);
			if (o instanceof OptionSelection.OptionBox) assertEquals(1, ((OptionSelection.OptionBox) o).getSize());
		}
		Object big = null, small = null;
		for (int i = 0; i < first.getItemCount(); i++) {
			Object o = first.getItemAt(i);
			if (!(o instanceof OptionSelection.OptionBox)) continue;
			if (((OptionSelection.OptionBox) o).getSize() == 2) big = o;
			else small = o;
		}
		Object b = big, sm = small;
		onEdt(() -> { first.setSelectedItem(b); first.setSelectedItem(sm); return null; });
		assertTrue(last.isEnabled());
		assertTrue(last.getSelectedItem() instanceof OptionSelection.OptionBox);
		assertEquals(2, onEdt(() -> panel.getOptionString()).length());
		onEdt(() -> { first.setSelectedItem(b); return null; });
		SSD ship = new SSD(text.getBytes());
		onEdt(() -> { panel.setOptionMounts(ship); return null; });
		assertEquals(SSD.SSDBox_Destroyed, ship.findBoxByExactLocation(boxes[1].getX(), boxes[1].getY()).getState());
	}

	/** Energy allocation: a committed EA leaves the table's energy and, on END_EA, sets the speed; overspending is refused. */
	@Test
	void energyAllocation() throws Exception {
		FCShipGamePiece ship = addShip("Federation CA (Fleet)");
		FCShipGamePieceAttributes attrs = (FCShipGamePieceAttributes) ship.getAttributeObject();
		int turn = plugin.getCurrentTurnImpulse().getTurn();
		gub.plugins.game.fc.ui.EnergyAllocationTableModel ea = new gub.plugins.game.fc.ui.EnergyAllocationTableModel(gc);
		ea.startEa();
		ea.setValueAt("99", 0, gub.plugins.game.fc.ui.EnergyAllocationTableModel.BASE_SPEED_COLUMN);
		assertThrows(IllegalStateException.class, () -> ea.endEa(turn));
		for (int c = 0; c < ea.getColumnCount(); c++) if (ea.getColumnName(c).startsWith("Photon")) ea.setValueAt("Empty", 0, c);
		ea.setValueAt("8", 0, gub.plugins.game.fc.ui.EnergyAllocationTableModel.BASE_SPEED_COLUMN);
		double left = Double.parseDouble((String) ea.getValueAt(0, gub.plugins.game.fc.ui.EnergyAllocationTableModel.AVAIL_ENERGY_COLUMN));
		ea.endEa(turn);
		assertEquals(left, attrs.getTotalEnergyLeft());
		onEdt(() -> { plugin.sendEndEnergyAllocation(); return null; });
		assertEquals(8, ship.getBaseSpeed());
	}

	static int moves(FCShipGamePiece ship, int from, int to) {
		int n = 0;
		for (int i = from; i < to; i++) if (ship.movesImpulse(i)) n++;
		return n;
	}

	/** Movement: speed 8 moves once per four impulses; +1 adds a move to the group, Cancel Move drops one. */
	@Test
	void movement() throws Exception {
		FCShipGamePiece ship = addShip("Federation CA (Fleet)");
		ship.setBaseSpeed(8);
		assertEquals(8, moves(ship, 0, 32));
		ship.addMoves(4, 1);
		assertEquals(2, moves(ship, 4, 8));
		assertThrows(IllegalArgumentException.class, () -> ship.addMoves(4, 3));
		assertThrows(IllegalArgumentException.class, () -> ship.addMoves(5, 1));
		int first = 0;
		while (!ship.movesImpulse(first)) first++;
		ship.cancelMove(first);
		assertTrue(ship.wasMoveCancelled(first));
		assertEquals(8, moves(ship, 0, 32));
	}

	/** End of turn: the dialog lists the armed photons and OK empties the one set to Empty. */
	@Test
	void endOfTurn() throws Exception {
		FCShipGamePiece ship = addShip("Federation CA (Fleet)");
		FCShipGamePieceAttributes attrs = (FCShipGamePieceAttributes) ship.getAttributeObject();
		for (SystemBoxStatus s : attrs.getSystemBoxStatus()) if (s.getKind() == 10) s.setCurrentState("Armed");
		assertTrue(ship.hasMultiTurnArmingWeapon());
		gub.plugins.game.fc.ui.DlgEndOfTurn dlg = onEdt(() -> new gub.plugins.game.fc.ui.DlgEndOfTurn(null, java.util.List.of(attrs), plugin));
		javax.swing.JTable table = find(dlg.getContentPane(), javax.swing.JTable.class);
		int row = 0;
		while (((gub.plugins.game.fc.ui.EndOfTurnWeaponTableModel.WeaponEOTState) ((gub.plugins.game.fc.ui.EndOfTurnWeaponTableModel) table.getModel()).getWeapons().get(row)).getBox().getKind() != 10) row++;
		assertTrue(java.util.Arrays.asList(((gub.plugins.game.fc.ui.EndOfTurnWeaponTableModel) table.getModel()).getPossibleModes(row)).contains("Empty"));
		table.setValueAt("Empty", row, 2);
		onEdt(() -> { dlg.onokBtn(); return null; });
		long empty = java.util.Arrays.stream(attrs.getSystemBoxStatus()).filter(s -> s.getKind() == 10 && "Empty".equals(s.getCurrentState())).count();
		assertEquals(1, empty);
	}

	/** Simultaneous decision: the announced order of the only player is shown and logged, and the session ends. */
	@Test
	void simultaneousDecision() throws Exception {
		addShip("Klingon D7 (Fleet)");
		int before = gc.getPersonalLog().getEventLog().numOfEntries();
		onEdt(() -> { plugin.simultaneousDecision(true); return null; });
		SimultaneousDecisionDlg dlg = onEdt(() -> {
			for (Window w : Window.getWindows()) if (w instanceof SimultaneousDecisionDlg && w.isShowing()) return (SimultaneousDecisionDlg) w;
			return null;
		});
		onEdt(() -> {
			find(dlg, javax.swing.JTextArea.class).setText("fire A");
			dlg.actionPerformed(new java.awt.event.ActionEvent(dlg, 0, SimultaneousDecisionDlg.ACTION_FIRE));
			return null;
		});
		onEdt(() -> null);
		assertNull(plugin.getKindOfOrders());
		assertEquals(before + 1, gc.getPersonalLog().getEventLog().numOfEntries());
		assertTrue(gc.getPersonalLog().getEventLog().getEvent(before).contains("fire A"), gc.getPersonalLog().getEventLog().getEvent(before));
	}

	/** Launching: a drone from a rack and a shuttle from a bay come onto the board at the ship, labelled from it. */
	@Test
	void launchDroneAndShuttle() throws Exception {
		FCShipGamePiece d7 = addShip("Klingon D7 (Fleet)");
		FCShipGamePiece ca = addShip("Federation CA (Fleet)");
		int before = gc.getGameBoard().getGamePieces(false).size();
		onEdt(() -> {
			d7.launchExpendable(new gub.plugins.game.fc.ui.MultiTargetSelection(d7, d7.getSSD().findBoxByKind(14, true)[0], new gub.gp.GamePieceListInfo(ca)));
			ca.launchShuttle(new gub.plugins.game.fc.ui.MultiTargetSelection(ca, ca.getSSD().findBoxByKind(9, true)[0], null));
			return null;
		});
		java.util.Vector pieces = gc.getGameBoard().getGamePieces(false);
		assertEquals(before + 2, pieces.size());
		gub.plugins.game.fc.gp.FCSeekingWeaponGamePiece drone = null;
		gub.plugins.game.fc.gp.FCShuttleGamePiece shuttle = null;
		for (Object o : pieces) {
			if (o instanceof gub.plugins.game.fc.gp.FCSeekingWeaponGamePiece) drone = (gub.plugins.game.fc.gp.FCSeekingWeaponGamePiece) o;
			if (o instanceof gub.plugins.game.fc.gp.FCShuttleGamePiece) shuttle = (gub.plugins.game.fc.gp.FCShuttleGamePiece) o;
		}
		assertTrue(drone.getLabel().startsWith("Klingon D7 (Fleet)-D") && drone.getLabel().endsWith("-Federation CA (Fleet)"), drone.getLabel());
		assertEquals(d7.getID(), drone.getLaunchUnitId());
		assertEquals(ca.getID(), shuttle.getLaunchUnitId());
		assertEquals(ca.getBoardLocation(), shuttle.getBoardLocation());
	}

	/** A drone launched with no target still comes onto the board, labelled from its launcher; a shuttle with no ship on the board to land on stays put. */
	@Test
	void launchWithoutTargetAndLandWithoutShip() throws Exception {
		gub.plugins.game.fc.gp.FCShuttleGamePiece shuttle = onEdt(() -> {
			gub.plugins.game.fc.gp.FCShuttleGamePiece p = (gub.plugins.game.fc.gp.FCShuttleGamePiece) plugin.getGamePieceDef("General Shuttle").createGamePiece();
			p.setBoardLocation(5, 5);
			gc.addPieceToBoard(p);
			return p;
		});
		assertFalse(onEdt(() -> shuttle.land()));
		assertSame(shuttle, gc.getGamePiece(shuttle.getID()));
		FCShipGamePiece d7 = addShip("Klingon D7 (Fleet)");
		onEdt(() -> {
			d7.launchExpendable(new gub.plugins.game.fc.ui.MultiTargetSelection(d7, d7.getSSD().findBoxByKind(14, true)[0], null));
			return null;
		});
		gub.plugins.game.fc.gp.FCSeekingWeaponGamePiece drone = piece(gub.plugins.game.fc.gp.FCSeekingWeaponGamePiece.class);
		assertTrue(drone.getLabel().startsWith("Klingon D7 (Fleet)-D"), drone.getLabel());
		assertEquals(d7.getID(), drone.getLaunchUnitId());
	}

	/** Cloak costs: leaving phase Other Functions charges a newly cloaked ship four times its cloak cost. */
	@Test
	void cloakCost() throws Exception {
		FCShipGamePiece ship = addShip("Klingon D7 (Fleet)");
		FCShipGamePieceAttributes attrs = (FCShipGamePieceAttributes) ship.getAttributeObject();
		FCGameBoard board = (FCGameBoard) gc.getGameBoard();
		FCGameBoardAttributes.TurnImpulse start = board.getCurrentTurnImpulse();
		attrs.setMovementCost(1);
		attrs.setEnergyLeft(20);
		attrs.setCloaked(true);
		double before = attrs.getTotalEnergyLeft();
		onEdt(() -> {
			board.setCurrentTurnImpulse(new FCGameBoardAttributes.TurnImpulse(1, 3, FCGameBoardAttributes.OTHER_PHASE));
			plugin.nextImpulse();
			board.setCurrentTurnImpulse(start);
			return null;
		});
		assertEquals(before - 12, attrs.getTotalEnergyLeft());
		assertEquals(1, attrs.getNumberOfImpulsesCloaked());
	}

	/** Tractor: the towing and towed ships share a link group and the faster towed ship drops one step of the table. */
	@Test
	void tractor() throws Exception {
		FCShipGamePiece ca = addShip("Federation CA (Fleet)");
		FCShipGamePiece d7 = addShip("Klingon D7 (Fleet)");
		ca.setMovementCost(1);
		d7.setMovementCost(1);
		ca.setBaseSpeed(8);
		d7.setBaseSpeed(16);
		onEdt(() -> { plugin.tractor(ca, java.util.List.of(d7)); return null; });
		String link = FCPlugin.TRACTOR_LINK + ca.getID() + "&" + d7.getID();
		assertTrue(ca.getGroups().contains(link) && d7.getGroups().contains(link));
		assertEquals(8, d7.getBaseSpeed());
		assertEquals(16, d7.getPreviousSpeed());
		assertEquals(0, ca.getBaseSpeed());
	}

	/** Tractor energy: the towing ship pays one energy for its tractor beam and one more as the towed ship has powered movement. */
	@Test
	void tractorCostsEnergy() throws Exception {
		FCShipGamePiece ca = addShip("Federation CA (Fleet)");
		FCShipGamePiece d7 = addShip("Klingon D7 (Fleet)");
		FCShipGamePieceAttributes attrs = (FCShipGamePieceAttributes) ca.getAttributeObject();
		attrs.setEnergyLeft(20);
		double before = attrs.getTotalEnergyLeft();
		onEdt(() -> { plugin.tractor(ca, java.util.List.of(d7)); return null; });
		assertEquals(before - 2, attrs.getTotalEnergyLeft());
	}

	/** Impulse alarm: an alarm set for the next impulse fires when the board reaches it; one for a later impulse does not. */
	@Test
	void impulseAlarm() throws Exception {
		FCGameBoard board = (FCGameBoard) gc.getGameBoard();
		gub.board.alarm.AlarmController ac = new gub.board.alarm.AlarmController(gc);
		gub.plugins.game.fc.alarm.ImpulseAlarm next = new gub.plugins.game.fc.alarm.ImpulseAlarm(), later = new gub.plugins.game.fc.alarm.ImpulseAlarm();
		next.setCriteria(new gub.plugins.game.fc.alarm.ImpulseAlarmCriteria(board.getNextImpulse()));
		later.setCriteria(new gub.plugins.game.fc.alarm.ImpulseAlarmCriteria(new FCGameBoardAttributes.TurnImpulse(99, 1, 1)));
		next.setMessage("now");
		onEdt(() -> { ac.addAlarm(next); ac.addAlarm(later); plugin.nextImpulse(); plugin.previousImpulse(); ac.deleteAlarm(next); ac.deleteAlarm(later); return null; });
		assertEquals(gub.board.alarm.Alarm.FIRED_NOREPEAT, next.getStatus());
		assertEquals(gub.board.alarm.Alarm.UNFIRED, later.getStatus());
	}

	/** Guards: the ship popup's Ship Info Sheets > SSD... brings the ship forward in My SSDs, where Assign Guards then Commit stores the selected boxes as its guard posts. */
	@Test
	void assignGuards() throws Exception {
		addShip("Federation CA (Fleet)");
		FCShipGamePiece ship = addShip("Klingon D7 (Fleet)");
		SSD ssd = ship.getSSD();
		SSD.Box bridge = ssd.findBoxByKind(1, true)[0];
		onEdt(() -> {
			((javax.swing.AbstractButton) MenuUtil.findActionItem(ship.getPopupMenu(), "SSD...")).doClick();
			MultishipSSDPanel panel = find(((FCGamePanel) ship.getGameFrame().getGamePanel()).getTabsMain(), MultishipSSDPanel.class);
			javax.swing.JTabbedPane tabs = find(panel, javax.swing.JTabbedPane.class);
			assertEquals(ship.getLabel(), tabs.getTitleAt(tabs.getSelectedIndex()));
			javax.swing.JComboBox actions = find(panel, javax.swing.JComboBox.class);
			actions.setSelectedItem("Assign Guards");
			panel.actionPerformed(new java.awt.event.ActionEvent(panel, 0, "go_button"));
			ssd.addSelectedBoxList(bridge);
			actions.setSelectedItem("Commit Guard Assignment");
			panel.actionPerformed(new java.awt.event.ActionEvent(panel, 0, "go_button"));
			return null;
		});
		ssd.setSelectedBoxString(((FCShipGamePieceAttributes) ship.getAttributeObject()).getGuardAssignments());
		assertEquals(java.util.List.of(bridge), ssd.getSelectedBoxesList());
	}

	/** Charts and snapshot: the chart windows open from the board menu, and snapshots go to numbered GIFs of the impulse. */
	@Test
	void chartsAndSnapshot(@org.junit.jupiter.api.io.TempDir java.io.File dir) throws Exception {
		FCGameBoard board = (FCGameBoard) gc.getGameBoard();
		FCGameBoardPopupMenu menu = (FCGameBoardPopupMenu) board.getPopupMenu();
		onEdt(() -> {
			menu.actionPerformed(new java.awt.event.ActionEvent(menu, 0, FCGameBoardPopupMenu.ACTION_WEAPON_CHART_POPUP));
			menu.actionPerformed(new java.awt.event.ActionEvent(menu, 0, FCGameBoardPopupMenu.ACTION_MISC_CHART_POPUP));
			board.snapshotFilename = dir + "/snap";
			board.takeSnapshot();
			board.takeSnapshot();
			return null;
		});
		assertTrue(menu.weaponsDlg.isShowing() && menu.miscDlg.isShowing());
		menu.weaponsDlg.dispose();
		menu.miscDlg.dispose();
		FCGameBoardAttributes.TurnImpulse ti = board.getCurrentTurnImpulse();
		String name = dir + "/snap_" + (ti.turn + 1) + "_" + (ti.impulse + 1);
		assertNotNull(javax.imageio.ImageIO.read(new java.io.File(name + ".gif")));
		assertTrue(new java.io.File(name + "_1.gif").exists());
	}

	/** Fighter squadrons: fighters group into squadron tabs; the change table moves one to a new squadron and damages it. */
	@Test
	void fighterSquadrons() throws Exception {
		gub.plugins.game.fc.gp.FCShuttleGamePiece[] f = new gub.plugins.game.fc.gp.FCShuttleGamePiece[2];
		MultiSquadronPanel panel = onEdt(() -> {
			MultiSquadronPanel p = new MultiSquadronPanel(plugin, true);
			for (int i = 0; i < 2; i++) {
				f[i] = (gub.plugins.game.fc.gp.FCShuttleGamePiece) plugin.getGamePieceDef("Federation F-14").createGamePiece();
				f[i].setLabel("F-14 " + i);
				f[i].setSquadronName("Red");
				gc.addPieceToBoard(f[i]);
				p.addPiece(f[i].getAttributeObject());
			}
			return p;
		});
		assertEquals(1, panel.getNumOfPieces());
		FighterSquadronTableModel model = new FighterSquadronTableModel(gc, java.util.List.of(f[0].getID(), f[1].getID()));
		model.setValueAt("Blue", 1, model.SQUADRON_NAME_COLUMN);
		model.setValueAt("2", 1, model.DAMAGE_COLUMN);
		model.setValueAt("999", 0, model.DAMAGE_COLUMN);
		onEdt(() -> { model.submitChanges(); panel.updatePiece(f[1].getAttributeObject()); return null; });
		assertEquals(2, panel.getNumOfPieces());
		assertEquals("Blue", f[1].getSquadronName());
		assertEquals(2, f[1].getDamageTaken());
		assertEquals(0, f[0].getDamageTaken());
	}

	/** Fighter definition tool: a fighter definition saved by the tool's definition reloads with the same boxes and properties. */
	@Test
	void fighterDefinitionSaveLoad(@org.junit.jupiter.api.io.TempDir java.io.File dir) throws Exception {
		FighterDefinition def = new FighterDefinition(true, false);
		def.loadDefinition("fed_f14.fighter_def", "src/main/resources/data/fc/fighters", false);
		def.saveDefinition("copy.fighter_def", dir.getPath());
		FighterDefinition back = new FighterDefinition("copy.fighter_def", dir.getPath(), false);
		assertEquals(3, back.getSSD().getTotalBoxes());
		assertEquals(def.getSSD().getWeaponBoxes(false).length, back.getSSD().getWeaponBoxes(false).length);
		assertEquals("15", back.getProperty("max_speed"));
	}

	/** Transport: the ship's first transport this turn costs one movement cost of energy, a second one nothing. */
	@Test
	void transportCost() throws Exception {
		FCShipGamePiece ship = addShip("Federation CA (Fleet)");
		FCShipGamePieceAttributes attrs = (FCShipGamePieceAttributes) ship.getAttributeObject();
		attrs.setMovementCost(1);
		attrs.setEnergyLeft(10);
		double before = attrs.getTotalEnergyLeft();
		ship.useTransporter();
		ship.useTransporter();
		assertEquals(before - 1, attrs.getTotalEnergyLeft());
	}

	/** The messages the plugin sends while the job runs. */
	static java.util.List<String> messages(Callable<Object> job) throws Exception {
		java.util.List<String> sent = new java.util.concurrent.CopyOnWriteArrayList<>();
		gub.event.GamePluginListener l = e -> {
			if (GamePlugin.SEND_MESSAGE.equals(e.getType())) sent.add(((GamePlugin.SendMessage) e.getObject()).getMessage());
		};
		gc.addGamePluginListener(l);
		try {
			job.call();
			for (int i = 0; i < 3; i++) onEdt(() -> null);
		} finally {
			gc.removeGamePluginListener(l);
		}
		return sent;
	}

	/** Starts an action that opens a dialog on the EDT, lets answer fill in the dialog and waits for the action to end. */
	static void answer(Runnable action, String title, java.util.function.Consumer<JDialog> answer) throws Exception {
		answer(action, new String[] { title }, java.util.List.of(answer));
	}

	/** Like answer, for an action that opens the titled dialogs one after another, each answered in turn. */
	static void answer(Runnable action, String[] titles, java.util.List<java.util.function.Consumer<JDialog>> answers) throws Exception {
		java.util.concurrent.CompletableFuture<Object> done = new java.util.concurrent.CompletableFuture<>();
		driving = true;
		try {
			SwingUtilities.invokeLater(() -> { try { action.run(); done.complete(null); } catch (Throwable t) { done.completeExceptionally(t); } });
			for (int k = 0; k < titles.length; k++) {
				String title = titles[k];
				JDialog dlg = null;
				for (int i = 0; i < 100 && dlg == null; i++) {
					Thread.sleep(50);
					dlg = onEdt(() -> {
						for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) return (JDialog) w;
						return null;
					});
				}
				assertNotNull(dlg, title);
				JDialog d = dlg;
				java.util.function.Consumer<JDialog> answer = answers.get(k);
				onEdt(() -> { answer.accept(d); return null; });
			}
			done.get(10, java.util.concurrent.TimeUnit.SECONDS);
		} finally {
			driving = false;
		}
	}

	static void go(SSDPanel panel, String action) {
		find(panel, javax.swing.JComboBox.class).setSelectedItem(action);
		panel.actionPerformed(new java.awt.event.ActionEvent(panel, 0, "go_button"));
	}

	/** Adjust Energy and Adjust Marines: the SSD panel's input dialogs set the ship's energy, battery and boarding parties on OK. */
	@Test
	void adjustEnergyAndMarines() throws Exception {
		FCShipGamePiece ship = addShip("Federation CA (Fleet)");
		SSDPanel panel = onEdt(() -> new SSDPanel(ship));
		answer(() -> go(panel, "Adjust Energy"), "Adjust Energy", d -> {
			java.awt.Container ep = find(d, gub.plugins.game.fc.ui.EnergyPanel.class);
			((javax.swing.JTextField) ep.getComponent(1)).setText(" 12.5 ");
			((javax.swing.JTextField) ep.getComponent(3)).setText("2");
			find(d, javax.swing.JButton.class).doClick();
		});
		assertEquals(12.5, ship.getEnergyLeft());
		assertEquals(2.0, ship.getBatteryLeft());
		answer(() -> go(panel, "Adjust Marines"), "Input", d -> {
			find(d, javax.swing.JTextField.class).setText(" 7 ");
			find(d, javax.swing.JButton.class).doClick();
		});
		assertEquals(7, ship.getBoardParties());
		answer(() -> go(panel, "Adjust Marines"), "Input", d -> {
			find(d, javax.swing.JTextField.class).setText("many");
			find(d, javax.swing.JButton.class).doClick();
		});
		assertEquals(7, ship.getBoardParties());
	}

	/** Dice: the board's dice buttons roll the chosen number of times and announce each total. */
	@Test
	void dice() throws Exception {
		FCGameBoardPopupMenu menu = (FCGameBoardPopupMenu) gc.getGameBoard().getPopupMenu();
		GUB.setDieRoller(0);
		java.util.List<String> sent = messages(() -> {
			menu.numOfDice.setSelectedItem("3");
			menu.actionPerformed(new java.awt.event.ActionEvent(menu, 0, FCGameBoardPopupMenu.ACTION_ROLL_2DICE));
			menu.actionPerformed(new java.awt.event.ActionEvent(menu, 0, FCGameBoardPopupMenu.ACTION_ROLL_1DIE));
			return null;
		});
		assertEquals(2, sent.size(), sent.toString());
		String[] two = sent.get(0).substring(sent.get(0).indexOf("Rolls 2d6: ") + 11).split(", ");
		assertEquals(3, two.length, sent.get(0));
		for (String t : two) assertTrue(Integer.parseInt(t) >= 2 && Integer.parseInt(t) <= 12, t);
		String[] one = sent.get(1).substring(sent.get(1).indexOf("Rolls 1d6: ") + 11).split(", ");
		assertEquals(3, one.length, sent.get(1));
		for (String t : one) assertTrue(Integer.parseInt(t) >= 1 && Integer.parseInt(t) <= 6, t);
	}

	static PanelManagementDlg.PanelGroup group(PanelManagementDlg dlg, int i) {
		return (PanelManagementDlg.PanelGroup) dlg.groups.get(i);
	}

	/** PA panels: Panel Management stores the energy set per panel group on the SSD; switching a group off releases its energy. */
	@Test
	void paPanelManagement() throws Exception {
		FCShipGamePiece ship = addShip("Andromedan Conquistador");
		FCShipGamePieceAttributes attrs = (FCShipGamePieceAttributes) ship.getAttributeObject();
		SSD ssd = ship.getSSD();
		assertEquals(2, attrs.getPanelGroups().length);
		javax.swing.AbstractButton item = (javax.swing.AbstractButton) MenuUtil.findActionItem(onEdt(() -> ship.getPopupMenu()), FCShipGamePiece.MANAGE_PANELS);
		answer(item::doClick, "PA Panel Management", d -> {
			group((PanelManagementDlg) d, 0).model.setValueAt("7", 0, 1);
			group((PanelManagementDlg) d, 1).model.setValueAt("4", 0, 1);
			find(d, javax.swing.JButton.class).doClick();
		});
		assertEquals(7, PaPanelUtil.getPanel(ssd, "A").getEnergy());
		assertEquals(4, PaPanelUtil.getPanel(ssd, "B").getEnergy());
		assertEquals(1, attrs.getPanelLevel());
		PanelManagementDlg off = onEdt(() -> new PanelManagementDlg(null, attrs, plugin));
		assertEquals(1, off.panelLevel.getSelectedIndex());
		onEdt(() -> {
			group(off, 1).onOff.setSelectedIndex(0);
			off.actionPerformed(new java.awt.event.ActionEvent(off, 0, "OK"));
			return null;
		});
		onEdt(() -> null);
		assertEquals("4", off.energyReleased.getText());
		assertEquals(0, PaPanelUtil.getPanel(ssd, "B").getEnergy());
		assertEquals(7, PaPanelUtil.getPanel(ssd, "A").getEnergy());
		assertEquals(PaPanelUtil.PANEL_OFF, attrs.getPanelGroups()[1].getStatus());
		assertEquals(1, attrs.getPanelLevel());
	}

	/** PA panel damage: the Andromedan damage dialog fills a group up to ten per panel, the rest goes to internals, and undo restores it. */
	@Test
	void paPanelDamage() throws Exception {
		FCShipGamePiece ship = addShip("Andromedan Conquistador");
		FCShipGamePieceAttributes attrs = (FCShipGamePieceAttributes) ship.getAttributeObject();
		SSD ssd = ship.getSSD();
		PanelReinforcementDlg dlg = (PanelReinforcementDlg) onEdt(() -> attrs.getDamageDlg(null, attrs, plugin));
		onEdt(() -> {
			PanelReinforcementDlg.PanelGroup fore = (PanelReinforcementDlg.PanelGroup) dlg.groups.get(0);
			fore.appliedDamage.setText("23");
			((javax.swing.JButton) fore.appliedDamage.getParent().getParent().getParent().getComponent(1)).doClick();
			dlg.actionPerformed(new java.awt.event.ActionEvent(dlg, 0, "OK"));
			return null;
		});
		onEdt(() -> null);
		assertEquals(3, dlg.getTotalInternals());
		assertEquals(20, PaPanelUtil.getPanel(ssd, "A").getEnergy());
		onEdt(() -> { ship.undoDamage(-1); return null; });
		assertEquals(0, PaPanelUtil.getPanel(ssd, "A").getEnergy());
	}

	/** A hit on a PA panel lowers its group's capacity to ten per remaining panel and releases the energy above it. */
	@Test
	void paPanelHitReleasesEnergy() throws Exception {
		SSD ssd = addShip("Andromedan Conquistador").getSSD();
		PaPanelUtil.Panel fore = PaPanelUtil.getPanel(ssd, "A");
		fore.setEnergy(15);
		PaPanelUtil.setPanelEnergy(ssd, "A", fore);
		java.util.List<String> sent = messages(() -> {
			new PanelReinforcementDlg.PanelDegradationDamage(ssd, plugin).hitAllocated(new gub.plugins.game.fc.event.DamageEvent(6, 29, ssd.findBoxByKind(46, true)[0]));
			return null;
		});
		assertEquals(10, PaPanelUtil.getPanel(ssd, "A").getEnergy());
		assertTrue(sent.get(0).contains("releases 5"), sent.toString());
	}

	/** H&R raids: boxes picked on an opponent's SSD go to the target's owner; once allowed, an unguarded box is disabled on a roll under 3 and a guarded one only after a guard roll of 6. */
	@Test
	void hitAndRunRaid() throws Exception {
		FCShipGamePiece target = addShip("Klingon D7 (Fleet)");
		SSD ssd = target.getSSD();
		SSD.Box bridge = ssd.findBoxByKind(1, true)[0], flag = ssd.findBoxByKind(2, true)[0];
		((FCShipGamePieceAttributes) target.getAttributeObject()).setGuardAssignments(new StringBuffer(flag.getPositionLine()));
		java.util.Map<String, gub.event.GamePluginEvent> net = new java.util.concurrent.ConcurrentHashMap<>();
		gub.event.GamePluginListener l = e -> net.put(e.getType(), e);
		gc.addGamePluginListener(l);
		java.util.List<String> sent;
		try {
			MultishipSSDPanel panel = onEdt(() -> new MultishipSSDPanel(plugin, false));
			sent = messages(() -> {
				onEdt(() -> {
					panel.addPiece(target.getAttributeObject());
					javax.swing.JComboBox actions = find(panel, javax.swing.JComboBox.class);
					actions.setSelectedItem("H&R Raids");
					panel.actionPerformed(new java.awt.event.ActionEvent(panel, 0, "go_button"));
					ssd.addSelectedBoxList(bridge);
					ssd.addSelectedBoxList(flag);
					actions.setSelectedItem("Attempt H&R Raids");
					panel.actionPerformed(new java.awt.event.ActionEvent(panel, 0, "go_button"));
					return null;
				});
				// the owner's client receives the request, answers Yes, and the raider's client receives the answer
				answer(() -> plugin.pluginEvent(net.get("HR_RAID_REQUEST")), "Request to H&R Raid", d -> {
					assertTrue(target.isAssignGuardLocked());
					find(d, JOptionPane.class).setValue(Integer.valueOf(JOptionPane.YES_OPTION));
				});
				onEdt(() -> { plugin.pluginEvent(net.get("HR_RAID_RESPONSE")); return null; });
				return null;
			});
		} finally {
			gc.removeGamePluginListener(l);
		}
		assertFalse(target.isAssignGuardLocked());
		String report = sent.stream().filter(m -> m.startsWith("H&R Raids against: " + target.getLabel())).findFirst().orElse(sent.toString());
		java.util.regex.Matcher raid = java.util.regex.Pattern.compile(bridge.getLabel() + " : H&R Roll (\\d)").matcher(report);
		java.util.regex.Matcher guard = java.util.regex.Pattern.compile(flag.getLabel() + " \\(Guarded\\): Roll (\\d)").matcher(report);
		assertTrue(raid.find() && guard.find(), report);
		assertEquals(Integer.parseInt(raid.group(1)) < 3, bridge.getState() == SSD.SSDBox_Destroyed, report);
		if (!"6".equals(guard.group(1))) assertEquals(SSD.SSDBox_Undamaged, flag.getState(), report);
	}

	static javax.swing.JButton button(java.awt.Container c, String text) {
		for (java.awt.Component k : c.getComponents()) {
			javax.swing.JButton b = k instanceof javax.swing.JButton && text.equals(((javax.swing.JButton) k).getText()) ? (javax.swing.JButton) k
					: k instanceof java.awt.Container ? button((java.awt.Container) k, text) : null;
			if (b != null) return b;
		}
		return null;
	}

	/** Opens the Units window's Launch window, picks a launch type and ticks the row of the given weapon at the first enemy; returns the window. */
	static javax.swing.JFrame launch(String type, String weapon) throws Exception {
		return onEdt(() -> {
			gub.plugins.game.fc.ui.UnitsTabPanel units = ((FCGameBoardController) gc).getUnitsTabPanel();
			units.actionPerformed(new java.awt.event.ActionEvent(units, 0, "LAUNCH"));
			javax.swing.JFrame w = null;
			for (Window x : Window.getWindows()) if (x instanceof gub.plugins.game.fc.ui.TabPanelWindows && x.isShowing()) w = (javax.swing.JFrame) x;
			find(w, javax.swing.JComboBox.class).setSelectedItem(type);
			javax.swing.JTable table = find(w, javax.swing.JTable.class);
			for (int r = 0; r < table.getRowCount(); r++) if (weapon.equals(table.getValueAt(r, 2))) table.setValueAt(Boolean.TRUE, r, 0);
			return w;
		});
	}

	static <T> T piece(Class<T> type) {
		for (Object o : gc.getGameBoard().getGamePieces(false)) if (type.isInstance(o)) return type.cast(o);
		return null;
	}

	/** Go on the SSD window before any ship is in it does nothing. */
	@Test
	void ssdGoWithoutShips() throws Exception {
		MultishipSSDPanel panel = onEdt(() -> new MultishipSSDPanel(plugin, true));
		onEdt(() -> { panel.actionPerformed(new java.awt.event.ActionEvent(panel, 0, "go_button")); return null; });
	}

	/** Launching plasma: Launch, Plasma, an armed launcher ticked at the enemy: an F torpedo leaves it, empty, and the window closes. */
	@Test
	void launchPlasma() throws Exception {
		FCShipGamePiece sph = addShip("Romulan SparrowHawk");
		FCShipGamePiece d7 = addShip("Klingon D7 (Fleet)");
		onEdt(() -> { d7.setOwner("rival"); return null; });
		SSD.Box a = sph.getSSD().findBoxByDesignation(60, "A")[0];
		SystemBoxStatus status = ((FCShipGamePieceAttributes) sph.getAttributeObject()).findSystemBoxStatus(a.getX(), a.getY());
		status.setCurrentState("Armed");
		javax.swing.JFrame w = launch("Plasma", a.getLabel());
		onEdt(() -> { button(w, "Launch !!").doClick(); return null; });
		gub.plugins.game.fc.gp.FCSeekingWeaponGamePiece plasma = piece(gub.plugins.game.fc.gp.FCSeekingWeaponGamePiece.class);
		assertTrue(plasma.getLabel().startsWith("Romulan SparrowHawk-PA(20).") && plasma.getLabel().endsWith("-Klingon D7 (Fleet)"), plasma.getLabel());
		assertEquals(20, plasma.getWarheadStrength());
		assertEquals(sph.getID(), plasma.getLaunchUnitId());
		assertEquals("Empty", status.getCurrentState());
		assertFalse(w.isDisplayable());
	}

	/** Plasma launch offers the ship's launchers and its plasma rack only while the rack holds a torpedo. */
	@Test
	void emptyPlasmaRackNotOffered() throws Exception {
		FCShipGamePiece sph = addShip("Romulan SparrowHawk");
		gub.plugins.game.fc.expendable.ExpendableBox rack = sph.getPlasmaRack("C");
		while (rack.getNumOfExpendables() > 0) rack.removeExpendable(0);
		javax.swing.JFrame w = launch("Plasma", "");
		javax.swing.JTable table = find(w, javax.swing.JTable.class);
		java.util.List<Object> offered = new java.util.ArrayList<>();
		for (int r = 0; r < table.getRowCount(); r++) offered.add(table.getValueAt(r, 2));
		onEdt(() -> { w.dispose(); return null; });
		SSD ssd = sph.getSSD();
		assertEquals(java.util.List.of(ssd.findBoxByDesignation(60, "A")[0].getLabel(), ssd.findBoxByDesignation(60, "B")[0].getLabel()), offered);
	}

	/** Launching fighters: Launch, Fighter, a fighter bay ticked: the race's fighter counter leaves the carrier at its own top speed. */
	@Test
	void launchFighter() throws Exception {
		FCShipGamePiece cvs = addShip("Federation CVS");
		FCShipGamePiece d7 = addShip("Klingon D7 (Fleet)");
		onEdt(() -> { d7.setOwner("rival"); return null; });
		javax.swing.JFrame w = launch("Fighter", cvs.getSSD().findBoxByDesignation(59, "1")[0].getLabel());
		onEdt(() -> { button(w, "Launch !!").doClick(); return null; });
		gub.plugins.game.fc.gp.FCShuttleGamePiece f = piece(gub.plugins.game.fc.gp.FCShuttleGamePiece.class);
		assertTrue(f.getLabel().startsWith("Federation CVS-S"), f.getLabel());
		assertEquals("Fighter", f.getShuttleType());
		assertEquals(15, f.getBaseSpeed());
		assertEquals(cvs.getID(), f.getLaunchUnitId());
		assertEquals(cvs.getBoardLocation(), f.getBoardLocation());
	}

	/** View Notes in the SSD panel shows the ship's notes file from the FC library; without one it says so. */
	@Test
	void viewNotes(@org.junit.jupiter.api.io.TempDir java.io.File dir) throws Exception {
		new java.io.File(dir, "ships").mkdir();
		java.nio.file.Files.writeString(new java.io.File(dir, "ships/fed_ca.txt").toPath(), "Refit 2 adds phasers.");
		GUB.setUserInfoProp("FC.libraryDir", dir.getPath());
		try {
			FCShipGamePiece fed = addShip("Federation CA (Fleet)"), kli = addShip("Klingon D7 (Fleet)");
			SSDPanel ca = onEdt(() -> new SSDPanel(fed)), d7 = onEdt(() -> new SSDPanel(kli));
			answer(() -> go(ca, "View Notes"), "Notes", d -> {
				assertEquals("Refit 2 adds phasers.", find(d, javax.swing.JTextArea.class).getText().trim());
				find(d, javax.swing.JButton.class).doClick();
			});
			answer(() -> go(d7, "View Notes"), "Message", d -> {
				assertEquals("Sorry. No user notes on this ship.", find(d, JOptionPane.class).getMessage());
				find(d, JOptionPane.class).setValue(Integer.valueOf(JOptionPane.OK_OPTION));
			});
		} finally {
			GUB.setUserInfoProp("FC.libraryDir", "");
		}
	}

	static String bars(java.awt.Container c) {
		StringBuilder sb = new StringBuilder();
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof javax.swing.JProgressBar) sb.append(((javax.swing.JProgressBar) k).getString()).append("; ");
			else if (k instanceof java.awt.Container) sb.append(bars((java.awt.Container) k));
		}
		return sb.toString();
	}

	/** Status windows: the Units window's bars follow the ship, and a ship handed to an opponent moves to the Opponent Weapon Status window with its arming hidden. */
	@Test
	void statusWindows() throws Exception {
		FCShipGamePiece sph = addShip("Romulan SparrowHawk");
		gub.plugins.game.fc.ui.ShipPanel ship = (gub.plugins.game.fc.ui.ShipPanel) ((FCGameBoardController) gc).getUnitsTabPanel().getShipPanels().get(0);
		gub.plugins.game.fc.ui.StatusPanel status = find(ship, gub.plugins.game.fc.ui.StatusPanel.class);
		onEdt(() -> { sph.setBoardParties(3); sph.useEnergy(2); return null; });
		onEdt(() -> null);
		assertEquals("8 / 10", bars(status).split("; ")[0]);
		assertEquals("3 / " + sph.getStartingBoardingParties(), bars(status).split("; ")[2]);
		assertTrue(bars(status).endsWith("; 2 / 2; "), bars(status));
		FCGamePanel panel = (FCGamePanel) gc.getGamePanel();
		assertTrue(panel.weaponStatusPanel.isPieceListed(sph.getID()));
		onEdt(() -> { sph.setOwner("rival"); return null; });
		onEdt(() -> null);
		assertFalse(panel.weaponStatusPanel.isPieceListed(sph.getID()));
		javax.swing.JTable opp = find(panel.oppWeaponStatusPanel, javax.swing.JTable.class);
		assertTrue(opp.getRowCount() > 0);
		for (int r = 0; r < opp.getRowCount(); r++) assertEquals("", opp.getValueAt(r, 2));
	}

	static String cells(javax.swing.JTable t, int row) {
		StringBuilder sb = new StringBuilder();
		for (int c = 0; c < t.getColumnCount(); c++) sb.append(t.getValueAt(row, c)).append(';');
		return sb.toString();
	}

	/** Seeking weapons: a launched drone is listed in the Drones tab only; its popup sets a valid speed (not 20) and the damage, and shows its label and target. */
	@Test
	void seekingWeaponPopup() throws Exception {
		FCShipGamePiece d7 = addShip("Klingon D7 (Fleet)"), ca = addShip("Federation CA (Fleet)");
		onEdt(() -> { d7.launchExpendable(new gub.plugins.game.fc.ui.MultiTargetSelection(d7, d7.getSSD().findBoxByKind(14, true)[0], new gub.gp.GamePieceListInfo(ca))); return null; });
		gub.plugins.game.fc.gp.FCSeekingWeaponGamePiece drone = piece(gub.plugins.game.fc.gp.FCSeekingWeaponGamePiece.class);
		javax.swing.JTabbedPane tabs = find(((FCGameBoardController) gc).getUnitsTabPanel(), javax.swing.JTabbedPane.class);
		assertEquals(1, ((gub.plugins.game.fc.ui.UnitTypePanel) tabs.getComponentAt(tabs.indexOfTab("Drones"))).getNumOfPieces());
		assertEquals(0, ((gub.plugins.game.fc.ui.UnitTypePanel) tabs.getComponentAt(tabs.indexOfTab("Plasmas"))).getNumOfPieces());
		javax.swing.JPopupMenu menu = onEdt(() -> drone.getPopupMenu());
		for (String speed : new String[] {"16", "20"}) answer(((javax.swing.AbstractButton) MenuUtil.findActionItem(menu, "CHANGE_SPEED"))::doClick, "Change Speed", d -> {
			find(d, javax.swing.JTextField.class).setText(speed);
			find(d, javax.swing.JButton.class).doClick();
			driving = false; // the watcher closes the invalid-speed message
		});
		assertEquals(16, drone.getBaseSpeed());
		answer(((javax.swing.AbstractButton) MenuUtil.findActionItem(menu, "CHANGE_DAMAGE_TAKEN"))::doClick, "Damage Taken", d -> {
			find(d, javax.swing.JTextField.class).setText("3");
			find(d, javax.swing.JButton.class).doClick();
		});
		assertEquals(3, drone.getDamageTaken());
		answer(((javax.swing.AbstractButton) MenuUtil.findActionItem(menu, "VIEW_SEEKING_INFO"))::doClick, "Seeking Weapon Info", d -> {
			javax.swing.JTable t = find(d, javax.swing.JTable.class);
			String all = cells(t, 0) + (t.getRowCount() > 1 ? cells(t, 1) : "");
			assertTrue(all.contains(drone.getLabel()) && all.contains(drone.getTarget()), all);
			d.dispose();
		});
	}

	/** Reload Drone Rack: a rack fired empty is no longer offered for launch; Reload and Commit in the SSD panel fill it again, as its reload table shows. */
	@Test
	void reloadDroneRack() throws Exception {
		FCShipGamePiece d7 = addShip("Klingon D7 (Fleet)"), ca = addShip("Federation CA (Fleet)");
		SSD.Box a = d7.getSSD().findBoxByDesignation(14, "A")[0];
		onEdt(() -> { ca.setOwner("rival"); return null; });
		for (int i = 0; i < 4; i++) {
			javax.swing.JFrame l = launch("Drone", a.getLabel());
			onEdt(() -> { button(l, "Launch !!").doClick(); return null; });
		}
		assertEquals(0, d7.getDroneRack("A").getNumOfExpendables());
		javax.swing.JFrame w = launch("Drone", "");
		javax.swing.JTable offered = find(w, javax.swing.JTable.class);
		assertEquals(1, offered.getRowCount());
		assertEquals(d7.getSSD().findBoxByDesignation(14, "B")[0].getLabel(), offered.getValueAt(0, 2));
		onEdt(() -> { w.dispose(); return null; });
		SSDPanel panel = onEdt(() -> new SSDPanel(d7));
		java.util.List<String> sent = messages(() -> onEdt(() -> {
			go(panel, "Reload Drone Rack");
			d7.getSSD().addSelectedBoxList(a);
			go(panel, "Commit Reloading");
			return null;
		}));
		assertEquals(java.util.List.of(d7.getLabel() + " has reloaded rack A"), sent);
		gub.plugins.game.fc.expendable.ExpendableTable table = new gub.plugins.game.fc.expendable.ExpendableTable(plugin, d7.getDroneRacks());
		assertEquals("A (D);Drone;Drone;Drone;Drone;", cells(table, 0));
	}

	/** Piece Info > Change EW Status... and Change Loaned EW Status... on an owned ship store what the owner enters. */
	@Test
	void changeEWStatusFromPopup() throws Exception {
		FCShipGamePiece ship = addShip("Klingon D7 (Fleet)");
		javax.swing.JPopupMenu menu = onEdt(() -> ship.getPopupMenu());
		answer(((javax.swing.AbstractButton) MenuUtil.findActionItem(menu, "Change EW Status..."))::doClick, "EW Status", d -> {
			find(d, javax.swing.JTextField.class).setText("E2C1");
			find(d, javax.swing.JButton.class).doClick();
		});
		assertEquals("E2C1", ship.getEWStatus());
		answer(((javax.swing.AbstractButton) MenuUtil.findActionItem(menu, "Change Loaned EW Status..."))::doClick, "Loaned EW Status", d -> {
			find(d, javax.swing.JTextField.class).setText("E1C0");
			find(d, javax.swing.JButton.class).doClick();
		});
		assertEquals("E1C0", ship.getLoanedEWStatus());
	}

	static java.util.List<javax.swing.JTextField> texts(java.awt.Container c, java.util.List<javax.swing.JTextField> found) {
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof javax.swing.JTextField) found.add((javax.swing.JTextField) k);
			else if (k instanceof java.awt.Container) texts((java.awt.Container) k, found);
		}
		return found;
	}

	/** SSD definition tool, first add with no grid: answering No and entering another X offset in Grid Settings spaces the boxes by the entered offset. */
	@Test
	void definitionToolFirstAddUsesEnteredOffset(@org.junit.jupiter.api.io.TempDir java.io.File dir) throws Exception {
		// boxes 10 pixels wide between 4-pixel columns and 2-pixel rows of black
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(60, 26, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(java.awt.Color.white);
		g.fillRect(0, 0, 60, 26);
		g.setColor(java.awt.Color.black);
		for (int x = 0; x < 60; x += 14) g.fillRect(x, 0, 4, 26);
		for (int y = 0; y < 26; y += 12) g.fillRect(0, y, 60, 2);
		java.io.File gif = new java.io.File(dir, "grid.gif");
		javax.imageio.ImageIO.write(img, "gif", gif);
		gub.plugins.game.fc.tools.SSDDefinitionTool tool = onEdt(() -> {
			((javax.swing.AbstractButton) MenuUtil.findActionItem(GUB.getGUB().getUI().getJMenuBar(), "FC SSD Definition")).doClick();
			for (Window w : Window.getWindows()) if (w instanceof gub.plugins.game.fc.tools.SSDDefinitionTool && w.isShowing()) return (gub.plugins.game.fc.tools.SSDDefinitionTool) w;
			return null;
		});
		try {
			java.util.function.BiConsumer<String, java.io.File> command = (cmd, file) -> {
				try {
					answer(() -> tool.actionPerformed(new java.awt.event.ActionEvent(tool, 0, cmd)), file == gif ? "Select image file" : "Save ship definition file", d -> {
						javax.swing.JFileChooser fc = find(d, javax.swing.JFileChooser.class);
						fc.setSelectedFile(file);
						fc.approveSelection();
					});
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			};
			command.accept(gub.plugins.game.fc.tools.SSDDefinitionTool.ACTION_LOAD_IMAGE, gif);
			answer(() -> tool.actionPerformed(new java.awt.event.ActionEvent(tool, 0, gub.plugins.game.fc.tools.SSDDefinitionTool.ACTION_SET_GRID)), "Grid Settings", d -> {
				texts(d, new java.util.ArrayList<>()).get(0).setText("0");
				texts(d, new java.util.ArrayList<>()).get(1).setText("0");
				find(d, javax.swing.JButton.class).doClick();
			});
			java.awt.Component image = find(tool, javax.swing.JScrollPane.class).getViewport().getView();
			answer(() -> image.dispatchEvent(new java.awt.event.MouseEvent(image, java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, 8, 6, 1, false, java.awt.event.MouseEvent.BUTTON1)),
					new String[] { "Search Parameters", "Right Size ?", "Grid Settings" }, java.util.List.of(d -> {
						texts(d, new java.util.ArrayList<>()).get(0).setText("3");
						find(d, javax.swing.JButton.class).doClick();
					}, d -> find(d, JOptionPane.class).setValue(Integer.valueOf(JOptionPane.NO_OPTION)), d -> {
						java.util.List<javax.swing.JTextField> grid = texts(d, new java.util.ArrayList<>());
						assertEquals("2", grid.get(2).getText());
						grid.get(2).setText("4");
						find(d, javax.swing.JButton.class).doClick();
					}));
			command.accept(gub.plugins.game.fc.tools.SSDDefinitionTool.ACTION_SAVE_SHIP, new java.io.File(dir, "grid.def"));
		} finally {
			onEdt(() -> { tool.dispose(); return null; });
		}
		ShipDefinition saved = new ShipDefinition(true, false);
		saved.loadDefinition("grid.def", dir.getPath(), false);
		assertEquals(3, saved.getSSD().getSortedBoxes().size());
		for (int x : new int[] { 5, 19, 33 }) assertNotNull(saved.getSSD().findBoxByExactLocation(x, 2), "box at " + x);
	}

	/** Blue box outlines shown on screen inside the canvas's top-left w by h pixels, once pending paints are done. */
	static int bluePixels(java.awt.Component canvas, int w, int h) throws Exception {
		for (int i = 0; i < 3; i++) onEdt(() -> null);
		java.awt.Robot robot = new java.awt.Robot();
		robot.waitForIdle();
		Thread.sleep(300);
		java.awt.image.BufferedImage shot = robot.createScreenCapture(new java.awt.Rectangle(onEdt(canvas::getLocationOnScreen), new java.awt.Dimension(w, h)));
		int n = 0;
		for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) if ((shot.getRGB(x, y) & 0xffffff) == 0x0000ff) n++;
		return n;
	}

	/** SSD definition tool: after Edit > Undo Last Add the added box no longer shows on the canvas. */
	@Test
	void definitionToolUndoLastAddClearsCanvas(@org.junit.jupiter.api.io.TempDir java.io.File dir) throws Exception {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(60, 26, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(java.awt.Color.white);
		g.fillRect(0, 0, 60, 26);
		g.setColor(java.awt.Color.black);
		for (int x = 0; x < 60; x += 14) g.fillRect(x, 0, 4, 26);
		for (int y = 0; y < 26; y += 12) g.fillRect(0, y, 60, 2);
		java.io.File gif = new java.io.File(dir, "grid.gif");
		javax.imageio.ImageIO.write(img, "gif", gif);
		gub.plugins.game.fc.tools.SSDDefinitionTool tool = onEdt(() -> {
			((javax.swing.AbstractButton) MenuUtil.findActionItem(GUB.getGUB().getUI().getJMenuBar(), "FC SSD Definition")).doClick();
			for (Window w : Window.getWindows()) if (w instanceof gub.plugins.game.fc.tools.SSDDefinitionTool && w.isShowing()) return (gub.plugins.game.fc.tools.SSDDefinitionTool) w;
			return null;
		});
		try {
			answer(() -> tool.actionPerformed(new java.awt.event.ActionEvent(tool, 0, gub.plugins.game.fc.tools.SSDDefinitionTool.ACTION_LOAD_IMAGE)), "Select image file", d -> {
				javax.swing.JFileChooser fc = find(d, javax.swing.JFileChooser.class);
				fc.setSelectedFile(gif);
				fc.approveSelection();
			});
			java.awt.Component image = find(tool, javax.swing.JScrollPane.class).getViewport().getView();
			answer(() -> image.dispatchEvent(new java.awt.event.MouseEvent(image, java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, 8, 6, 1, false, java.awt.event.MouseEvent.BUTTON1)),
					"Search Parameters", d -> find(d, javax.swing.JButton.class).doClick());
			assertTrue(bluePixels(image, 60, 26) > 0, "box shown after the add");
			onEdt(() -> { ((javax.swing.AbstractButton) MenuUtil.findActionItem(tool.getJMenuBar(), "Undo Last Add")).doClick(); return null; });
			assertEquals(0, bluePixels(image, 60, 26));
		} finally {
			onEdt(() -> { tool.dispose(); return null; });
		}
	}
}
