/*
 * Drives the campaign plugin's menu commands and dialogs end to end on an offline game that start
 * opens once, with every test sharing the same board, plugin and popup menu. A daemon watcher
 * thread sweeps the open windows and answers piece prompts, file choosers and option panes from
 * the queues that a test fills before it issues a command. Commands are posted with invokeLater,
 * so their modal dialogs can open while the test thread polls for them with window and waits with
 * idle. clearBoard empties the board and the queues before each test, and addUnit runs the full
 * add-piece flow through the selector and the watcher-answered prompt.
 */
package gub.plugins.game.sfb_campaign;

import static org.junit.jupiter.api.Assertions.*;
import static gub.TestClient.onEdt;

import gub.TestClient;
import gub.GUB;
import gub.GameBoardController;
import gub.GameFrame;
import gub.GamePieceList;
import gub.gp.GamePiece;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.GamePieceSelectorDlg;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;
import gub.plugins.game.sfb_campaign.gp.UnitGamePieceAttributes;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pd.pfranz.map.BoardLocation;

/** The jobs of the campaign plugin, from the program's offline start with the plugin of games.txt. */
class SFBCampaignJobsTest {
	/**
	 * Set once by start and shared by every test; clearBoard resets only the board's pieces, its
	 * game owner and two of the queues between tests.
	 */
	static GameFrame frame;
	static GameBoardController gc;
	static SFBCampaignGameBoard board;
	static SFBCampaignGamePlugin plugin;
	static SFBCampaignGameBoardPopupMenu popup;
	/** Answers for the next option panes (values or input text); OK when empty. */
	static final Queue<Object> answers = new ConcurrentLinkedQueue<>();
	/**
	 * Files handed out in order, one per file chooser the watcher meets; when the queue is empty
	 * the chooser is cancelled instead.
	 */
	static final Queue<File> files = new ConcurrentLinkedQueue<>();
	/**
	 * Message text of each option pane the watcher answered, in the order shown; it is cleared
	 * before each test and again inside addUnit, so tests index it from zero for their own
	 * commands.
	 */
	static final List<String> asked = new CopyOnWriteArrayList<>();
	/**
	 * Dialogs already handled, so each one is answered once; weak keys let disposed dialogs drop
	 * out, and the watcher removes a dialog again when it matched no case or threw, so a later
	 * sweep retries it.
	 */
	static final java.util.Set<Window> answered = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());
	static Thread watcher;
	/**
	 * Running count for generated labels across the whole class, so the prompts get Unit 1, Unit 2
	 * and so on, whichever test adds them.
	 */
	static int labels;
	/** When set, the next piece prompt first gets OK with the name left empty, and its messages go here. */
	static volatile List<String> emptyName;

	@BeforeAll
	static void start() throws Exception {
		// The offline start, the library file and the plugin all come before startGame, so the
		// plugin reads the library rows when it builds its piece definitions.
		onEdt(() -> {
			TestClient.startOffline();
			File lib = new File(GUB.getLibDir(), "library." + SFBCampaignGamePlugin.PLUGIN_ID);
			lib.getParentFile().mkdirs();
			// A header row and then two units; the Klingon D7_Y175 row is the one the chart test
			// expects to see as D7(Y175), sorted in next to the chart's D7.
			Files.write(lib.toPath(), List.of("path,Kind Of File,Race,Description,Ship Type",
				"Romulan/KR.gif,Counter,Romulan,War Eagle,KR", "Klingon/D7_Y175.gif,Counter,Klingon,Refit,D7_Y175"));
			plugin = (SFBCampaignGamePlugin) GUB.getGamePluginDefUsingId(SFBCampaignGamePlugin.PLUGIN_ID).createPlugin();
			frame = GUB.getGUB().getUI().startGame(plugin, "CampJobs", true);
			return null;
		});
		frame.getGamePanel().setChannelName("CampJobs");
		gc = (GameBoardController) frame.getGamePanel().getGameController();
		board = (SFBCampaignGameBoard) gc.getGameBoard();
		popup = (SFBCampaignGameBoardPopupMenu) board.getPopupMenu();
		// The watcher starts only after the board is ready, and as a daemon it cannot keep the JVM
		// alive if stop never runs.
		watcher = new Thread(SFBCampaignJobsTest::answerDialogs);
		watcher.setDaemon(true);
		watcher.start();
	}

	@AfterAll
	static void stop() {
		// The interrupt breaks the watcher's sleep, and answerDialogs returns from there.
		watcher.interrupt();
	}

	@BeforeEach
	void clearBoard() throws Exception {
		onEdt(() -> { board.removeAllPieces(); board.setGameOwner(GUB.getGUB().getUserName()); return null; });
		answers.clear();
		asked.clear();
	}

	/**
	 * Every 100 ms this scans all windows and handles each showing JDialog once. Each answer goes
	 * back to the EDT with invokeLater, so this thread never waits inside a dialog's modal loop
	 * and can still answer a pane that opens from within another answer.
	 */
	static void answerDialogs() {
		while (true) {
			for (Window w : Window.getWindows()) {
				if (!w.isShowing() || !(w instanceof JDialog) || !answered.add(w)) continue;
				try {
				// A JOptionPane's dialog holds the pane as the first child of its content pane,
				// which is why only index 0 is tested for one.
				Component c = ((JDialog) w).getContentPane().getComponentCount() > 0 ? ((JDialog) w).getContentPane().getComponent(0) : null;
				javax.swing.JFileChooser fc = find((Container) w, javax.swing.JFileChooser.class);
				// The piece prompt is checked first, then any file chooser found deep in the
				// window, and then an option pane.
				if (w instanceof GamePiecePromptDlg) {
					GamePiecePromptDlg d = (GamePiecePromptDlg) w;
					// Reading the field and then clearing it means only one prompt gets the
					// empty-name treatment, even if more prompts open later.
					List<String> empty = emptyName;
					emptyName = null;
					SwingUtilities.invokeLater(() -> {
						if (empty != null) {
							// This first OK has the label still empty, so the prompt refuses it.
							// The refusal pane it opens is answered by a later sweep, so by the
							// time the call returns the refusal message is in asked and can be
							// copied into the test's list.
							d.handleOk(new ActionEvent(d, 0, "OK"));
							empty.addAll(asked);
						}
						// A label the prompt already holds is kept; only a blank one gets the next
						// generated name, for example Unit 1 for the first prompt of the run.
						if (d.getLabel() == null || d.getLabel().trim().isEmpty()) d.setAttributeValue("Label", "Unit " + (++labels));
						// Facing C is what the settings test later reads back as facing 2.
						d.setAttributeValue("facing", "C");
						d.handleOk(new ActionEvent(d, 0, "OK"));
					});
				} else if (fc != null) {
					// The file is taken off the queue here on the watcher thread, so each chooser
					// uses up exactly one queued entry, or cancels when the queue is empty.
					File f = files.poll();
					SwingUtilities.invokeLater(() -> {
						if (f == null) { fc.cancelSelection(); return; }
						fc.setSelectedFile(f);
						fc.approveSelection();
					});
				} else if (c instanceof JOptionPane) {
					JOptionPane p = (JOptionPane) c;
					asked.add(String.valueOf(p.getMessage()));
					// A String answer becomes the input text and is confirmed with OK, an Integer
					// becomes the pressed option itself, and no answer at all presses OK. For
					// example, answers holding "bob" gives input bob and OK_OPTION.
					Object a = answers.poll();
					SwingUtilities.invokeLater(() -> {
						if (a instanceof String) p.setInputValue(a);
						p.setValue(a instanceof Integer ? a : JOptionPane.OK_OPTION);
					});
				} else {
					// A dialog that fits none of the three cases is forgotten again, so it is
					// looked at afresh on the next sweep.
					answered.remove(w);
				}
				} catch (RuntimeException e) {
					answered.remove(w);   // the dialog was still being built; look again
				}
			}
			try { Thread.sleep(100); } catch (InterruptedException ie) { return; }
		}
	}

	/** Runs a popup or unit menu command later, as a click does, so modal dialogs can open. */
	static void command(java.awt.event.ActionListener l, String cmd) {
		// The board is given as the event source, and the call is deferred so the test thread is
		// free to find or answer whatever the command opens.
		SwingUtilities.invokeLater(() -> l.actionPerformed(new ActionEvent(board, 0, cmd)));
	}

	/**
	 * Polls for up to about 10 seconds (100 tries of 100 ms) and returns the first showing window
	 * of the type. fail throws, but its generic return type lets the method compile.
	 */
	static <T extends Window> T window(Class<T> type) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing()) return type.cast(w);
			Thread.sleep(100);
		}
		return fail("no window " + type.getSimpleName());
	}

	/**
	 * A depth-first search in child order, so the first match down the first branch wins; it
	 * returns null when nothing in the tree matches.
	 */
	static <T> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) return type.cast(k);
			if (k instanceof Container) {
				T t = find((Container) k, type);
				if (t != null) return t;
			}
		}
		return null;
	}

	static void idle() throws Exception {
		// Each round sleeps and then runs an empty task on the EDT, which lets deferred commands
		// and the watcher's invokeLater answers go through; three rounds leave time for a command
		// whose answer opens another pane.
		for (int i = 0; i < 3; i++) { Thread.sleep(100); onEdt(() -> null); }
	}

	/**
	 * Sets the add location, opens the piece selector and selects the entry with the given name
	 * (the last match wins), then presses OK. It waits up to about 10 seconds for the piece count
	 * to grow while the watcher fills in the settings prompt, and then returns the piece with that
	 * name at that location.
	 */
	static UnitGamePiece addUnit(String name, BoardLocation at) throws Exception {
		int before = gc.getGamePieces(true).size();
		// If no selector dialog is showing, dlg is null and the deferred OK below will throw on
		// the EDT.
		GamePieceSelectorDlg dlg = onEdt(() -> {
			board.setAddPieceLocation(at);
			plugin.selectPiece(board.getFrame());
			for (Window w : Window.getWindows())
				if (w instanceof GamePieceSelectorDlg && w.isShowing()) {
					GamePieceList list = find((Container) w, GamePieceList.class);
					for (int i = 0; i < list.getModel().getSize(); i++)
						if (((GamePiece) list.getModel().getElementAt(i)).getPieceName().equals(name))
							list.setSelectedIndex(i);
					return (GamePieceSelectorDlg) w;
				}
			return null;
		});
		// Deferred because OK opens the modal settings prompt, which would block a call made
		// through onEdt.
		SwingUtilities.invokeLater(() -> dlg.actionPerformed(new ActionEvent(dlg, 0, "ACTION_OK")));
		for (int i = 0; i < 100 && gc.getGamePieces(true).size() == before; i++)
			Thread.sleep(100);
		// The prompt's own messages are dropped here, so the calling test sees only what its later
		// commands produce.
		asked.clear();
		for (Object o : gc.getGamePieces(true))
			if (((GamePiece) o).getPieceName().equals(name) && at.equals(((GamePiece) o).getBoardLocation()))
				return (UnitGamePiece) o;
		return fail("not added: " + name);
	}

	@Test
	void unitsAndFleetsComeFromTheChartAndLibraryWithRaceTypeAndPointValues() throws Exception {
		List<String> kinds = new java.util.ArrayList<>();
		for (GamePlugin.GamePieceDefinition d : plugin.getGamePieceDefs())
			kinds.add(d.getTotalBreakdown());
		assertEquals("Federation/Fleet", kinds.get(0), "a fleet leads each race");
		int d7 = kinds.indexOf("Klingon/D7");
		assertEquals(List.of("Klingon/D7", "Klingon/D7(Y175)", "Romulan/Fleet", "Romulan/KR"), kinds.subList(d7, d7 + 4),
			"library units are sorted in, with the file-style refit name shown as a refit");
		UnitGamePiece ca = addUnit("Federation - CA", new BoardLocation(3, 3));
		assertEquals("Federation", ca.getRace());
		assertEquals("CA", ca.getUnitType());
		assertEquals(125, ca.getBPV());
		assertEquals(125, ca.getEPV(), "a single value is both BPV and EPV");
		// Every type offered to mass-add as a stack has Fleet as the second part of its breakdown.
		assertTrue(plugin.getMassiveAddStackTypes().stream().allMatch(d -> ((GamePlugin.GamePieceDefinition) d).getBreakdownPart(1).equals("Fleet")));
		assertTrue(plugin.getMassiveAddFields().containsAll(List.of("refit", "bpv", "player")));
	}

	@Test
	void gameMasterIsClaimedOnceAndHandedOnOnlyByTheMaster() throws Exception {
		// With another user holding the role, claiming it has to be refused with a message naming
		// that user.
		onEdt(() -> { board.setGameOwner("ann"); return null; });
		command(popup, SFBCampaignGameBoardPopupMenu.ACTION_GAME_MASTER);
		idle();
		assertEquals("Sorry Game Master is already assigned to ann", asked.get(0));
		// With no owner set, the same claim succeeds for the local user.
		onEdt(() -> { board.setGameOwner(null); return null; });
		command(popup, SFBCampaignGameBoardPopupMenu.ACTION_GAME_MASTER);
		idle();
		assertTrue(board.isGameOwner());
		// This answer becomes the input text of the change-master prompt.
		answers.add("bob");
		command(popup, SFBCampaignGameBoardPopupMenu.ACTION_CHANGE_GAME_MASTER);
		idle();
		assertEquals("bob", board.getGameOwner());
		command(popup, SFBCampaignGameBoardPopupMenu.ACTION_RULES);
		idle();
		// Index 2 is the rules refusal: it follows the claim refusal and the change-master prompt,
		// while the successful claim shows no pane.
		assertTrue(asked.get(2).contains("Only the Game Master can assign the rules"), asked.toString());
	}

	@Test
	void rulesDialogSetsPulsesMovesRangesAndTerrainOption() throws Exception {
		// The dialog's fields are reached by their resource names, and onbtnOk applies them to the
		// board.
		command(popup, SFBCampaignGameBoardPopupMenu.ACTION_RULES);
		gub.plugins.game.sfb_campaign.ui.DlgRules dlg = window(gub.plugins.game.sfb_campaign.ui.DlgRules.class);
		onEdt(() -> {
			((javax.swing.JSpinner) com.cim.dlgedit.loader.DialogResource.getComponentByName(dlg.getContentPane(), "pulsesPerTurn")).setValue(4);
			((javax.swing.JSpinner) com.cim.dlgedit.loader.DialogResource.getComponentByName(dlg.getContentPane(), "numOfRanges")).setValue(2);
			((javax.swing.JComboBox) com.cim.dlgedit.loader.DialogResource.getComponentByName(dlg.getContentPane(), "cmbTerrianModifier")).setSelectedIndex(2);
			dlg.onbtnOk();
			return null;
		});
		idle();
		assertEquals(4, board.getPulsesPerTurn());
		assertEquals(2, board.getNumOfRanges());
		// The board keeps one action for each range, so two ranges give two actions.
		assertEquals(2, board.getActions().length);
		assertEquals(SFBCampaignGameBoardAttributes.TERRAIN_MOD_BOTH, board.getTerrainModOption());
	}

	/**
	 * Writes one line for each argument into a fresh temp file with the given extension.
	 */
	static File temp(String ext, String... lines) throws Exception {
		File f = File.createTempFile("camp", ext);
		Files.write(f.toPath(), List.of(lines));
		return f;
	}

	@Test
	void hexModifiersImportFromCsvAndExportAfterSave() throws Exception {
		command(popup, SFBCampaignGameBoardPopupMenu.ACTION_MODIFIERS);
		gub.plugins.game.sfb_campaign.ui.DlgModifiers dlg = window(gub.plugins.game.sfb_campaign.ui.DlgModifiers.class);
		javax.swing.JTabbedPane tabs = find(dlg, javax.swing.JTabbedPane.class);
		assertEquals("Terrain", tabs.getTitleAt(0));
		onEdt(() -> { tabs.setSelectedIndex(1); return null; });
		// Each row is a hex code followed by a modifier; 0304 names column 3, row 4, which is the
		// hex checked at the end.
		files.add(temp(".csv", "0304,2", "0506,-1"));
		onEdt(() -> { dlg.onbtnImport(); return null; });
		File out = File.createTempFile("campout", ".csv");
		files.add(out);
		// Export writes the second queued file before OK closes the dialog, and the written file
		// matches the imported rows line for line.
		onEdt(() -> { dlg.onbtnExport(); dlg.onbtnOk(); return null; });
		assertEquals(List.of("0304,2", "0506,-1"), Files.readAllLines(out.toPath()));
		assertEquals(2, board.calcVisibilityModifierForHex(new BoardLocation(3, 4)));
		// A hex that has no imported row gets a modifier of 0.
		assertEquals(0, board.calcVisibilityModifierForHex(new BoardLocation(9, 9)));
	}

	@Test
	void shipTypeAndShipRangesImportAndDecideWhoSeesWhom() throws Exception {
		// Two ranges mapped to actions 0 and 1, with any stored hex visibility cleared so only
		// this test's rows count.
		onEdt(() -> { board.setNumOfRanges(2); board.setActions(new int[] { 0, 1 }); board.setHexVisibility(null); return null; });
		UnitGamePiece ca = addUnit("Federation - CA", new BoardLocation(3, 3));
		UnitGamePiece d7 = addUnit("Klingon - D7", new BoardLocation(3, 8));
		onEdt(() -> { d7.setOwner("kal"); return null; });
		command(popup, SFBCampaignGameBoardPopupMenu.ACTION_VISIBILITY);
		gub.plugins.game.sfb_campaign.ui.DlgVisibility dlg = window(gub.plugins.game.sfb_campaign.ui.DlgVisibility.class);
		javax.swing.JTabbedPane tabs = find(dlg, javax.swing.JTabbedPane.class);
		// Each row holds the race, the ship type and one range per board range; they are exported
		// and the Federation CA row is checked in the file.
		files.add(temp(".csv", "Federation,CA,3,6", "Klingon,D7,2,4"));
		File out = File.createTempFile("campout", ".csv");
		files.add(out);
		onEdt(() -> { dlg.onbtnImport(); dlg.onbtnExport(); tabs.setSelectedIndex(1); return null; });
		assertTrue(Files.readAllLines(out.toPath()).contains("Federation,CA,3,6"));
		// The second tab keys rows by unit label, giving this one D7 ranges of its own.
		files.add(temp(".csv", d7.getLabel() + ",9,9"));
		onEdt(() -> { dlg.onbtnImport(); dlg.onbtnOk(); return null; });
		assertEquals(6, board.getVisibilityForShipType("Federation", "CA", 1));
		// A type with no row returns Integer.MIN_VALUE rather than a range.
		assertEquals(Integer.MIN_VALUE, board.getVisibilityForShipType("Federation", "XX", 1));

		command(popup, SFBCampaignGameBoardPopupMenu.ACTION_CALC_VISIBILITY);
		gub.plugins.game.sfb_campaign.ui.ApplyVisibilityRulesDlg calc = window(gub.plugins.game.sfb_campaign.ui.ApplyVisibilityRulesDlg.class);
		onEdt(() -> { calc.onbtnStart(); return null; });
		// The calculation runs on after onbtnStart returns, so the test waits a second before
		// cancelling and reading the results.
		Thread.sleep(1000);
		onEdt(() -> { calc.onbtnCancel(); calc.dispose(); return null; });
		assertEquals(1, d7.getAttributeObject().getVisibilityAction(ca.getOwner()), "5 hexes away: inside the CA's second range (6) only");
		assertEquals(0, ca.getAttributeObject().getVisibilityAction("kal"), "the D7's own ranges (9) replace its type's (2, 4)");
	}

	@Test
	void movesArePlottedPerPulseSavedAndLoadedAsOrders() throws Exception {
		UnitGamePiece ca = addUnit("Federation - CA", new BoardLocation(3, 3));
		onEdt(() -> { ca.setLabel("Enterprise"); board.setPulsesPerTurn(2); return null; });
		command(popup, SFBCampaignGameBoardPopupMenu.ACTION_ENTER_MOVES);
		gub.plugins.game.sfb_campaign.ui.EnterMovesDlg dlg = window(gub.plugins.game.sfb_campaign.ui.EnterMovesDlg.class);
		gub.plugins.game.sfb_campaign.ui.EnterMovesPanel panel = find(dlg, gub.plugins.game.sfb_campaign.ui.EnterMovesPanel.class);
		// Each pulse begins with a SyncPoint line, and its MoveTo lines name the unit by label and
		// the target hex.
		File orders = temp(".orders", "SyncPoint,Pulse,1", "MoveTo,Enterprise,0304", "SyncPoint,Pulse,2", "MoveTo,Enterprise,0405");
		files.add(orders);
		onEdt(() -> { panel.onbtnLoad(); return null; });
		// Appending to the loaded file's path gives a new file name, so the save cannot overwrite
		// the input.
		File out = new File(orders.getPath() + "2.orders");
		files.add(out);
		onEdt(() -> { panel.onbtnSave(); return null; });
		assertEquals(Files.readAllLines(orders.toPath()), Files.readAllLines(out.toPath()));
		onEdt(() -> { dlg.dispose(); return null; });
	}

	@Test
	void loadedOrdersMoveTheUnitToItsLastMove() throws Exception {
		UnitGamePiece kr = addUnit("Romulan - KR", new BoardLocation(3, 3));
		onEdt(() -> { kr.setLabel("Warbird"); board.setPulsesPerTurn(2); return null; });
		command(popup, SFBCampaignGameBoardPopupMenu.ACTION_ENTER_MOVES);
		gub.plugins.game.sfb_campaign.ui.EnterMovesDlg dlg = window(gub.plugins.game.sfb_campaign.ui.EnterMovesDlg.class);
		gub.plugins.game.sfb_campaign.ui.EnterMovesPanel panel = find(dlg, gub.plugins.game.sfb_campaign.ui.EnterMovesPanel.class);
		files.add(temp(".orders", "SyncPoint,Pulse,1", "MoveTo,Warbird,0304", "SyncPoint,Pulse,2", "MoveTo,Warbird,0405"));
		onEdt(() -> { panel.onbtnLoad(); return null; });
		// The location is read while the dialog is still open, since loading orders has already
		// moved the unit.
		String at = board.formatBoardLocation(kr.getBoardLocation());
		onEdt(() -> { panel.onbtnClose(); return null; });
		assertEquals("0405", at, "the unit stands on its last move");
	}

	@Test
	void expendableTypedIntoTheLeadRowOfASelectionIsKeptThere() throws Exception {
		UnitGamePiece kr = addUnit("Romulan - KR", new BoardLocation(3, 3));
		// The unit's own popup menu handles this command, not the board popup.
		command((UnitGamePiece.UnitGamePieceMenu) onEdt(() -> kr.getPopupMenu()), UnitGamePiece.SET_EXPENDABLES);
		ExpendableEntryDlg dlg = window(ExpendableEntryDlg.class);
		onEdt(() -> {
			ExpendableEntryPanel panel = find(dlg, ExpendableEntryPanel.class);
			panel.actionPerformed(new ActionEvent(panel, 0, ExpendableEntryPanel.ACTION_ADD));
			panel.actionPerformed(new ActionEvent(panel, 0, ExpendableEntryPanel.ACTION_ADD));
			javax.swing.JTable table = find(panel, javax.swing.JTable.class);
			// Row 0 is selected and then extended to row 1, and the cell edited is row 1, the lead
			// of the selection; only that row may take the text.
			table.changeSelection(0, 1, false, false);
			table.changeSelection(1, 1, false, true);
			table.editCellAt(1, 1);
			((javax.swing.JTextField) table.getEditorComponent()).setText("Drones");
			dlg.actionPerformed(new ActionEvent(dlg, 0, "OK"));
			return null;
		});
		assertEquals("Drones", ((ExpendableEntry) kr.getExpendables().get(1)).getDescription());
		assertNotEquals("Drones", ((ExpendableEntry) kr.getExpendables().get(0)).getDescription());
	}

	@Test
	void conflictReportListsHexesWithMixedOwners() throws Exception {
		// 0404 holds units from two owners once the D7 passes to kal, while 0606 holds one owner's
		// unit only.
		addUnit("Federation - CA", new BoardLocation(4, 4));
		UnitGamePiece d7 = addUnit("Klingon - D7", new BoardLocation(4, 4));
		addUnit("Federation - FF", new BoardLocation(6, 6));
		onEdt(() -> { d7.setOwner("kal"); return null; });
		command(popup, SFBCampaignGameBoardPopupMenu.ACTION_CONFLICT_REPORT);
		ConflictReportFrame f = window(ConflictReportFrame.class);
		ConflictReportPanel p = find(f, ConflictReportPanel.class);
		javax.swing.JTextArea report = (javax.swing.JTextArea) com.cim.dlgedit.loader.DialogResource.getComponentByName(p, "report");
		onEdt(() -> { p.onbtnRun(); return null; });
		assertTrue(report.getText().startsWith("Conflicts:"), report.getText());
		assertTrue(report.getText().contains("0404"), report.getText());
		assertFalse(report.getText().contains("0606"), report.getText());
		onEdt(() -> { f.dispose(); return null; });
	}

	@Test
	void masterShipChartOpensOnceAndIsReused() throws Exception {
		command(popup, SFBCampaignGameBoardPopupMenu.ACTION_SHOW_MSC);
		gub.plugins.game.sfb.MasterShipChartFrame msc = window(gub.plugins.game.sfb.MasterShipChartFrame.class);
		// The second command must bring back the same frame rather than build a new one.
		command(popup, SFBCampaignGameBoardPopupMenu.ACTION_SHOW_MSC);
		idle();
		assertSame(msc, window(gub.plugins.game.sfb.MasterShipChartFrame.class));
		onEdt(() -> { msc.setVisible(false); return null; });
	}

	@Test
	void unitMenuSetsCrewRefitFightersSpeedAndPlayer() throws Exception {
		UnitGamePiece ca = addUnit("Federation - CA", new BoardLocation(3, 3));
		UnitGamePiece.UnitGamePieceMenu menu = onEdt(() -> (UnitGamePiece.UnitGamePieceMenu) ca.getPopupMenu());
		// Each step queues the text the command's input pane will receive; the final speed fast is
		// not a number, so the earlier 24 stays.
		String[][] steps = { { UnitGamePiece.SET_CREW, "Elite" }, { UnitGamePiece.SET_REFIT, "Y175" },
			{ UnitGamePiece.SET_FIGHTERS, "6 F-18" }, { UnitGamePiece.SET_MAX_SPEED, "24" }, { UnitGamePiece.SET_PLAYER, "ann" },
			{ UnitGamePiece.SET_MAX_SPEED, "fast" } };
		for (String[] step : steps) {
			answers.add(step[1]);
			command(menu, step[0]);
			idle();
		}
		assertEquals("Elite", ca.getCrew());
		assertEquals("Y175", ca.getRefit());
		assertEquals("6 F-18", ca.getFightersPFs());
		assertEquals(24, ca.getMaxSpeed(), "a speed that is no number is ignored");
		assertEquals("ann", ca.getPlayer());
		command(menu, UnitGamePiece.SET_CONDITION);
		ChangeStatusDlg status = window(ChangeStatusDlg.class);
		onEdt(() -> {
			find(status, javax.swing.JTextField.class).setText("Crippled");
			find(status, javax.swing.JComboBox.class).setSelectedIndex(2);
			status.actionPerformed(new ActionEvent(status, 0, "OK"));
			return null;
		});
		assertEquals("Crippled", ca.getStatus());
		// The stored condition is the number shown as the third combo item.
		assertEquals(Integer.parseInt((String) find(status, javax.swing.JComboBox.class).getItemAt(2)), ca.getCondition());
		command(menu, UnitGamePiece.CHANGE_VISIBLE_TO);
		gub.plugins.game.sfb_campaign.ui.DlgVisibleTo to = window(gub.plugins.game.sfb_campaign.ui.DlgVisibleTo.class);
		onEdt(() -> {
			to.onbtnAdd();
			javax.swing.JTable users = find(to, javax.swing.JTable.class);
			users.setValueAt("kal", 0, 0);
			// Choosing the fourth range action for kal is expected to store action index 3.
			users.setValueAt(SFBCampaignGameBoardAttributes.rangeActions[3], 0, 1);
			to.onok();
			return null;
		});
		idle();
		assertEquals(3, ca.getAttributeObject().getVisibilityAction("kal"));
		// With kal as owner and gm as master, the local user is neither, so the menu must refuse
		// the next command.
		onEdt(() -> { ca.setOwner("kal"); board.setGameOwner("gm"); return null; });
		command(menu, UnitGamePiece.SET_CREW);
		idle();
		assertTrue(asked.get(asked.size() - 1).startsWith("Sorry but only the owner"), asked.toString());
	}

	@Test
	void ssdIsAttachedFromAFileExportedAndDetached() throws Exception {
		UnitGamePiece ca = addUnit("Federation - CA", new BoardLocation(3, 3));
		UnitGamePiece.UnitGamePieceMenu menu = onEdt(() -> (UnitGamePiece.UnitGamePieceMenu) ca.getPopupMenu());
		command(menu, UnitGamePiece.SSD_VIEW);
		idle();
		assertEquals("Sorry there is no SSD attached to this piece", asked.get(0));
		// A default SSD exported to a file is enough for attach to store an SSD attribute.
		File ssdFile = temp(".ssd", gub.Util.exportString(new gub.plugins.game.sfb.SSD()));
		files.add(ssdFile);
		command(menu, UnitGamePiece.SSD_ATTACH);
		idle();
		assertNotNull(ca.getAttribute("SSD"));
		// Confirms the detach question; after that the attribute holds an empty SSD rather than
		// none.
		answers.add(JOptionPane.OK_OPTION);
		command(menu, UnitGamePiece.SSD_DETACH);
		idle();
		assertTrue(((gub.plugins.game.sfb.SSD) ca.getAttribute("SSD")).isEmpty());
	}

	@Test
	void manageFleetsOffersOnlyFleetTypesForTheUnitsOfAHex() throws Exception {
		UnitGamePiece ca = addUnit("Federation - CA", new BoardLocation(4, 4));
		addUnit("Federation - FF", new BoardLocation(4, 4));
		command((UnitGamePiece.UnitGamePieceMenu) onEdt(() -> ca.getPopupMenu()), UnitGamePiece.ACTION_MANAGE_FLEET);
		ManageFleets fleets = window(ManageFleets.class);
		assertEquals("Manage Fleets", fleets.getTitle());
		// Deferred because createStackPiece opens a modal dialog and would otherwise block this
		// thread.
		SwingUtilities.invokeLater(() -> fleets.createStackPiece());
		gub.gp.stack.CreateStackPieceDlg pick = window(gub.gp.stack.CreateStackPieceDlg.class);
		javax.swing.JComboBox types = find(pick, javax.swing.JComboBox.class);
		assertTrue(types.getItemCount() >= 2);
		for (int i = 0; i < types.getItemCount(); i++)
			assertTrue(((GamePlugin.GamePieceDefinition) types.getItemAt(i)).getTotalBreakdown().endsWith("/Fleet"));
		onEdt(() -> { pick.dispose(); fleets.dispose(); return null; });
	}

	@Test
	void fogOfWarDropsUnseenUnitsAndHidesOthersBehindContacts() throws Exception {
		onEdt(() -> { board.setGameOwner("gm"); return null; });
		SFBCampaignGameBoardAttributes attrs = new SFBCampaignGameBoardAttributes(SFBCampaignGamePlugin.PLUGIN_ID);
		java.util.Vector<Object> pieces = new java.util.Vector<>();
		// The four units stay in order: unit 0 and unit 1 stand at 0505 and units 2 and 3 at 0507,
		// and each carries the visible_to value at its own index.
		String[] visibleTo = { "", "nobody-1", "nobody-5", "nobody-5" };
		for (int i = 0; i < visibleTo.length; i++) {
			UnitGamePieceAttributes a = (UnitGamePieceAttributes) plugin.getGamePieceDefUsingBreakdown("Klingon/D7").createGamePieceAttribute();
			a.setID("kal:" + i);
			a.setOwner("kal");
			a.setBoardLocation(new BoardLocation(5, i < 2 ? 5 : 7));
			a.setAttribute("visible_to", visibleTo[i]);
			pieces.add(a);
		}
		assertNotNull(plugin.getGamePieceDefUsingBreakdown("General/CONTACT"), "data/sfbol/master_ship.chart needs the race General with a CONTACT row");
		// limitVision edits the list in place: unit 0 is dropped, unit 1 becomes Contact #1, and
		// units 2 and 3 merge into Contact #2 (2).
		onEdt(() -> { attrs.limitVision(gc, pieces); return null; });
		assertEquals(2, pieces.size(), "the unseen unit is dropped and the two counted ones share one counter");
		assertEquals("Contact #1", ((gub.gp.GamePieceAttributes) pieces.get(0)).getLabel());
		assertEquals("CONTACT", ((UnitGamePieceAttributes) pieces.get(0)).getUnitType());
		assertEquals("Contact #2 (2)", ((gub.gp.GamePieceAttributes) pieces.get(1)).getLabel());
	}

	@Test
	void unitSettingsPromptKeepsChartValuesAndSetsLabelAndFacing() throws Exception {
		// A plain add; the FF's values come from the chart, and its label and facing from the
		// watcher's prompt answers.
		UnitGamePiece ff = addUnit("Federation - FF", new BoardLocation(2, 2));
		assertEquals(71, ff.getBPV(), "a single value is both BPV and EPV");
		assertEquals(71, ff.getEPV());
		assertEquals("Federation", ff.getRace());
		assertEquals(2, ff.getFacing(), "facing C from the prompt table");
		assertTrue(ff.getLabel().startsWith("Unit "));
	}

	@Test
	void unitPromptWithAnEmptyNameSaysSoBeforeTakingOne() throws Exception {
		List<String> refused = new CopyOnWriteArrayList<>();
		// Setting this before addUnit makes the watcher refuse the unit's first prompt and collect
		// the refusal message into refused.
		emptyName = refused;
		UnitGamePiece ca = addUnit("Federation - CA", new BoardLocation(2, 4));
		assertEquals(List.of("Sorry, but you need to enter a label for your piece"), refused);
		assertTrue(ca.getLabel().startsWith("Unit "));
	}
}
