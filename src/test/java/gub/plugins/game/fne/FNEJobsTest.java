/*
 * Runs the fne plugin through whole jobs on one shared offline game. openGame opens an FNE game,
 * loads the duel scenario and switches to player mode, and the tests then read and change the same
 * static controller, plugin and board, so state carries from test to test. Swing work goes through
 * onEdt, and a daemon thread answers modal dialogs so that none of them stalls a test. Server
 * tests run local HTTP endpoints that reply to or record each posted request, and they check what
 * the client sends and that its threads end. Static helpers walk component trees to find an option
 * pane, a menu item or the chat field.
 */
package gub.plugins.game.fne;

import static org.junit.jupiter.api.Assertions.*;
import static gub.TestClient.onEdt;

import gub.TestClient;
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

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pd.pfranz.form.Form;
import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.tabwin.TabWindow;

/** The fne jobs, on an fne game opened offline from the program's start and its games file. */
class FNEJobsTest {
	/**
	 * Set once by openGame and never reset, so each test starts from whatever earlier tests left
	 * on this controller, plugin and board.
	 */
	static GameBoardController gc;
	static FNEGamePlugin plugin;
	static FNEGameBoard board;

	@BeforeAll
	static void openGame() throws Exception {
		// onEdt returns the lambda's value; if no plugin definition has the id FNE, the lambda
		// returns null and the getGamePanel call below fails with a NullPointerException.
		GameFrame frame = onEdt(() -> {
			TestClient.startOffline();
			for (GamePluginDefinition def : GUB.getGamePluginDefinitionArray())
				if ("FNE".equals(def.getId())) return GUB.getGUB().getUI().startGame(def.createPlugin(), "FNETest", true);
			return null;
		});
		gc = (GameBoardController) frame.getGamePanel().getGameController();
		plugin = (FNEGamePlugin) gc.getGamePlugin();
		board = (FNEGameBoard) gc.getGameBoard();
		// The scenario must be loaded before any test runs: loadScenario checks its factions,
		// pieces and terrain, and the other tests look its pieces up by designator.
		onEdt(() -> { new GameReader(gc).readFileIntoGame("duel.FNEGR", "data/fne", true); return null; });
		onEdt(() -> { board.setCurrentMode(GamePlugin.PLUGIN_PLAYER_MODE); return null; });
		// Every 300 ms the closer posts a task to the event thread that answers each showing modal
		// dialog. One holding a JOptionPane gets OK_OPTION as its value, which closes it as if OK
		// were pressed; any other is disposed. Without this, a modal dialog opened inside an onEdt
		// task would block that task and hang the test.
		Thread closer = new Thread(() -> {
			while (true) {
				// An interrupt ends the loop and so the thread.
				try { Thread.sleep(300); } catch (InterruptedException e) { return; }
				SwingUtilities.invokeLater(() -> {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
							JOptionPane op = optionPane(w);
							if (op != null) op.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
							else w.dispose();
						}
				});
			}
		});
		// As a daemon, the closer does not keep the JVM alive after the tests end.
		closer.setDaemon(true);
		closer.start();
	}

	/**
	 * Searches the container's children depth first and returns the first JOptionPane found, or
	 * null when the tree holds none; a subtree that contains a match is searched twice, once to
	 * test and once to return.
	 */
	static JOptionPane optionPane(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof JOptionPane) return (JOptionPane) k;
			if (k instanceof Container && optionPane((Container) k) != null) return optionPane((Container) k);
		}
		return null;
	}

	/**
	 * Casts the board's attribute object, which the tests below read for factions, turn and phase,
	 * and planet information.
	 */
	static FNEGameBoardAttributes attrs() {
		return (FNEGameBoardAttributes) board.getBoardAttributeObject();
	}

	/** Load a scenario: factions, board size, fleets with their ships, planets under which ships stack, provinces and the nation's hexes. */
	@Test
	void loadScenario() throws Exception {
		// The expected values all come from duel.FNEGR: two factions, a 20 by 15 board, two CA
		// ships and a crippled CV.
		assertEquals(List.of("Federation", "Klingon"), attrs().getFactionList());
		assertEquals(new BoardLocation(20, 15), gc.getGameBoard().getBoardAttributeObject().getBoardSize());
		Vector cas = gc.findGamePieceExistsByAttribute("designator", "CA", 255);
		assertEquals(2, cas.size());
		UnitGamePiece cv = (UnitGamePiece) gc.findGamePieceExistsByAttribute("designator", "CV", 255).get(0);
		assertEquals("Crippled", cv.getStatus());
		// A ship's stack piece is the id of the piece it stacks under, here its fleet.
		GamePiece fleet = gc.getGamePiece(((UnitGamePiece) cas.get(0)).getStackPiece());
		assertEquals("Home Fleet", fleet.getLabel());

		List<TerrainPiece> planets = gc.findTerrainPieceExistsByAttribute("type", "Planet", false);
		assertEquals(3, planets.size());
		// Takes the first PlanetPiece among the terrain at (3, 5); get() throws if the hex holds
		// none.
		PlanetPiece capital = (PlanetPiece) java.util.Arrays.stream(gc.getTerrainPiecesAt(new BoardLocation(3, 5))).filter(t -> t instanceof PlanetPiece).findFirst().get();
		assertEquals("Federation", capital.getAttribute("owningEmpire"));
		UnitGamePiece pdu = (UnitGamePiece) gc.findGamePieceExistsByAttribute("designator", "PDU", 255).get(0);
		// The PDU stacks under the capital planet rather than under a fleet, so its stack piece is
		// the planet's id.
		assertEquals(capital.getId(), pdu.getStackPiece());

		List<TerrainPiece> provinces = gc.findTerrainPieceExistsByAttribute("type", "Province", false);
		assertEquals(2, provinces.size());
		assertEquals("Klingon", ((ProvincePiece) provinces.get(1)).getAttribute("currentOwner"));
		NationPiece nation = (NationPiece) gc.findTerrainPieceExistsByAttribute("Nation", "Federation", false).get(0);
		// The nation's province hexes, derived through the controller, count four, and the nation
		// piece's own hex list includes (4, 6).
		assertEquals(4, attrs().getFaction("Federation").getNationProvinceHexes(gc).length);
		assertTrue(List.of(nation.getHexes()).contains(new BoardLocation(4, 6)));
	}

	/**
	 * Returns the first piece whose designator matches; get(0) throws when none exists, and where
	 * several share a designator, as the two CAs do, only the first match is used.
	 */
	static UnitGamePiece unit(String designator) {
		return (UnitGamePiece) gc.findGamePieceExistsByAttribute("designator", designator, 255).get(0);
	}

	/** Clicks the first menu item, depth first, whose action command is the given one. */
	static boolean click(Container menu, String command) {
		// A JMenu keeps its items in its popup, so they are reached through getMenuComponents;
		// other containers use getComponents.
		Component[] items = menu instanceof JMenu ? ((JMenu) menu).getMenuComponents() : menu.getComponents();
		for (Component c : items) {
			// JMenu is excluded so that submenus are searched rather than clicked; doClick fires
			// the button's action listeners at once, so the effect is visible when click returns.
			if (c instanceof AbstractButton && command.equals(((AbstractButton) c).getActionCommand()) && !(c instanceof JMenu)) {
				((AbstractButton) c).doClick();
				return true;
			}
			if (c instanceof Container && click((Container) c, command)) return true;
		}
		return false;
	}

	/** Add ships and fleets: a new fleet gets a unique name, a ship made from the ship table goes into it. */
	@Test
	void addShipsAndFleets() throws Exception {
		assertNotNull(plugin.getGamePieceDefUsingBreakdown("Klingon/Fleet"));
		// Two fleets with the same requested name at the same hex; the assertion requires
		// createFleet to give the second a label that differs from the first.
		String first = onEdt(() -> plugin.createFleet("Klingon", "Raiders", new BoardLocation(10, 10), false));
		String second = onEdt(() -> plugin.createFleet("Klingon", "Raiders", new BoardLocation(10, 10), false));
		assertNotEquals(gc.getGamePiece(first).getLabel(), gc.getGamePiece(second).getLabel());
		// The D7 is placed in the first new fleet, so its stack piece is that fleet's id; status
		// Normal and attack 9 are the values expected for a freshly made D7.
		UnitGamePiece d7 = (UnitGamePiece) onEdt(() -> plugin.createShipPiece("Klingon", "D7", new BoardLocation(10, 10), "", first, ""));
		assertEquals(first, d7.getStackPiece());
		assertEquals("Normal", d7.getStatus());
		assertEquals(9, d7.getAttack());
	}

	/** Turn, side and phase: Next steps the phase, Previous comes back to the same point. */
	@Test
	void stepPhase() throws Exception {
		// Turn, side and phase are recorded before stepping so that the round trip can be checked
		// exactly.
		TurnPhase start = attrs().getCurrentTurnPhase();
		int phase = start.phase, side = start.side, turn = start.turn;
		onEdt(() -> { plugin.nextPhase(); return null; });
		// The phase is expected to wrap after six values, so from phase 5 Next lands on 0, while
		// from 2 it lands on 3.
		assertEquals((phase + 1) % 6, attrs().getCurrentPhase());
		onEdt(() -> { plugin.previousPhase(); return null; });
		// Previous must restore all three values, so a Next that rolled over to a new side or turn
		// has to be undone as well.
		assertEquals(List.of(turn, side, phase), List.of(attrs().getCurrentTurn(), attrs().getCurrentSide(), attrs().getCurrentPhase()));
	}

	/** Hex and planet ownership: the hex takes the new owner, "No one" clears it, a planet changes hands. */
	@Test
	void changeOwnership() throws Exception {
		BoardLocation hex = new BoardLocation(8, 8);
		// The hex owner is read back through the board, and an overlay can then be built from the
		// hex information.
		onEdt(() -> { plugin.changeHexOwner(hex, "Klingon"); return null; });
		assertEquals("Klingon", board.getHexOwner(hex));
		assertNotNull(board.createOverlayFromHexInfo());
		// A major planet Alpha owned by Klingon is put on the hex before the owner change, so that
		// changePlanetOwner finds a planet with that id there; both calls run in one event-thread
		// task.
		PlanetInfo alpha = new PlanetInfo(PlanetInfo.MAJOR);
		alpha.setPlanetId("Alpha");
		alpha.setOwnerRace("Klingon");
		onEdt(() -> { board.updatePlanetInfo(hex, alpha); plugin.changePlanetOwner(hex, "Alpha", "Federation"); return null; });
		assertEquals("Federation", attrs().getPlanetInfo(hex, "Alpha").getOwnerRace());
	}

	/** Unit menus: the Supply check and Remove All Fighters act on the unit; Resupply Fighters on the board refills them. */
	@Test
	void unitMenus() throws Exception {
		UnitGamePiece cv = unit("CV");
		// The starting fighter count is kept to check that resupply restores exactly that number.
		double fighters = cv.getFighters();
		assertTrue(fighters > 0);
		// Items are found by action command, so if the command string changes, click returns false
		// and the assertion fails.
		assertTrue(onEdt(() -> click(cv.getPopupMenu(), "Remove All Fighters")));
		assertEquals(0, cv.getFighters());
		// Resupply comes from the board's popup menu, not the unit's, and refills the CV to its
		// starting count.
		assertTrue(onEdt(() -> click(board.getPopupMenu(), FNEGameBoardPopupMenu.ACTION_RESUPPLY_FIGHTERS)));
		assertEquals(fighters, cv.getFighters());
		// The supply action toggles the unit's supply, here from in supply to out of supply.
		assertTrue(onEdt(() -> click(cv.getPopupMenu(), "ACTION_CHANGE_SUPPLY")));
		assertFalse(cv.getInSupply());
		// With the CV out of supply, emptying and then resupplying must leave it at zero fighters;
		// the CV stays out of supply and empty for the tests that follow.
		assertTrue(onEdt(() -> click(cv.getPopupMenu(), "Remove All Fighters")));
		onEdt(() -> click(board.getPopupMenu(), FNEGameBoardPopupMenu.ACTION_RESUPPLY_FIGHTERS));
		assertEquals(0, cv.getFighters(), "no resupply out of supply");
	}

	/** Resolve a battle: a tab for the hex, a board per side, ships slotted, then a damage roll moves the state on. */
	@Test
	void resolveBattle() throws Exception {
		// Opens a battle at (4, 5) with the first CA on the Federation side and the D7 on the
		// Klingon side.
		BattleHex bh = battle(new BoardLocation(4, 5));
		UnitGamePiece ca = unit("CA"), d7 = unit("D7");
		assertEquals(2, bh.getNumSides());
		// getAllIDsInHex returns an array, which is wrapped in a list to check that both ships
		// were slotted.
		assertTrue(List.of(bh.getAllIDsInHex()).containsAll(List.of(ca.getID(), d7.getID())));
		assertEquals(BattleBoardState.getInitialState(), bh.getState());
		// The game panel keeps one battle tab per battle hex, keyed by the hex's window tab key.
		assertTrue(((FNEGamePanel) gc.getGamePanel()).battlePanels.containsKey(((FNEGamePanel) gc.getGamePanel()).getWindowTabKey(bh)));
	}

	/** Damage resolved in a battle is announced on the next state change, each crippled ship type named apart. */
	@Test
	void battleDamageMessage() throws Exception {
		// Each battle test uses its own hex, so battles that other tests opened on the shared
		// board do not mix with this one.
		BoardLocation hex = new BoardLocation(11, 11);
		BattleHex bh = battle(hex);
		UnitGamePiece ca = unit("CA"), ff = unit("FF");
		// The FF joins the Federation side, giving two Federation ships to cripple.
		onEdt(() -> { plugin.addShipsToBattle(hex, "", "Federation", new UnitGamePiece[] { ff }, true); return null; });
		// A copy-on-write list, since the listener may add messages from a thread other than the
		// test's.
		List<String> said = new java.util.concurrent.CopyOnWriteArrayList<>();
		gub.ChatPanel.TextListener l = new gub.ChatPanel.TextListener() {
			public void appendNetworkText(gub.ChatPanel.TextEvent te) { said.add(te.getMessage()); }
			public void appendLocalText(gub.ChatPanel.TextEvent te) { said.add(te.getMessage()); }
		};
		FNEGamePanel panel = (FNEGamePanel) gc.getGamePanel();
		panel.addTextListener(l);
		try {
			// The statuses change before the battle state does, so the damage announcement counts
			// them.
			onEdt(() -> { ca.setStatus("Crippled"); ff.setStatus("Crippled"); return null; });
			// Three empty round trips through the event thread let tasks queued by the previous
			// step run before the next step or the assertion.
			for (int i = 0; i < 3; i++) onEdt(() -> null);
			onEdt(() -> { plugin.changeBattleState(bh); return null; });
			for (int i = 0; i < 3; i++) onEdt(() -> null);
		} finally {
			panel.removeTextListener(l);
			onEdt(() -> { ca.setStatus("Normal"); ff.setStatus("Normal"); return null; });
		}
		// The two ship types may be named in either order, so both orders are accepted; on failure
		// the message lists everything that was said.
		assertTrue(said.contains("Federation resolved damage: Crippled Federation-CA, Federation-FF")
				|| said.contains("Federation resolved damage: Crippled Federation-FF, Federation-CA"), said.toString());
	}

	/**
	 * Builds a battle at the given hex in one event-thread task and returns the resulting
	 * BattleHex. The hex is put into resolution, each side gets a battle board, the first CA joins
	 * Federation and the D7 joins Klingon. Callers pass different hexes so that their battles stay
	 * apart.
	 */
	static BattleHex battle(BoardLocation hex) throws Exception {
		UnitGamePiece ca = unit("CA"), d7 = unit("D7");
		BattleHex bh = onEdt(() -> {
			plugin.resolveBattleHex(hex, "", false);
			plugin.addBattleBoard(hex, "", "Federation", "alice", true, true);
			plugin.addBattleBoard(hex, "", "Klingon", "bob", true, true);
			plugin.addShipsToBattle(hex, "", "Federation", new UnitGamePiece[] { ca }, true);
			plugin.addShipsToBattle(hex, "", "Klingon", new UnitGamePiece[] { d7 }, true);
			return plugin.getBattleHex(hex, "");
		});
		return bh;
	}

	/** Economics: a faction's form gets its own tab; Start opens the next turn, Submit closes it. */
	@Test
	void economicsForm() throws Exception {
		FNEGamePanel panel = (FNEGamePanel) gc.getGamePanel();
		// A fresh economics form read from economics.form in the plugin's directory.
		Form form = new Form("EF=", "economics.form", plugin.getPluginDir(), true);
		// The form is assigned to the faction first; the board event with a null argument follows,
		// and the next assertion relies on it to find a Federation tab.
		onEdt(() -> { attrs().getFaction("Federation").setEconForm(form); panel.econForm.boardEvent(null); return null; });
		assertTrue(panel.econForm.findRace("Federation") >= 0);
		form.setValue("income", 1, "40");
		form.setValue("construction", 1, "15");
		// Column 1 is turn 1; with income 40 and construction 15, the balance is expected at 40 −
		// 15 = 25.
		assertEquals(25.0, Double.parseDouble(form.getValue("balance", 1)), 1e-9);
		// Submit closes the turn, so column 1 is no longer editable.
		onEdt(() -> { panel.econForm.actionPerformed(new java.awt.event.ActionEvent(this, 0, EconomicsFormPanel.ACTION_SUBMIT)); return null; });
		assertFalse(form.isEditable(1));
		// Start opens turn 2, whose previous line is expected to carry turn 1's balance of 25.
		onEdt(() -> { panel.econForm.actionPerformed(new java.awt.event.ActionEvent(this, 0, EconomicsFormPanel.ACTION_START)); return null; });
		assertEquals(25.0, Double.parseDouble(form.getValue("previous", 2)), 1e-9);
	}

	/** Start, Submit, Construction and Repair with no economics form yet do nothing. */
	@Test
	void economicsButtonsWithoutForm() throws Exception {
		// A separate panel built for the plugin, not the game panel's own one.
		EconomicsFormPanel econ = onEdt(() -> new EconomicsFormPanel(plugin));
		try {
			onEdt(() -> {
				// Removing every faction's race leaves the panel with no form, so each action must
				// run without one; the test passes when none of them throws.
				for (String f : attrs().getFactionList()) econ.deleteRace(f);
				for (String a : List.of(EconomicsFormPanel.ACTION_START, EconomicsFormPanel.ACTION_SUBMIT, EconomicsFormPanel.ACTION_CONSTRUCTION, EconomicsFormPanel.ACTION_REPAIR))
					econ.actionPerformed(new java.awt.event.ActionEvent(this, 0, a));
				return null;
			});
		} finally {
			// The panel is taken off the controller's board listeners so that it gets no board
			// events in later tests.
			gc.removeBoardListener(econ);
		}
	}

	/** Construction and repair dialogs: fractional build costs add up, only ticked ships are paid for, and the construction rows come back. */
	@Test
	void buildAndRepairTotals() throws Exception {
		// A build dialog with no owner, for the Federation, using the plugin's ship table.
		gub.plugins.game.fne.dlg.DlgBuild build = onEdt(() -> new gub.plugins.game.fne.dlg.DlgBuild(null, "Federation", plugin.getShipInfoTable()));
		onEdt(() -> {
			// The table is looked up by the name it has in the dialog resource.
			javax.swing.JTable t = (javax.swing.JTable) com.cim.dlgedit.loader.DialogResource.getComponentByName(build.getContentPane(), "constructionTable");
			// Two construction rows are added, then one conversion row; costs are set only on the
			// two construction rows.
			build.onAddConstruction();
			build.onAddConstruction();
			build.onAddConversion();
			// Each cost is 2.5+0, so the two add up to 5, where truncating each to 2 would give 4.
			// getConstructions is expected to return only the two construction rows, not the
			// conversion row.
			t.getModel().setValueAt("2.5+0", 0, ActivationConstructionTableModel.BUILD_COST_COLUMN);
			t.getModel().setValueAt("2.5+0", 1, ActivationConstructionTableModel.BUILD_COST_COLUMN);
			return null;
		});
		assertEquals(5, build.getConstructionTotalCost());
		assertEquals(2, onEdt(() -> build.getConstructions()).length);
		onEdt(() -> { build.dispose(); return null; });

		gub.plugins.game.fne.dlg.DlgRepair repair = onEdt(() -> new gub.plugins.game.fne.dlg.DlgRepair(null, new UnitGamePiece[] { unit("CV") }, null, plugin.getShipInfoTable()));
		onEdt(() -> {
			javax.swing.JTable t = (javax.swing.JTable) com.cim.dlgedit.loader.DialogResource.getComponentByName(repair.getContentPane(), "shipTable");
			// Ticking and then unticking the CV's repair leaves nothing to pay for, so the total
			// must be 0.
			t.getModel().setValueAt(Boolean.TRUE, 0, RepairShipTableModel.REPAIR_COLUMN);
			t.getModel().setValueAt(Boolean.FALSE, 0, RepairShipTableModel.REPAIR_COLUMN);
			return null;
		});
		assertEquals(0, repair.getTotal());
		onEdt(() -> { repair.dispose(); return null; });
	}

	/** Float and dock the battle board: the battle tabs move to their own window and back. */
	@Test
	void floatBattleBoard() throws Exception {
		// Opens a battle so that at least one battle tab exists to float.
		battle(new BoardLocation(7, 7));
		FNEGamePanel panel = (FNEGamePanel) gc.getGamePanel();
		onEdt(() -> { board.setBattleBoardFloating(true); return null; });
		assertTrue(board.isBattleBoardFloating());
		// While floating, every battle tab's container is a window; docking puts every tab back
		// into a container that is not a window.
		for (Object tab : panel.battlePanels.values())
			assertTrue(((FNEGamePanel.BattlePanelWindowTab) tab).getContainer() instanceof Window);
		onEdt(() -> { board.setBattleBoardFloating(false); return null; });
		for (Object tab : panel.battlePanels.values())
			assertFalse(((FNEGamePanel.BattlePanelWindowTab) tab).getContainer() instanceof Window);
	}

	/** Online server: log in to a game of the stand-in, get its fleets, and send a move and a chat line that another player receives. */
	@Test
	void onlineServer() throws Exception {
		// Runs the server as a separate Java process from a single source file; its standard error
		// is merged into the output read below.
		Process server = new ProcessBuilder("java", "stubs/servers/FneServer.java", "0").redirectErrorStream(true).start();
		try {
			// The first line the server prints must end with its port after the last space; the
			// base URL is built from that port.
			String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			String base = "http://127.0.0.1:" + line.substring(line.lastIndexOf(' ') + 1) + "/SFB/FE";
			// The server address goes into the program properties before connecting.
			GUB.getGUB().getProperties().setProperty("fne_server", base);
			plugin.connectToFNEServer();
			gub.plugins.game.fne.server.FNEServer.GameInfo game = plugin.getGameListFromFNEServer()[0];
			assertEquals("Four Powers War", game.getName());
			// Logging in through the plugin loads the server's fleets as pieces, which are then
			// found by their server piece id.
			onEdt(() -> { plugin.logIntoFNEServer("alice", "alice-pw", game); return null; });
			UnitGamePiece fleet = (UnitGamePiece) gc.findGamePieceExistsByAttribute("server_piece_id", Integer.valueOf(1), 255).get(0);
			assertEquals("Home Fleet", fleet.getLabel());
			assertEquals(2, fleet.getStackPieceIds().size());

			java.util.concurrent.BlockingQueue<gub.plugins.game.fne.server.FNEServer.FNEServerEvent> seen = new java.util.concurrent.LinkedBlockingQueue<>();
			// A second client logs into the same game, loads the ship information and starts its
			// event loop, collecting every event in a queue.
			gub.plugins.game.fne.server.FNEServer bob = new gub.plugins.game.fne.server.FNEServer(base);
			bob.login("bob", "", game.getGameId());
			bob.getShipInfo();
			bob.addListener(seen::add);
			bob.startEventProcessing();
			// Moving the fleet on the board and sending a chat line must each reach the second
			// client as one event.
			onEdt(() -> { fleet.setBoardLocation(new BoardLocation(4, 4)); return null; });
			plugin.sendMessageToFNEServer("Fleet moving");
			java.util.Map<String, gub.plugins.game.fne.server.FNEServer.FNEServerEvent> got = new java.util.HashMap<>();
			// Each event gets up to ten seconds; events are keyed by type so their order does not
			// matter, and a timeout yields a null event that fails on getType.
			for (int i = 0; i < 2; i++) {
				gub.plugins.game.fne.server.FNEServer.FNEServerEvent ev = seen.poll(10, java.util.concurrent.TimeUnit.SECONDS);
				got.put(ev.getType(), ev);
			}
			gub.plugins.game.fne.server.FNEServer.MovementEvent move = (gub.plugins.game.fne.server.FNEServer.MovementEvent) got.get("MOVE");
			// Expected are fleet id 1, direction 0 and the first client's user name; the second
			// client's fleet list must then show (4, 4).
			assertEquals(List.of(1, 0, "alice"), List.of(move.getFleetId(), move.getDirection(), move.getUsername()));
			assertEquals("Fleet moving", ((gub.plugins.game.fne.server.FNEServer.ChatLogEvent) got.get("CHATLOG")).getComment());
			assertEquals(new BoardLocation(4, 4), bob.getFleetInfo()[0].getLocation());
			bob.stopEventProcessing();
		} finally {
			// The server process is destroyed even when an assertion fails.
			server.destroy();
		}
	}

	/** A removal of ships that another client sends takes them out of the battle (it used to arrive as an add). */
	@Test
	void remoteRemovalLeavesTheBattle() throws Exception {
		BattleHex bh = battle(new BoardLocation(9, 9));
		UnitGamePiece ca = unit("CA");
		// The removal is delivered straight to pluginEvent as a REMOVE_SHIPS_FROM_BATTLE event
		// carrying the battle, the side and the ships, with no local menu action involved.
		onEdt(() -> { plugin.pluginEvent(new gub.event.GamePluginEvent(plugin, FNEGamePlugin.REMOVE_SHIPS_FROM_BATTLE, null,
				new FNEGamePlugin.RemoveShipsFromBattleEvent(bh, "Federation", new UnitGamePiece[] { ca }))); return null; });
		assertFalse(List.of(bh.getAllIDsInHex()).contains(ca.getID()));
	}

	/** Selected information: Add puts a summary panel under the info tab; with no filter it sums every unit on the board. */
	@Test
	void selectedInformation() throws Exception {
		// The info tab's first child holds the selected-information panels; the count before Add
		// is kept to see that exactly one panel is added.
		gub.plugins.game.fne.dlg.AllSelectedInfoPanels all = (gub.plugins.game.fne.dlg.AllSelectedInfoPanels) ((FNEGamePanel) gc.getGamePanel()).infoPanel.getComponent(0);
		int before = all.getComponentCount();
		onEdt(() -> { all.actionPerformed(new java.awt.event.ActionEvent(this, 0, "ACTION_ADD")); return null; });
		assertEquals(before + 1, all.getComponentCount());
		// A model built on the controller with no filter sums every unit; the expected attack is
		// added up here over every game piece, each cast to UnitGamePiece.
		gub.plugins.game.fne.dlg.SelectedInfoPanelModel model = new gub.plugins.game.fne.dlg.SelectedInfoPanelModel(gc);
		onEdt(() -> { model.refreshSummary(); return null; });
		int attack = 0;
		for (Object p : gc.getGamePieces(false)) attack += ((UnitGamePiece) p).getAttack();
		assertEquals(attack, model.getSummary().getAttack());
	}

	/** A planet row's fourth column, the turn the planet was last devastated, is kept on the planet. */
	@Test
	void planetDevastationTurn() throws Exception {
		// A temporary game file with a Planets section holding one row whose fourth field, 3, is
		// the devastation turn.
		java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("fnegr");
		java.nio.file.Files.writeString(dir.resolve("ravaged.FNEGR"), "Planets\nKlingon,Minor Planet,1212,3\n");
		// Read from the temporary directory into the running game, on top of the scenario.
		onEdt(() -> { new GameReader(gc).readFileIntoGame("ravaged.FNEGR", dir.toString(), false); return null; });
		// The planet is looked up at (12, 12) as the first PlanetPiece there.
		PlanetPiece planet = (PlanetPiece) java.util.Arrays.stream(gc.getTerrainPiecesAt(new BoardLocation(12, 12))).filter(t -> t instanceof PlanetPiece).findFirst().get();
		try {
			assertEquals(Integer.valueOf(3), planet.getAttribute("turnOfLastDevastation"));
		} finally {
			// The planet is removed afterwards so that the shared board does not keep it.
			onEdt(() -> { gc.removeTerrainFromBoard(planet); return null; });
		}
	}

	/** Time order of turn phases: turn 1 of side 1 comes before turn 2 of side 0. */
	@Test
	void turnPhaseOrder() {
		// Both turn phases have an empty first argument; compareTo must return exactly 1 and -1,
		// not just any positive or negative value.
		TurnPhase earlier = new TurnPhase("", 1, 0, 0), later = new TurnPhase("", 0, 1, 0);
		assertEquals(1, earlier.compareTo(later));
		assertEquals(-1, later.compareTo(earlier));
	}

	/** When the server ends the log stream, the log reader stops instead of reading on forever. */
	@Test
	void logStreamEndStopsReader() throws Exception {
		// The reply is a header line and one chat entry, after which the body ends, so the reader
		// meets the end of the stream.
		byte[] reply = "<FEONLINE VER='2.0'>\n<CHATLOG ENTRY='1' USERNAME='bob' TIMESTAMP='0' COMMENT='bye'/>\n".getBytes("UTF-8");
		com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		// Each request body is read in full before the fixed reply is sent and the exchange is
		// closed.
		http.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		http.start();
		// Threads alive before the client starts, so that new reader threads can be told apart by
		// class name.
		java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
		gub.plugins.game.fne.server.FNEServer fne = new gub.plugins.game.fne.server.FNEServer("http://127.0.0.1:" + http.getAddress().getPort() + "/SFB/FE");
		try {
			fne.startEventProcessing();
			// Each new log reader gets up to five seconds to end; getAllStackTraces lists only
			// live threads, so a thread that has ended no longer shows up in the second scan.
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (!before.contains(t) && t.getClass().getName().endsWith("$LogPushThread")) t.join(5000);
			for (Thread t : Thread.getAllStackTraces().keySet())
				assertFalse(!before.contains(t) && t.getClass().getName().endsWith("$LogPushThread"), "log reader still running");
		} finally {
			// Stopped in finally as well, so a failed check does not leave the client reading.
			fne.stopEventProcessing();
			http.stop(0);
		}
	}

	/** Stopping event processing ends the queue thread as well, so each stop and start does not leave one more running. */
	@Test
	void stopEndsQueueThread() throws Exception {
		// Only the header, so there are no events to queue.
		byte[] reply = "<FEONLINE VER='2.0'>\n".getBytes("UTF-8");
		com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		http.start();
		java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
		gub.plugins.game.fne.server.FNEServer fne = new gub.plugins.game.fne.server.FNEServer("http://127.0.0.1:" + http.getAddress().getPort() + "/SFB/FE");
		try {
			fne.startEventProcessing();
			// Stop comes straight after start; each queue thread started since the snapshot must
			// then end within five seconds.
			fne.stopEventProcessing();
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (!before.contains(t) && t.getClass().getName().endsWith("$QueueThread")) {
					t.join(5000);
					assertFalse(t.isAlive(), "queue thread still running");
				}
		} finally {
			http.stop(0);
		}
	}

	/** A battle side made read-only with the no-argument setter reads back as read-only. */
	@Test
	void sideSetReadOnly() {
		SideInfo side = new SideInfo();
		side.setReadOnly();
		assertTrue(side.readOnly());
	}

	/** Stands a local fne server that keeps the command element of each posted request, or null when the request is not well-formed XML. */
	static com.sun.net.httpserver.HttpServer requestServer(List<org.w3c.dom.Element> got) throws Exception {
		// Every request gets the same fixed reply, whatever its command.
		byte[] reply = "<feonlineresp><SUCCESS>7</SUCCESS></feonlineresp>\n".getBytes("UTF-8");
		com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			// The body is expected to be form-encoded as request= followed by the URL-encoded XML;
			// the prefix is cut off and the rest is decoded.
			String xml = java.net.URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), "UTF-8").substring("request=".length()), "UTF-8");
			try {
				// getElementsByTagName("*") on the root lists its descendant elements in document
				// order, so item(0) is the root's first child element, taken as the command. A
				// parse failure records null, so a test can tell a malformed request from a
				// missing one.
				got.add((org.w3c.dom.Element) javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new org.xml.sax.InputSource(new java.io.StringReader(xml))).getDocumentElement().getElementsByTagName("*").item(0));
			} catch (Exception e) {
				got.add(null);
			}
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		http.start();
		return http;
	}

	/**
	 * Base URL of the local server, at the path the client is given.
	 */
	static String base(com.sun.net.httpserver.HttpServer http) {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/SFB/FE";
	}

	/** A chat line typed with an ampersand and an angle bracket reaches the server as well-formed XML with the same text. */
	@Test
	void chatWithAmpersandAndBracket() throws Exception {
		List<org.w3c.dom.Element> got = new java.util.concurrent.CopyOnWriteArrayList<>();
		com.sun.net.httpserver.HttpServer http = requestServer(got);
		// The plugin's server is swapped for one aimed at the recording server and restored in
		// finally, so later tests keep the original.
		gub.plugins.game.fne.server.FNEServer saved = plugin.server;
		plugin.server = new gub.plugins.game.fne.server.FNEServer(base(http));
		try {
			onEdt(() -> {
				// The chat field is found by its tool tip, then Enter is dispatched to it directly
				// on the event thread.
				javax.swing.JTextField line = commandLine(gc.getGamePanel());
				line.setText("a < b & c");
				line.dispatchEvent(new java.awt.event.KeyEvent(line, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, java.awt.event.KeyEvent.VK_ENTER, '\n'));
				return null;
			});
			// Checked as soon as the event-thread task returns, so the request must already have
			// been posted by then; exactly one request is expected.
			assertEquals(1, got.size());
			assertNotNull(got.get(0), "malformed request");
			// The tag must be CHAT, and text content matching the typed text shows the characters
			// were escaped for XML and decoded back unchanged.
			assertEquals(List.of("CHAT", "a < b & c"), List.of(got.get(0).getTagName(), got.get(0).getTextContent()));
		} finally {
			plugin.server = saved;
			http.stop(0);
		}
	}

	/** A fleet, ship, group, base or planet comment with an ampersand and an angle bracket reaches the server as well-formed XML with the same text. */
	@Test
	void commentsWithAmpersandAndBracket() throws Exception {
		List<org.w3c.dom.Element> got = new java.util.concurrent.CopyOnWriteArrayList<>();
		com.sun.net.httpserver.HttpServer http = requestServer(got);
		try {
			// Calls the client directly; each comment call must post one request, so five calls
			// give five recorded elements.
			gub.plugins.game.fne.server.FNEServer fne = new gub.plugins.game.fne.server.FNEServer(base(http));
			fne.changeFleetComment(1, "a < b & c");
			fne.changeShipComment(2, "a < b & c");
			fne.changeGroupComment(3, "a < b & c");
			fne.changeBaseComment(4, "a < b & c");
			fne.changePlanetComment(5, "a < b & c");
			assertEquals(5, got.size());
			for (org.w3c.dom.Element e : got) {
				assertNotNull(e, "malformed request");
				// The element's tag name is the failure message, naming which comment call broke.
				assertEquals("a < b & c", e.getTextContent(), e.getTagName());
			}
		} finally {
			http.stop(0);
		}
	}

	/** A fleet name with an apostrophe and an ampersand reaches the server as well-formed XML when the fleet is created and renamed. */
	@Test
	void fleetNameWithApostropheAndAmpersand() throws Exception {
		List<org.w3c.dom.Element> got = new java.util.concurrent.CopyOnWriteArrayList<>();
		com.sun.net.httpserver.HttpServer http = requestServer(got);
		gub.plugins.game.fne.server.FNEServer saved = plugin.server;
		plugin.server = new gub.plugins.game.fne.server.FNEServer(base(http));
		try {
			// Creating the fleet posts the first recorded request and renaming it posts the
			// second. The create request carries the name in a NAME attribute, the rename in a
			// lower-case name attribute.
			String id = onEdt(() -> plugin.createFleet("Klingon", "Kor's Raiders", new BoardLocation(15, 12)));
			// The fleet is removed in the same task so that the shared board does not keep it.
			onEdt(() -> { plugin.updateFleetName(id, "Kor's Raiders & Co"); plugin.removeFleet(id); return null; });
			assertEquals(2, got.size());
			assertNotNull(got.get(0), "malformed create request");
			assertEquals("Kor's Raiders", got.get(0).getAttribute("NAME"));
			assertNotNull(got.get(1), "malformed rename request");
			assertEquals("Kor's Raiders & Co", got.get(1).getAttribute("name"));
		} finally {
			plugin.server = saved;
			http.stop(0);
		}
	}

	/**
	 * Finds the chat entry field by its tool tip text, depth first; returns null when no such
	 * field exists.
	 */
	static javax.swing.JTextField commandLine(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof javax.swing.JTextField && "Enter Chat Text".equals(((javax.swing.JTextField) k).getToolTipText())) return (javax.swing.JTextField) k;
			if (k instanceof Container && commandLine((Container) k) != null) return commandLine((Container) k);
		}
		return null;
	}

	/** Dropping a counter back onto its own cell tells no one of a move; dropping it on another cell does. */
	@Test
	void dropOnOwnCell() throws Exception {
		List<gub.plugins.game.fne.dlg.MultiMapPanel.CellChangedEvent> moves = new java.util.ArrayList<>();
		javax.swing.JLabel counter = new javax.swing.JLabel("CA");
		onEdt(() -> {
			gub.plugins.game.fne.dlg.MultiMapPanel panel = new gub.plugins.game.fne.dlg.MultiMapPanel();
			pd.pfranz.map.square.SquareMap map = new pd.pfranz.map.square.SquareMap();
			// A 5 by 5 square map of 50-pixel cells at the panel's origin, with the counter on
			// cell (2, 2).
			map.setMapSize(new BoardLocation(5, 5));
			map.setCellSize(50);
			panel.addMap(map, new java.awt.Point(0, 0));
			panel.addDraggableComponent(counter, map, new BoardLocation(2, 2));
			panel.addCellChangeListener(moves::add);
			// Two drags, each a press at (5, 5) in the counter and a release dx pixels to the
			// right. With dx 0 the counter drops back on (2, 2) and must raise no event; dx 50 is
			// one cell width, so the counter moves to (3, 2) and raises one event.
			for (int dx : new int[] { 0, 50 }) {
				counter.dispatchEvent(new java.awt.event.MouseEvent(counter, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, java.awt.event.MouseEvent.BUTTON1));
				counter.dispatchEvent(new java.awt.event.MouseEvent(counter, java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, 5 + dx, 5, 1, false, java.awt.event.MouseEvent.BUTTON1));
			}
			return null;
		});
		assertEquals(1, moves.size());
		assertEquals(new BoardLocation(3, 2), moves.get(0).getNewLocation());
	}
}
