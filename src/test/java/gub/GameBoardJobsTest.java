package gub;

import static org.junit.jupiter.api.Assertions.*;

import gub.board.GameBoard;
import gub.board.GameBoardPieceFrame;
import gub.board.GameBoardPopupMenu;
import gub.board.GameControlPanel;
import gub.board.eventlog.EventLog;
import gub.board.eventlog.WrongLockKey;
import gub.board.orders.Order;
import gub.board.orders.OrderExecutor;
import gub.gp.GamePiece;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.MapOverlay;

/**
 * The game jobs of issue 8, run offline from the program's own start-up, with the first plugin of
 * games.txt that opens a game. Modal questions are answered by a watcher thread.
 */
@org.junit.jupiter.api.TestMethodOrder(org.junit.jupiter.api.MethodOrderer.OrderAnnotation.class)
class GameBoardJobsTest {
	static GameFrame frame;
	static GameBoardController gc;
	static GameBoard board;
	static volatile Object answer;

	@BeforeAll
	static void startOfflineAndOpenGame() throws Exception {
		onEdt(() -> {
			GUB.initializeClient();
			GUB.setMode(GUB.MODE_OFFLINE);
			GUB.getGUB().getProperties().setProperty("username", GUB.getGUB().getUserName());
			GUB.getGUB().CreateUI();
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
		gc = (GameBoardController) frame.getGamePanel().getGameController();
		board = gc.getGameBoard();
		Thread watcher = new Thread(GameBoardJobsTest::answerDialogs);
		watcher.setDaemon(true);
		watcher.start();
	}

	@BeforeEach
	void playerMode() throws Exception {
		onEdt(() -> { board.setCurrentMode(GamePlugin.PLUGIN_PLAYER_MODE); return null; });
	}

	@AfterEach
	void clearBoard() throws Exception {
		answer = null;
		onEdt(() -> { board.removeAllPieces(); return null; });
	}

	static <T> T onEdt(Callable<T> c) throws Exception {
		AtomicReference<T> r = new AtomicReference<>();
		AtomicReference<Exception> e = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try { r.set(c.call()); } catch (Exception ex) { e.set(ex); }
		});
		if (e.get() != null) throw e.get();
		return r.get();
	}

	/** Gives every JOptionPane that shows up the current answer (OK when none is set). */
	static void answerDialogs() {
		while (true) {
			for (Window w : Window.getWindows()) {
				if (!w.isShowing()) continue;
				for (JOptionPane p : componentsOf(w)) {
					SwingUtilities.invokeLater(() -> {
						if (answer != null) p.setInputValue(answer);
						p.setValue(answer instanceof Integer ? answer : JOptionPane.OK_OPTION);
					});
				}
			}
			try { Thread.sleep(100); } catch (InterruptedException ie) { return; }
		}
	}

	static java.util.List<JOptionPane> componentsOf(java.awt.Container c) {
		java.util.List<JOptionPane> l = new java.util.ArrayList<>();
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof JOptionPane) l.add((JOptionPane) k);
			else if (k instanceof java.awt.Container) l.addAll(componentsOf((java.awt.Container) k));
		}
		return l;
	}

	static GamePiece addPiece(String label, int x, int y) throws Exception {
		return onEdt(() -> {
			GamePiece gp = new GamePiece(label, "Unit");
			gp.setBoardLocation(new BoardLocation(x, y));
			gc.addPieceToBoard(gp, true);
			return gp;
		});
	}

	static void popup(String command, Color background) throws Exception {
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
		assertTrue(board.getCellSize() > 0 && board.getWidth() > board.getCellSize());
	}

	@Test
	void boardPopupMenuCommands() throws Exception {
		int cell = board.getCellSize();
		popup(GameBoardPopupMenu.ACTION_ZOOM_IN, null);
		assertEquals(cell + 2, board.getCellSize());
		popup(GameBoardPopupMenu.ACTION_ZOOM_OUT, null);
		assertEquals(cell, board.getCellSize());
		boolean labels = board.getShowMapLabels();
		popup(GameBoardPopupMenu.TOGGLE_SHOW_LABELS, null);
		assertEquals(!labels, board.getShowMapLabels());
		popup(GameBoardPopupMenu.ACTION_BOARD_COLOR, Color.cyan);
		assertEquals(Color.cyan, board.getBoardAttributeObject().getBoardColor());
		int strings = board.getStringEndPairs().size();
		popup(GameBoardPopupMenu.ACTION_TOOLBAR_LOS_STRING, null);
		assertEquals(strings + 1, board.getStringEndPairs().size());
		popup(GameBoardPopupMenu.ACTION_MINI_MAP, null);
		assertTrue(board.getMiniMapDlg().isShowing());
		popup(GameBoardPopupMenu.ACTION_ROLL_DICE, null);
		assertTrue(board.getRollDiceDlg().isShowing());
		addPiece("Popped", 3, 3);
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
		onEdt(() -> null);
		assertTrue(board.inPlayerMode());
		String me = GUB.getGUB().getUserName();
		answer = "Red";
		onEdt(() -> {
			((gub.team.TeamMenu) board.getTeamMenu()).actionPerformed(new ActionEvent(board, 0, "ACTION_CREATE_A_TEAM"));
			return null;
		});
		assertTrue(board.isOnTeam("Red", me));
		assertTrue(board.getTeamList().contains("Red"));
	}

	@Test
	void gameControlWindowCloseHidesIt() throws Exception {
		onEdt(() -> { board.showPiecesList(); return null; });
		Window w = (Window) board.getPieceDlg();
		GameControlPanel panel = w instanceof GameBoardPieceFrame ? ((GameBoardPieceFrame) w).getGameControlPanel()
				: ((gub.board.GameBoardPieceDlg) w).getGameControlPanel();
		onEdt(() -> { panel.actionPerformed(new ActionEvent(panel, 0, GameControlPanel.ACTION_CLOSE)); return null; });
		assertFalse(w.isShowing());
	}

	@Test
	void saveAndLoadGamePlainAndJson() throws Exception {
		addPiece("Saved", 2, 2);
		String plain = onEdt(() -> gc.saveGame());
		String json = onEdt(() -> gc.saveJsonGame());
		onEdt(() -> { board.removeAllPieces(); gc.loadGame(plain, false); return null; });
		assertEquals("Saved", ((GamePiece) gc.getGamePieces(true).get(0)).getLabel());
		onEdt(() -> { board.removeAllPieces(); gc.loadJsonGame(json, false); return null; });
		assertEquals(new BoardLocation(2, 2), ((GamePiece) gc.getGamePieces(true).get(0)).getBoardLocation());
	}

	@Test
	void restoreFromAutosave() throws Exception {
		addPiece("Autosaved", 4, 1);
		onEdt(() -> { frame.getGamePanel().autoSave(); board.removeAllPieces(); return null; });
		assertTrue(new File(frame.getGamePanel().getAutoSaveFilename()).exists());
		assertTrue(onEdt(() -> gc.restoreGame()));
		assertEquals("Autosaved", ((GamePiece) gc.getGamePieces(true).get(0)).getLabel());
	}

	@Test
	void recordAndPlayBack() throws Exception {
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
		File lib = new File(Util.getFullPath(GUB.getLibraryDir(gc.getGamePlugin().getPluginId()), ".", false));
		lib.mkdirs();
		MapOverlay overlay = new MapOverlay();
		overlay.addCellOverlay(new BoardLocation(1, 1), Color.red, null, 0);
		overlay.saveMapOverlay(new File(lib, "jobs.map").getPath());
		onEdt(() -> { board.setOverlayFilename("jobs.map", false); return null; });
		assertNotNull(board.getMapOverlay());
		assertEquals("jobs.map", board.getBoardAttributeObject().getOverlayFilename());
		onEdt(() -> { board.setOverlayFilename(null, false); return null; });
		assertNull(board.getMapOverlay());
	}

	@Test
	void overlayOutsideTheLibraryIsRefused() {
		assertThrows(IOException.class, () -> onEdt(() -> { board.setOverlayFilename("../../etc/passwd", false); return null; }));
	}

	@Test
	void backgroundAndSaveBoardAsImage() throws Exception {
		onEdt(() -> { board.setBoardColor(Color.white); board.setMapOverlay(null); return null; });
		Image plain = onEdt(() -> board.captureBoard());
		assertEquals(board.getWidth(), plain.getWidth(null));
		assertEquals(Color.white.getRGB(), ((BufferedImage) plain).getRGB(2, 2));
		File img = File.createTempFile("bg", ".png");
		BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = red.createGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 8, 8);
		g.dispose();
		javax.imageio.ImageIO.write(red, "png", img);
		onEdt(() -> {
			MapOverlay overlay = new MapOverlay();
			overlay.setBackgroundImage(new pd.pfranz.ui.Base64SerializableImage(
					new pd.pfranz.ui.Base64EncodedImage(img.getPath(), false), board));
			overlay.setBackgroundType(MapOverlay.BACKGROUND_SCALED);
			board.setMapOverlay(overlay);
			return null;
		});
		BufferedImage withBg = (BufferedImage) onEdt(() -> board.captureBoard());
		assertEquals(Color.red.getRGB(), withBg.getRGB(2, 2));
		onEdt(() -> { board.setMapOverlay(null); return null; });
	}

	@Test
	void printIsOnePage() throws Exception {
		BufferedImage page = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		PageFormat pf = new PageFormat();
		onEdt(() -> { board.startPrint(); return null; });
		try {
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
		onEdt(() -> { top.setDepth(0); under.setDepth(1); board.rotateStack(new BoardLocation(5, 5)); return null; });
		assertEquals(0, under.getDepth());
		assertEquals(1, top.getDepth());
	}

	@Test
	void sharedBoardSizeIsOnlyBroadcastWhenItChanges() throws Exception {
		java.util.List<String> seen = new java.util.ArrayList<>();
		gub.event.BoardListener l = ev -> { if ("MsgBoardSetAttribute".equals(ev.getType())) seen.add(ev.getAttribute()); };
		gc.addBoardListener(l);
		try {
			BoardLocation size = board.getBoardSize();
			onEdt(() -> { board.setBoardSize(new BoardLocation(size.x, size.y), true); return null; });
			assertTrue(seen.isEmpty());
			onEdt(() -> { board.setBoardSize(new BoardLocation(size.x + 1, size.y), true); return null; });
			assertEquals(java.util.List.of("board_size"), seen);
			onEdt(() -> { board.setBoardSize(size, false); return null; });
		} finally {
			gc.removeBoardListener(l);
		}
	}

	@Test
	void eventLogEntriesAreLockedToTheirKey() throws Exception {
		EventLog log = new EventLog();
		log.addEntry("turn1", "1.1", "fired", true);
		assertThrows(WrongLockKey.class, () -> log.deleteKey(0, "turn2"));
		log.deleteKey(0, "turn1");
		assertEquals(0, log.numOfEntries());
	}

	@Test
	void syncPointOrdersRunThroughTheNoopExecutor() throws Exception {
		OrderExecutor ex = (OrderExecutor) gc.getGamePlugin().getOrderExecutors().get("SyncPoint");
		Order order = new Order();
		order.processLine("SyncPoint,Turn,1");
		assertEquals("", ex.execute(gc, order, null));
	}

	@Test
	@org.junit.jupiter.api.Order(Integer.MAX_VALUE)
	void endGameClosesTheFrame() throws Exception {
		GUBUI ui = GUB.getGUB().getUI();
		onEdt(() -> {
			ui.getGUBMenuBar().actionPerformed(new ActionEvent(ui, 0, "ACTION_END_GAME"));
			return null;
		});
		onEdt(() -> null);
		assertFalse(frame.getGamePanel().isShowing());
	}
}
