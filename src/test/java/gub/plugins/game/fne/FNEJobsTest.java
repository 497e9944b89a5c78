package gub.plugins.game.fne;

import static org.junit.jupiter.api.Assertions.*;

import gub.GUB;
import gub.GameBoardController;
import gub.GameFrame;
import gub.gp.GamePiece;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.fne.gp.UnitGamePiece;
import gub.plugins.game.fne.tp.NationPiece;
import gub.plugins.game.fne.tp.PlanetPiece;
import gub.plugins.game.fne.tp.ProvincePiece;
import gub.tp.TerrainPiece;

import java.awt.Window;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pd.pfranz.map.BoardLocation;

/** The fne jobs of issue 17, on an fne game opened offline from the program's start and its games file. */
class FNEJobsTest {
	static GameBoardController gc;
	static FNEGamePlugin plugin;
	static FNEGameBoard board;

	@BeforeAll
	static void openGame() throws Exception {
		GameFrame frame = onEdt(() -> {
			if (GUB.getGUB() == null) {
				GUB.initializeClient();
				GUB.setMode(GUB.MODE_OFFLINE);
				GUB.getGUB().getProperties().setProperty("username", GUB.getGUB().getUserName());
				GUB.getGUB().CreateUI();
			}
			for (GamePluginDefinition def : GUB.getGamePluginDefinitionArray())
				if ("FNE".equals(def.getId())) return GUB.getGUB().getUI().startGame(def.createPlugin(), "FNETest", true);
			return null;
		});
		gc = (GameBoardController) frame.getGamePanel().getGameController();
		plugin = (FNEGamePlugin) gc.getGamePlugin();
		board = (FNEGameBoard) gc.getGameBoard();
		onEdt(() -> { new GameReader(gc).readFileIntoGame("duel.FNEGR", "data/fne", true); return null; });
		Thread closer = new Thread(() -> {
			while (true) {
				try { Thread.sleep(300); } catch (InterruptedException e) { return; }
				SwingUtilities.invokeLater(() -> {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) w.dispose();
				});
			}
		});
		closer.setDaemon(true);
		closer.start();
	}

	static <T> T onEdt(Callable<T> c) throws Exception {
		AtomicReference<T> r = new AtomicReference<>();
		AtomicReference<Exception> e = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> { try { r.set(c.call()); } catch (Exception x) { e.set(x); } });
		if (e.get() != null) throw e.get();
		return r.get();
	}

	static FNEGameBoardAttributes attrs() {
		return (FNEGameBoardAttributes) board.getBoardAttributeObject();
	}

	/** Load a scenario: factions, board size, fleets with their ships, planets under which ships stack, provinces and the nation's hexes. */
	@Test
	void loadScenario() throws Exception {
		assertEquals(List.of("Federation", "Klingon"), attrs().getFactionList());
		assertEquals(new BoardLocation(20, 15), gc.getGameBoard().getBoardAttributeObject().getBoardSize());
		Vector cas = gc.findGamePieceExistsByAttribute("designator", "CA", 255);
		assertEquals(2, cas.size());
		UnitGamePiece cv = (UnitGamePiece) gc.findGamePieceExistsByAttribute("designator", "CV", 255).get(0);
		assertEquals("Crippled", cv.getStatus());
		GamePiece fleet = gc.getGamePiece(((UnitGamePiece) cas.get(0)).getStackPiece());
		assertEquals("Home Fleet", fleet.getLabel());

		List<TerrainPiece> planets = gc.findTerrainPieceExistsByAttribute("type", "Planet", false);
		assertEquals(3, planets.size());
		PlanetPiece capital = (PlanetPiece) java.util.Arrays.stream(gc.getTerrainPiecesAt(new BoardLocation(3, 5))).filter(t -> t instanceof PlanetPiece).findFirst().get();
		assertEquals("Federation", capital.getAttributes().getOwningEmpire());
		UnitGamePiece pdu = (UnitGamePiece) gc.findGamePieceExistsByAttribute("designator", "PDU", 255).get(0);
		assertEquals(capital.getId(), pdu.getStackPiece());

		List<TerrainPiece> provinces = gc.findTerrainPieceExistsByAttribute("type", "Province", false);
		assertEquals(2, provinces.size());
		assertEquals("Klingon", ((ProvincePiece) provinces.get(1)).getAttribute("currentOwner"));
		NationPiece nation = (NationPiece) gc.findTerrainPieceExistsByAttribute("Nation", "Federation", false).get(0);
		assertEquals(4, attrs().getFaction("Federation").getNationProvinceHexes(gc).length);
		assertTrue(List.of(nation.getHexes()).contains(new BoardLocation(4, 6)));
	}
}
