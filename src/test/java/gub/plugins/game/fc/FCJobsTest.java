package gub.plugins.game.fc;

import static org.junit.jupiter.api.Assertions.*;

import gub.GUB;
import gub.GameBoardController;
import gub.GameFrame;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.fc.gp.FCShipGamePiece;
import gub.plugins.game.fc.gp.FCShipGamePieceAttributes;

import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The fc jobs of issue 14, on an fc game opened offline from the program's own start-up and its
 * games file (data/fc).
 */
class FCJobsTest {
	static GameBoardController gc;
	static FCPlugin plugin;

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

	/** Answers No to every question (frame damage) and takes the offered box in a hit choice. */
	static void refuseDialogs() {
		while (true) {
			try {
				Thread.sleep(200);
				SwingUtilities.invokeLater(() -> {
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

	static <T> T onEdt(Callable<T> c) throws Exception {
		AtomicReference<T> r = new AtomicReference<>();
		AtomicReference<Exception> e = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> { try { r.set(c.call()); } catch (Exception x) { e.set(x); } });
		if (e.get() != null) throw e.get();
		return r.get();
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
		assertEquals(4, ship.getSSD().findBoxByKind(11, true).length);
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

	/** A drone rack takes its kind's two hits before it is destroyed. */
	@Test
	void droneRackTakesTwoHits() throws Exception {
		SSD.Box rack = addShip("Klingon D7 (Fleet)").getSSD().findBoxByKind(3, true)[0];
		rack.incrementHits();
		assertEquals(SSD.SSDBox_Undamaged, rack.getState());
		assertEquals(1, rack.getNumOfHitsLeft());
		rack.incrementHits();
		assertEquals(SSD.SSDBox_Destroyed, rack.getState());
	}

	/** SSD view export and import: the damage of an exported SSD lands on another ship's SSD. */
	@Test
	void ssdExportImport() throws Exception {
		SSD ssd = addShip("Klingon D7 (Fleet)").getSSD();
		ssd.findBoxByKind(11, true)[0].markDestroyed();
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

	/** Energy allocation: a committed EA sets the ship's speed and spends its movement energy; overspending is refused. */
	@Test
	void energyAllocation() throws Exception {
		FCShipGamePiece ship = addShip("Federation CA (Fleet)");
		FCShipGamePieceAttributes attrs = (FCShipGamePieceAttributes) ship.getAttributeObject();
		int turn = plugin.getCurrentTurnImpulse().getTurn();
		gub.plugins.game.fc.ui.EnergyAllocationTableModel ea = new gub.plugins.game.fc.ui.EnergyAllocationTableModel(gc);
		ea.startEa();
		ea.setValueAt("99", 0, gub.plugins.game.fc.ui.EnergyAllocationTableModel.BASE_SPEED_COLUMN);
		assertThrows(IllegalStateException.class, () -> ea.endEa(turn));
		ea.setValueAt("8", 0, gub.plugins.game.fc.ui.EnergyAllocationTableModel.BASE_SPEED_COLUMN);
		ea.endEa(turn);
		assertTrue(attrs.getTotalEnergyLeft() <= attrs.getTotalEnergyAvailable() - 8 * attrs.getMovementCost());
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
}
