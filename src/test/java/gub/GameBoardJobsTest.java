/*
 * Runs the game board's jobs end to end. It starts the client offline and opens a game with the
 * first plugin whose startGame returns a frame. It then drives the board through its popup menu,
 * the main menu bar, controller calls and dialogs. The frame, its GameBoardController and its
 * GameBoard are shared by every test, and each test starts in player mode and ends with the board
 * emptied and the answer reset. Before a test triggers a dialog it sets the static answer and
 * chosenFile, which a daemon watcher thread uses to answer the dialog. endGameClosesTheFrame has
 * the highest order so that it runs after every other test, because it closes the shared frame.
 */
package gub;

import static org.junit.jupiter.api.Assertions.*;
import static gub.TestClient.onEdt;

import gub.board.GameBoard;
import gub.board.GameBoardPieceFrame;
import gub.board.GameBoardPopupMenu;
import gub.board.GameControlPanel;
import gub.board.eventlog.EventLog;
import gub.board.eventlog.WrongLockKey;
import gub.board.orders.Order;
import gub.board.orders.OrderExecutor;
import gub.board.orders.ProcessOrdersFrame;
import gub.gp.GamePiece;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.MapOverlay;

/**
 * The game board jobs, run offline from the program's own start-up, with the first plugin of
 * games.txt that opens a game. Modal questions are answered by a watcher thread.
 */
@org.junit.jupiter.api.TestMethodOrder(org.junit.jupiter.api.MethodOrderer.OrderAnnotation.class)
class GameBoardJobsTest {
	static GameFrame frame;
	static GameBoardController gc;
	static GameBoard board;
	/**
	 * The value the watcher gives: an int[] fills the board size dialog, any non-null value is the
	 * input of a pane that asks for one, and an Integer is also the pane's chosen option. Null
	 * means OK with the pane's initial selection.
	 */
	static volatile Object answer;
	/**
	 * The file that each file chooser the watcher finds is set to and approved with.
	 */
	static volatile File chosenFile;
	static Thread watcher;

	@BeforeAll
	static void startOfflineAndOpenGame() throws Exception {
		// Plugins that throw are printed and skipped, and the loop stops at the first one that
		// returns a frame.
		onEdt(() -> {
			TestClient.startOffline();
			for (GamePluginDefinition def : GUB.getGamePluginDefinitionArray()) {
				try {
					GamePlugin plugin = def.createPlugin();
					frame = GUB.getGUB().getUI().startGame(plugin, "JobsTest", true);
					if (frame != null) break;
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			return null;
		});
		frame.getGamePanel().setChannelName("JobsTest");
		gc = (GameBoardController) frame.getGamePanel().getGameController();
		board = gc.getGameBoard();
		watcher = new Thread(GameBoardJobsTest::answerDialogs);
		// Daemon, so the thread never keeps the JVM alive; stopWatcher interrupts it, which ends
		// its sleep loop.
		watcher.setDaemon(true);
		watcher.start();
	}

	@AfterAll
	static void stopWatcher() {
		watcher.interrupt();
	}

	@BeforeEach
	void playerMode() throws Exception {
		// Every test starts in player mode, because playerObserverModeAndTeams switches modes.
		onEdt(() -> { board.setCurrentMode(GamePlugin.PLUGIN_PLAYER_MODE); return null; });
	}

	@AfterEach
	void clearBoard() throws Exception {
		// Reset so that a leftover answer does not reach the dialogs of the next test.
		answer = null;
		onEdt(() -> { board.removeAllPieces(); return null; });
	}

	/** Gives every JOptionPane that shows up the current answer (OK, or the offered choice, when none is set). */
	static void answerDialogs() {
		// Scans every showing window every 100 ms, so a dialog can be answered more than once
		// before it closes. Each answer is queued on the event thread, because the watcher itself
		// runs off it.
		while (true) {
			for (Window w : Window.getWindows()) {
				if (!w.isShowing()) continue;
				// The size dialog is filled only when the answer holds two numbers. The first goes
				// in the first text field and the second in the second: {12, 18} gives 12 then 18.
				if (w instanceof gub.board.BoardSizeDlg && answer instanceof int[]) {
					int[] rowsCols = (int[]) answer;
					java.util.List<javax.swing.JTextField> fields = componentsOf(w, javax.swing.JTextField.class);
					SwingUtilities.invokeLater(() -> {
						fields.get(0).setText("" + rowsCols[0]);
						fields.get(1).setText("" + rowsCols[1]);
						((gub.board.BoardSizeDlg) w).actionPerformed(new ActionEvent(w, 0, "OK"));
					});
				}
				// Every file chooser is set to chosenFile and approved, whether it was opened to
				// save or to load.
				for (javax.swing.JFileChooser fc : componentsOf(w, javax.swing.JFileChooser.class)) {
					SwingUtilities.invokeLater(() -> { fc.setSelectedFile(chosenFile); fc.approveSelection(); });
				}
				for (JOptionPane p : componentsOf(w, JOptionPane.class)) {
					SwingUtilities.invokeLater(() -> {
						// A pane that wants input gets the set answer, or, when none is set, its
						// own initial selection.
						if (p.getWantsInput()) p.setInputValue(answer != null ? answer : p.getInitialSelectionValue());
						// An Integer answer is used as the pressed option, and any other answer
						// presses OK.
						p.setValue(answer instanceof Integer ? answer : JOptionPane.OK_OPTION);
					});
				}
			}
			try { Thread.sleep(100); } catch (InterruptedException ie) { return; }
		}
	}

	/**
	 * Searches depth-first; a matching component is not searched further, so matches nested inside
	 * it are left out.
	 */
	static <T> java.util.List<T> componentsOf(java.awt.Container c, Class<T> type) {
		java.util.List<T> l = new java.util.ArrayList<>();
		for (java.awt.Component k : c.getComponents()) {
			if (type.isInstance(k)) l.add(type.cast(k));
			else if (k instanceof java.awt.Container) l.addAll(componentsOf((java.awt.Container) k, type));
		}
		return l;
	}

	static GamePiece addPiece(String label, int x, int y) throws Exception {
		return onEdt(() -> {
			GamePiece gp = new GamePiece(label, label);
			gp.setLabel(label);
			gp.setBoardLocation(new BoardLocation(x, y));
			gc.addPieceToBoard(gp, true);
			return gp;
		});
	}

	static void popup(String command, Color background) throws Exception {
		// The color travels as the background of the event's source item; boardPopupMenuCommands
		// expects the board to take Color.cyan this way. Other commands pass null.
		JMenuItem source = new JMenuItem();
		source.setBackground(background);
		onEdt(() -> {
			board.getPopupMenu().actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command));
			return null;
		});
	}

	@Test
	void newGameOpensFrameWithBoardGameControlAndChat() throws Exception {
		assertNotNull(frame, "no plugin opened a game");
		assertTrue(board.isShowing());
		assertNotNull(frame.getGamePanel().getTabLog());
		onEdt(() -> { board.showPiecesList(); return null; });
		assertTrue(((Window) board.getPieceDlg()).isShowing());
		// The board must have a positive cell size and be wider than one cell.
		assertTrue(board.getCellSize() > 0 && board.getWidth() > board.getCellSize());
	}

	@Test
	void editingAStyleKeepsAFontFamilyTheSystemLacks() throws Exception {
		java.util.Hashtable styles = frame.getGamePanel().getStyles();
		Object saved = styles.get("Default");
		styles.put("Default", new ChatPanel.ChatTextAttributes("NoSuchFamily", 12, "", Color.black, Color.white));
		// The click is queued so that this thread can wait for the style dialog it opens.
		SwingUtilities.invokeLater(() -> ((JMenuItem) TestClient.find(frame.getGamePanel().getMenu(), "Define Styles")).doClick());
		ChatColorDlg colors = TestClient.waitFor(ChatColorDlg.class);
		// Selects the first row of each table in the dialog, so that Edit acts on a style.
		onEdt(() -> { TestClient.all(colors).stream().filter(c -> c instanceof javax.swing.JTable).forEach(t -> ((javax.swing.JTable) t).setRowSelectionInterval(0, 0)); return null; });
		SwingUtilities.invokeLater(((javax.swing.AbstractButton) TestClient.find(colors, "Edit"))::doClick);
		TestClient.click(TestClient.waitFor(DefineTextAttributesDlg.class), "OK");
		TestClient.click(colors, "Close");
		// A font family the system lacks must come back from the editor unchanged after OK.
		assertEquals("NoSuchFamily", ((ChatPanel.ChatTextAttributes) styles.get("Default")).getFontFamily());
		// Puts the original Default style back for later tests.
		styles.put("Default", saved);
	}

	@Test
	void boardPopupMenuCommands() throws Exception {
		int cell = board.getCellSize();
		popup(GameBoardPopupMenu.ACTION_ZOOM_IN, null);
		// Zoom in grows the cell size by 2 and zoom out takes it back, for example 16 to 18 and
		// back to 16.
		assertEquals(cell + 2, board.getCellSize());
		popup(GameBoardPopupMenu.ACTION_ZOOM_OUT, null);
		assertEquals(cell, board.getCellSize());
		// The cell size is asked as text input, so the watcher gives it the String "20".
		answer = "20";
		popup(GameBoardPopupMenu.ACTION_CHANGE_CELL_SIZE, null);
		assertEquals(20, board.getCellSize());
		// The first field gets 12 and the second 18, and the size reads back as BoardLocation(18,
		// 12), for the board and for its map alike.
		answer = new int[] { 12, 18 };
		popup(GameBoardPopupMenu.ACTION_CHANGE_BOARD_SIZE, null);
		assertEquals(new BoardLocation(18, 12), board.getBoardSize());
		assertEquals(new BoardLocation(18, 12), board.getMap().getMapSize());
		boolean labels = board.getShowMapLabels();
		popup(GameBoardPopupMenu.TOGGLE_SHOW_LABELS, null);
		assertEquals(!labels, board.getShowMapLabels());
		popup(GameBoardPopupMenu.ACTION_BOARD_COLOR, Color.cyan);
		assertEquals(Color.cyan, board.getBoardAttributeObject().getBoardColor());
		int strings = board.getStringEndPairs().size();
		// The line-of-sight string command adds exactly one string end pair.
		popup(GameBoardPopupMenu.ACTION_TOOLBAR_LOS_STRING, null);
		assertEquals(strings + 1, board.getStringEndPairs().size());
		popup(GameBoardPopupMenu.ACTION_MINI_MAP, null);
		assertTrue(board.getMiniMapDlg().isShowing());
		popup(GameBoardPopupMenu.ACTION_ROLL_DICE, null);
		assertTrue(board.getRollDiceDlg().isShowing());
		popup(GameBoardPopupMenu.ACTION_RANGE_TRACKER, null);
		assertTrue(board.getRangeTrackerDlg().isShowing());
		popup(GameBoardPopupMenu.SHOW_LOG, null);
		assertTrue(gc.getPersonalLog().isShowing());
		addPiece("Popped", 3, 3);
		// Remove all must leave no pieces as counted by getGamePieces(true).
		popup(GameBoardPopupMenu.ACTION_REMOVE_ALL, null);
		assertEquals(0, gc.getGamePieces(true).size());
	}

	@Test
	void playerObserverModeAndTeams() throws Exception {
		onEdt(() -> {
			board.actionPerformed(new ActionEvent(this, 0, GameBoard.ACTION_SWITCH_TO_MODE + GamePlugin.PLUGIN_OBSERVER_MODE));
			return null;
		});
		assertTrue(board.inObserverMode());
		onEdt(() -> {
			board.actionPerformed(new ActionEvent(this, 0, GameBoard.ACTION_SWITCH_TO_MODE + GamePlugin.PLUGIN_PLAYER_MODE));
			return null;
		});
		// An empty event-thread call lets work queued by the mode switch finish before the mode is
		// checked.
		onEdt(() -> null);
		assertTrue(board.inPlayerMode());
		String me = GUB.getGUB().getUserName();
		javax.swing.JMenu team = board.getTeamMenu();
		// The watcher answers the team name question with "Red".
		answer = "Red";
		onEdt(() -> {
			((gub.team.TeamMenu) team).actionPerformed(new ActionEvent(board, 0, "ACTION_CREATE_A_TEAM"));
			return null;
		});
		assertTrue(board.isOnTeam("Red", me));
		assertTrue(board.getTeamList().contains("Red"));
		// opening the menu again offers to leave the new team, and leaving removes it
		JMenuItem leave = pd.pfranz.ui.MenuUtil.findActionItem(team, "ACTION_LEAVE_A_TEAM");
		// Opening the menu refreshes the leave item, which must then be enabled and name the team.
		onEdt(() -> { team.setSelected(true); return null; });
		assertTrue(leave.isEnabled());
		assertEquals("Leave Team Red", leave.getText());
		onEdt(() -> { team.setSelected(false); leave.doClick(); return null; });
		assertFalse(board.isOnTeam("Red", me));
		assertFalse(board.getBoardAttributeObject().isATeam("Red"));
	}

	@Test
	void editCopyThenBoardPopupPasteHereAddsACopy() throws Exception {
		GamePiece gp = addPiece("Copied", 2, 2);
		java.awt.Point here = board.getCenterOfBoardLocation(new BoardLocation(5, 5));
		onEdt(() -> {
			// Copy acts on the current frame, so the game frame is made current and the piece
			// selected before Copy is clicked.
			GUB.getGUB().getUI().setCurrentFrame((java.awt.Component) frame);
			board.setSelectedGamePiece(java.util.List.of(gp));
			pd.pfranz.ui.MenuUtil.findActionItem(((javax.swing.JFrame) frame).getJMenuBar(), GUBUI.ACTION_COPY).doClick();
			// The popup is shown at the centre of cell (5,5), and Paste Here places the copy at
			// that cell.
			board.getPopupMenu().show(board, here.x, here.y);
			pd.pfranz.ui.MenuUtil.findActionItem(board.getPopupMenu(), GameBoardPopupMenu.ACTION_PASTE_HERE).doClick();
			board.getPopupMenu().setVisible(false);
			return null;
		});
		// The copy carries the original label with "-1" appended, and it lies at (5,5), not at the
		// original's (2,2).
		GamePiece copy = (GamePiece) gc.findGamePieceExistsByAttribute("Label", "Copied-1", 6).get(0);
		assertEquals(new BoardLocation(5, 5), copy.getBoardLocation());
	}

	@Test
	void pieceAddedToTheBoardIsReportedInTheGameChat() throws Exception {
		// the game window in use is the main window's current game frame
		onEdt(() -> { GUB.getGUB().getUI().setCurrentFrame((java.awt.Component) frame); return null; });
		GamePiece gp = addPiece("Reported", 4, 5);
		// Lets queued event-thread work, such as the chat report, finish before the log is read.
		onEdt(() -> null);
		// The chat line gives the piece's id and its cell as x,y, here 4,5.
		assertTrue(frame.getGamePanel().getChatLog(0).contains("Piece added to board: (id " + gp.getID() + ") at 4,5"));
	}

	@Test
	void pieceAddedToTheDiscardPileIsDiscarded() throws Exception {
		GamePiece gp = onEdt(() -> {
			GamePiece p = new GamePiece("Wreck", "Wreck");
			gc.addPieceToDiscardPile(p);
			return p;
		});
		assertNotNull(gp.getID());
		// Adding to the discard pile gives the piece an id, and getPiecePile reports pile 1 for
		// it.
		assertEquals(1, gc.getPiecePile(gp.getID()));
	}

	@Test
	void gameControlWindowCloseHidesIt() throws Exception {
		onEdt(() -> { board.showPiecesList(); return null; });
		Window w = (Window) board.getPieceDlg();
		// The piece list may be a GameBoardPieceFrame or a GameBoardPieceDlg, and its control
		// panel is taken from either.
		GameControlPanel panel = w instanceof GameBoardPieceFrame ? ((GameBoardPieceFrame) w).getGameControlPanel()
				: ((gub.board.GameBoardPieceDlg) w).getGameControlPanel();
		onEdt(() -> { panel.actionPerformed(new ActionEvent(panel, 0, GameControlPanel.ACTION_CLOSE)); return null; });
		assertFalse(w.isShowing());
	}

	@Test
	void saveAndLoadGamePlainAndJson() throws Exception {
		// the label's space must survive the Json load as well
		addPiece("Federation Marine", 2, 2);
		// The loop runs once with the plain file commands and once with the JSON ones. The file
		// extension is the plugin id, plus "-json" the second time, so plugin SFB gives jobs.SFB
		// and then jobs.SFB-json.
		for (String kind : new String[] { "", "JSON_" }) {
			String ext = gc.getGamePlugin().getPluginId() + (kind.isEmpty() ? "" : "-json");
			chosenFile = new File(System.getProperty("java.io.tmpdir"), "jobs." + ext);
			// Save and load go through the menu bar, and the watcher points their file choosers at
			// chosenFile.
			menuBar("ACTION_SAVE_" + kind + "FILE");
			onEdt(() -> { board.removeAllPieces(); return null; });
			menuBar("ACTION_LOAD_" + kind + "FILE");
			// The label with a space must still match after each load, and the piece must be back
			// at (2,2).
			GamePiece gp = (GamePiece) gc.findGamePieceExistsByAttribute("Label", "Federation Marine", 6).get(0);
			assertEquals(new BoardLocation(2, 2), gp.getBoardLocation());
		}
	}

	@Test
	void restoreFromAutosave() throws Exception {
		addPiece("Autosaved", 4, 1);
		onEdt(() -> { frame.getGamePanel().autoSave(); frame.getGamePanel().autoSave(); board.removeAllPieces(); return null; });
		assertTrue(new File(frame.getGamePanel().getAutoSaveBackupFilename()).exists());
		// restoreGame must return true and bring back the autosaved piece after the board was
		// cleared.
		assertTrue(onEdt(() -> gc.restoreGame()));
		assertEquals("Autosaved", ((GamePiece) gc.getGamePieces(true).get(0)).getLabel());
	}

	@Test
	void recoverBackupWithNoGameOpenWritesTheChosenFile() throws Exception {
		// The backup is written in the restore dir under the name game#, the plugin id, _Recover
		// and BACKUP_EXT, for example game#SFB_Recover plus that extension.
		File bak = new File(GUB.getRestoreDir(), "game#" + gc.getGamePlugin().getPluginId() + "_Recover" + GamePanel.BACKUP_EXT);
		java.nio.file.Files.writeString(bak.toPath(), "backup");
		// This BackupFile becomes the answer, so the recover question picks it among any other
		// backups.
		for (GamePanel.BackupFile bf : GamePanel.getBackupFiles(null, true))
			if (bf.getFile().getName().equals(bak.getName())) answer = bf;
		File dir = java.nio.file.Files.createTempDirectory("recover").toFile();
		chosenFile = new File(dir, "recovered");
		onEdt(() -> {
			// No frame is current, so the recovery runs as it does with no game open.
			GUB.getGUB().getUI().setCurrentFrame(null);
			GUB.getGUB().getUI().getGUBMenuBar().actionPerformed(new ActionEvent(new JMenuItem(), 0, "ACTION_RECOVER_BACKUP"));
			return null;
		});
		// The backup is deleted first, and the recovered copy in the new scratch folder must still
		// hold its text.
		bak.delete();
		// The scratch folder holds only the written file, so listFiles()[0] is that file.
		assertEquals("backup", java.nio.file.Files.readString(dir.listFiles()[0].toPath()).trim());
	}

	@Test
	void recordAndPlayBack() throws Exception {
		// The recording catches the piece being added. Saving it, clearing the board, loading it
		// and playing it back must bring the piece back.
		onEdt(() -> { gc.startRecording(true); return null; });
		addPiece("Recorded", 1, 1);
		onEdt(() -> { gc.stopRecording(); return null; });
		assertTrue(gc.numOfRecords() > 0);
		File rec = File.createTempFile("jobs", ".record");
		onEdt(() -> { gc.saveRecording(rec.getPath()); board.removeAllPieces(); gc.loadRecording(rec.getPath()); gc.playbackAll(); return null; });
		assertFalse(gc.findGamePieceExistsByAttribute("Label", "Recorded", 6).isEmpty());
	}

	@Test
	void assignAndClearMapOverlay() throws Exception {
		// The overlay file is saved inside the plugin's library dir, because
		// overlayOutsideTheLibraryIsRefused shows that a path leading out of it is refused.
		File lib = new File(Util.getFullPath(GUB.getLibraryDir(gc.getGamePlugin().getPluginId()), ".", false));
		lib.mkdirs();
		MapOverlay overlay = new MapOverlay();
		// A single red cell at (1,1) is enough to tell the assigned overlay apart from none.
		overlay.addCellOverlay(new BoardLocation(1, 1), Color.red, null, 0);
		chosenFile = new File(lib, "jobs.map");
		overlay.saveMapOverlay(chosenFile.getPath());
		menuBar("ACTION_ASSIGN_CUSTOM_OVERLAY");
		assertEquals(Color.red, board.getMapOverlay().findCellOverlay(new BoardLocation(1, 1)).getColor());
		assertTrue(board.getBoardAttributeObject().getOverlayFilename().endsWith("jobs.map"));
		menuBar("ACTION_CLEAR_OVERLAY");
		assertNull(board.getMapOverlay());
	}

	@Test
	void assignOverlayWithNoOverlayInTheLibraryKeepsTheBoard() throws Exception {
		// the offline library lists no map overlay, so nothing can be chosen
		Object before = board.getMapOverlay();
		menuBar("ACTION_ASSIGN_OVERLAY");
		assertSame(before, board.getMapOverlay());
	}

	@Test
	void overlayOutsideTheLibraryIsRefused() {
		// A relative path that climbs out of the library must make setOverlayFilename throw
		// IOException.
		assertThrows(IOException.class, () -> onEdt(() -> { board.setOverlayFilename("../../etc/passwd", false); return null; }));
	}

	static void menuBar(String command) throws Exception {
		onEdt(() -> {
			// Makes the game frame current before each command so that the command acts on this
			// game; the new JMenuItem only serves as the event source.
			GUB.getGUB().getUI().setCurrentFrame((java.awt.Component) frame);
			GUB.getGUB().getUI().getGUBMenuBar().actionPerformed(new ActionEvent(new JMenuItem(), 0, command));
			return null;
		});
	}

	@Test
	void sidePanelsOpenFromTheToolsMenuByClassName() throws Exception {
		menuBar("ACTION_PLUGIN_LAUNCHER");
		javax.swing.JTabbedPane side = GUB.getGUB().getUI().pluginFrame.getTabsSecondary();
		// The launcher is taken as the last tab of the side pane right after it opens.
		java.awt.Container launcher = (java.awt.Container) side.getComponentAt(side.getTabCount() - 1);
		assertEquals("Activity Launcher", side.getTitleAt(side.getTabCount() - 1));
		java.util.List<javax.swing.JTextField> fields = new java.util.ArrayList<>();
		// Collects the launcher's text fields in tree order: field 0 takes the tab title and field
		// 1 the class name.
		new Object() { void find(java.awt.Container c) {
			for (java.awt.Component k : c.getComponents()) {
				if (k instanceof javax.swing.JTextField) fields.add((javax.swing.JTextField) k);
				else if (k instanceof java.awt.Container) find((java.awt.Container) k);
			}
		} }.find(launcher);
		for (String name : new String[] { "DieRoller", "ActivePiecesList", "TestPlugin", "Calculator" }) {
			// postActionEvent on the class field submits the entry as Enter would.
			onEdt(() -> { fields.get(0).setText("My " + name); fields.get(1).setText("gub.plugins." + name); fields.get(1).postActionEvent(); return null; });
		}
		// display style 0 goes to the side window, the calculator's style 1 to the game's own tabs
		assertEquals("My TestPlugin", side.getTitleAt(side.getTabCount() - 1));
		// The side pane ends with DieRoller, ActivePiecesList and TestPlugin, so DieRoller is
		// three tabs from the end. The Calculator goes to the game's main tabs.
		assertEquals("gub.plugins.DieRoller", side.getComponentAt(side.getTabCount() - 3).getClass().getName());
		javax.swing.JTabbedPane main = frame.getGamePanel().getTabsMain();
		assertEquals("gub.plugins.Calculator", main.getComponentAt(main.indexOfTab("My Calculator")).getClass().getName());
	}

	@Test
	void setBackgroundAndSaveBoardAsImage() throws Exception {
		// A plain red picture, so the board pixel sampled at the centre of cell (3,3) is expected
		// to read red after saving.
		BufferedImage red = new BufferedImage(2000, 2000, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = red.createGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 2000, 2000);
		g.dispose();
		chosenFile = File.createTempFile("background", ".png");
		javax.imageio.ImageIO.write(red, "png", chosenFile);
		// Clears the overlay, so the overlay seen afterwards comes from the background command.
		onEdt(() -> { board.setMapOverlay(null); return null; });
		menuBar("ACTION_SET_BACKGROUND");
		assertEquals(MapOverlay.BACKGROUND_NORMAL, board.getMapOverlay().getBackgroundType());
		chosenFile = File.createTempFile("board", ".png");
		menuBar("ACTION_SAVE_AS_IMAGE");
		BufferedImage saved = javax.imageio.ImageIO.read(chosenFile);
		// The saved image is as wide as the board component.
		assertEquals(board.getWidth(), saved.getWidth());
		java.awt.Point p = board.getCenterOfBoardLocation(new BoardLocation(3, 3));
		assertEquals(Color.red.getRGB(), saved.getRGB(p.x, p.y));
		// Drops the overlay again so that the red background does not reach later tests.
		onEdt(() -> { board.setMapOverlay(null); return null; });
	}

	@Test
	void printIsOnePage() throws Exception {
		BufferedImage page = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		PageFormat pf = new PageFormat();
		// startPrint comes before print, and endPrint follows it in finally even when an assertion
		// fails.
		onEdt(() -> { board.startPrint(); return null; });
		try {
			// Page 0 exists and page 1 does not, so the board prints on one page.
			assertEquals(Printable.PAGE_EXISTS, board.print(page.createGraphics(), pf, 0));
			assertEquals(Printable.NO_SUCH_PAGE, board.print(page.createGraphics(), pf, 1));
		} finally {
			onEdt(() -> { board.endPrint(); return null; });
		}
	}

	@Test
	void functionKeyGroupSelectsStoredPieces() throws Exception {
		GamePiece a = addPiece("GroupA", 1, 2);
		addPiece("Other", 2, 3);
		onEdt(() -> {
			board.setCurrentGamePiece(a);
			// ACTION_TABLE_SET + 2 stores the current piece under group 2. After the selection is
			// cleared, ACTION_TABLE + 2 selects that group alone, without Other.
			board.actionPerformed(new ActionEvent(this, 0, GameBoard.ACTION_TABLE_SET + 2));
			board.clearSelectedGamePiece();
			board.actionPerformed(new ActionEvent(this, 0, GameBoard.ACTION_TABLE + 2));
			return null;
		});
		assertEquals(1, board.getSelectedGamePieces().size());
		assertSame(a, board.getSelectedGamePieces().get(0));
	}

	@Test
	void rotateStackBringsTheDeepestPieceUp() throws Exception {
		GamePiece top = addPiece("Top", 5, 5);
		GamePiece under = addPiece("Under", 5, 5);
		// With two pieces at depths 0 and 1, one rotation of the stack at (5,5) swaps their
		// depths.
		onEdt(() -> { top.setDepth(0); under.setDepth(1); board.rotateStack(new BoardLocation(5, 5)); return null; });
		assertEquals(0, under.getDepth());
		assertEquals(1, top.getDepth());
	}

	@Test
	void sharedBoardSizeIsOnlyBroadcastWhenItChanges() throws Exception {
		java.util.List<String> seen = new java.util.ArrayList<>();
		// Records the attribute named by each MsgBoardSetAttribute event.
		gub.event.BoardListener l = ev -> { if ("MsgBoardSetAttribute".equals(ev.getType())) seen.add(ev.getAttribute()); };
		gc.addBoardListener(l);
		try {
			BoardLocation size = board.getBoardSize();
			// The same size with broadcast on must send nothing, and a size one larger in x must
			// send one board_size message.
			onEdt(() -> { board.setBoardSize(new BoardLocation(size.x, size.y), true); return null; });
			assertTrue(seen.isEmpty());
			onEdt(() -> { board.setBoardSize(new BoardLocation(size.x + 1, size.y), true); return null; });
			assertEquals(java.util.List.of("board_size"), seen);
			// Restores the old size without broadcasting it.
			onEdt(() -> { board.setBoardSize(size, false); return null; });
		} finally {
			gc.removeBoardListener(l);
		}
	}

	@Test
	void personalLogShowsEntriesAddedAndDeletedThroughTheGame() throws Exception {
		onEdt(() -> { gc.addLogEntry("1.1", "fired", true); return null; });
		EventLog log = gc.getPersonalLog().getEventLog();
		// The personal log window shows the board's own event log, so an entry added through the
		// controller appears in it.
		assertSame(board.getEventLog(), log);
		assertEquals("fired", log.getVisibleEntry(0).getEvent());
		String id = log.getVisibleEntry(0).getUniqueId();
		onEdt(() -> { gc.deleteLogEntry(id); return null; });
		assertEquals(0, log.numOfVisibleEntries());
	}

	@Test
	void eventLogEntriesAreLockedToTheirKey() throws Exception {
		EventLog log = new EventLog();
		// The entry is locked to key turn1: deleting with turn2 throws WrongLockKey, and deleting
		// with turn1 removes it.
		log.addEntry("turn1", "1.1", "fired", true);
		assertThrows(WrongLockKey.class, () -> log.deleteKey(0, "turn2"));
		log.deleteKey(0, "turn1");
		assertEquals(0, log.numOfEntries());
	}

	@Test
	void exportMovesToAnOrdersFileAndProcessIt() throws Exception {
		GamePiece gp = addPiece("Mover", 2, 4);
		chosenFile = File.createTempFile("jobs", ".orders");
		// The export question is answered All.
		answer = "All";
		popup(GameBoardPopupMenu.ACTION_EXPORT_POSITIONS, null);
		// The piece moves after the export, and processing the exported order must put it back at
		// (2,4).
		onEdt(() -> { gp.setBoardLocation(new BoardLocation(6, 6)); return null; });
		java.util.List orders = Order.loadOrders(chosenFile.getPath());
		assertEquals(1, orders.size());
		ProcessOrdersFrame f = onEdt(() -> new ProcessOrdersFrame(gc, "Process Orders"));
		onEdt(() -> { f.processAllOrders(orders); f.dispose(); return null; });
		assertEquals(new BoardLocation(2, 4), gp.getBoardLocation());
	}

	@Test
	void ordersFileWithABlankLineLoadsEveryOrder() throws Exception {
		addPiece("First", 2, 4);
		addPiece("Second", 3, 5);
		chosenFile = File.createTempFile("jobs", ".orders");
		answer = "All";
		popup(GameBoardPopupMenu.ACTION_EXPORT_POSITIONS, null);
		java.nio.file.Path path = chosenFile.toPath();
		java.util.List<String> lines = java.nio.file.Files.readAllLines(path);
		assertEquals(2, lines.size());
		// A blank line is placed between the two exported orders. Both must still load, in either
		// order, which is why the names are compared as sets.
		java.nio.file.Files.write(path, java.util.List.of(lines.get(0), "", lines.get(1)));
		java.util.List orders = Order.loadOrders(chosenFile.getPath());
		assertEquals(java.util.Set.of("First", "Second"),
				java.util.Set.of(((Order) orders.get(0)).getUnitName(), ((Order) orders.get(1)).getUnitName()));
	}

	@Test
	void syncPointOrdersRunThroughTheNoopExecutor() throws Exception {
		OrderExecutor ex = (OrderExecutor) gc.getGamePlugin().getOrderExecutors().get("SyncPoint");
		Order order = new Order();
		// The SyncPoint executor returns an empty string and changes nothing the test can see.
		order.processLine("SyncPoint,Turn,1");
		assertEquals("", ex.execute(gc, order, null));
	}

	@Test
	@org.junit.jupiter.api.Order(Integer.MAX_VALUE)
	void endGameClosesTheFrame() throws Exception {
		menuBar("ACTION_END_GAME");
		// Lets the event thread finish closing the game before the panel is checked.
		onEdt(() -> null);
		assertFalse(frame.getGamePanel().isShowing());
	}
}
