/*
 * Drives the Star Fleet Marines plugin through the running program's UI. One game frame,
 * controller and board are built on the event dispatch thread for all tests, and each test first
 * empties the board and the captured chat and question lists. A daemon watcher thread polls the
 * open windows: it confirms piece prompts with OK and answers option panes from a queue, so
 * actions that open modal dialogs need no user. addMarine adds a piece through the Add Piece
 * selector and waits for it, and the tests then check unit attributes, chat announcements, phase
 * stepping and terrain movement costs.
 */
package gub.plugins.game.sfm;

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
import gub.plugins.game.sfm.gp.StarFleetMarinesMovingGamePiece;
import gub.plugins.game.sfm.gp.StarFleetMarinesMovingGamePieceAttributes;
import gub.plugins.game.sfm.tools.StarFleetMarineMapOverlayTool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.MapOverlay;

/** The jobs of the Star Fleet Marines plugin, from the program's offline start with the plugin of games.txt. */
class StarFleetMarinesJobsTest {
	static GameFrame frame;
	static GameBoardController gc;
	static StarFleetMarinesGameBoard board;
	static StarFleetMarinesGamePlugin plugin;
	/**
	 * Local chat messages, written by the text listener added in start and read by the test
	 * thread, so the list must tolerate both.
	 */
	static final List<String> chat = new CopyOnWriteArrayList<>();
	/** Answers for the next questions (JOptionPane values); OK when empty. */
	static final Queue<Integer> answers = new ConcurrentLinkedQueue<>();
	/**
	 * Messages of the option panes the watcher answered, in the order they appeared, so a test can
	 * check what the player was asked.
	 */
	static final List<String> asked = new CopyOnWriteArrayList<>();
	/**
	 * Windows the watcher has already handled, so each dialog gets exactly one answer; weak keys
	 * let closed windows be collected.
	 */
	static final java.util.Set<Window> answered = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());
	static Thread watcher;

	@BeforeAll
	static void start() throws Exception {
		// Startup and game creation build Swing components, so they run on the EDT.
		onEdt(() -> {
			TestClient.startOffline();
			plugin = (StarFleetMarinesGamePlugin) GUB.getGamePluginDefUsingId(StarFleetMarinesGamePlugin.PLUGIN_ID).createPlugin();
			frame = GUB.getGUB().getUI().startGame(plugin, "SFMJobs", true);
			return null;
		});
		frame.getGamePanel().setChannelName("SFMJobs");
		gc = (GameBoardController) frame.getGamePanel().getGameController();
		board = (StarFleetMarinesGameBoard) gc.getGameBoard();
		// Only locally appended text is recorded; network text is ignored.
		frame.getGamePanel().addTextListener(new gub.ChatPanel.TextListener() {
			public void appendNetworkText(gub.ChatPanel.TextEvent te) {
			}

			public void appendLocalText(gub.ChatPanel.TextEvent te) {
				chat.add(te.getMessage());
			}
		});
		// A daemon thread cannot keep the JVM alive after the tests; stop interrupts it, which
		// ends the loop at its sleep.
		watcher = new Thread(StarFleetMarinesJobsTest::answerDialogs);
		watcher.setDaemon(true);
		watcher.start();
	}

	@AfterAll
	static void stop() {
		watcher.interrupt();
	}

	@BeforeEach
	void clearBoard() throws Exception {
		// The lists are cleared after the removal so that messages from earlier tests are not
		// counted.
		onEdt(() -> { board.removeAllPieces(); return null; });
		chat.clear();
		asked.clear();
	}

	/**
	 * Scans the showing windows every 100 ms. A window is acted on only when answered.add
	 * succeeds, which happens once per window. Replies go through invokeLater so Swing is touched
	 * only on the EDT. An option pane takes the next queued answer, or OK_OPTION when the queue is
	 * empty.
	 */
	static void answerDialogs() {
		while (true) {
			for (Window w : Window.getWindows()) {
				if (!w.isShowing() || !answered.add(w)) continue;
				if (w instanceof GamePiecePromptDlg) {
					GamePiecePromptDlg d = (GamePiecePromptDlg) w;
					SwingUtilities.invokeLater(() -> d.handleOk(new ActionEvent(d, 0, "OK")));
				} else if (w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
					JOptionPane p = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					asked.add(String.valueOf(p.getMessage()));
					Integer a = answers.poll();
					SwingUtilities.invokeLater(() -> p.setValue(a != null ? a : JOptionPane.OK_OPTION));
				} else {
					// Windows of other kinds are taken out of answered again, so a later pass
					// looks at them afresh.
					answered.remove(w);
				}
			}
			// The interrupt from stop lands here and ends the thread.
			try { Thread.sleep(100); } catch (InterruptedException ie) { return; }
		}
	}

	/**
	 * Depth-first search of the component tree that returns the first component of the type, or
	 * null when there is none.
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

	/**
	 * Sets where the piece goes, opens the selector and selects the entry with that piece name; if
	 * several entries match, the last one stays selected. It then presses OK and waits up to about
	 * 10 s (100 × 100 ms) for the piece count to grow. It returns the piece with that name at that
	 * location, and the test fails otherwise.
	 */
	static GamePiece addMarine(String name, BoardLocation at) throws Exception {
		int before = gc.getGamePieces(true).size();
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
		// invokeLater lets the test thread go on while the OK action runs, including any modal
		// prompt the watcher has to answer.
		SwingUtilities.invokeLater(() -> dlg.actionPerformed(new ActionEvent(dlg, 0, "ACTION_OK")));
		for (int i = 0; i < 100 && gc.getGamePieces(true).size() == before; i++)
			Thread.sleep(100);
		for (Object o : gc.getGamePieces(true))
			if (((GamePiece) o).getPieceName().equals(name) && at.equals(((GamePiece) o).getBoardLocation()))
				return (GamePiece) o;
		// fail is generic in its return type, so it can end a method that returns a GamePiece.
		return fail("not added: " + name);
	}

	@Test
	void placeUnitCountersAndAnnounceThem() throws Exception {
		GamePiece marine = addMarine("Federation Marine", new BoardLocation(3, 3));
		StarFleetMarinesMovingGamePieceAttributes a = (StarFleetMarinesMovingGamePieceAttributes) marine.getAttributeObject();
		assertEquals("Marine", a.getUnitType());
		assertEquals("Federation", a.getRace());
		assertEquals(3.0, a.getMaxMovement());
		// Announcements reach the chat after the call returns; the sleep gives them time.
		Thread.sleep(300);
		assertTrue(chat.stream().anyMatch(s -> s.startsWith("Marine (Type:Federation Marine) has been added at") && s.endsWith("direction A")), chat.toString());
		onEdt(() -> { gc.removePieceFromBoard(marine); return null; });
		Thread.sleep(300);
		assertTrue(chat.contains("Marine has been removed"), chat.toString());
	}

	@Test
	void nextAndPreviousStepPhasesPlayersAndTurns() throws Exception {
		StarFleetMarinesPhasePanel phases = (StarFleetMarinesPhasePanel) board.getActionBar();
		onEdt(() -> {
			// Turn 0 with a two-player order: one Next gives turn 1, phase Starting and the first
			// player, ann.
			board.setTurnNumber(0);
			board.setPlayerOrder(Arrays.asList("ann", "bob"));
			phases.nextBtn.doClick();
			return null;
		});
		assertEquals(1, board.getTurnNumber());
		assertEquals("Starting", board.getCurrentPhase());
		assertEquals("ann", board.getCurrentPlayer());
		assertEquals("Turn.Phase (Player) : 1.Starting (ann )", phases.turnImpLabel.getText());
		// Sixteen more clicks end on turn 2 with ann again. One Previous then goes back to
		// Recovery of turn 1 for the last player, bob.
		for (int i = 0; i < 16; i++)
			onEdt(() -> { phases.nextBtn.doClick(); return null; });
		assertEquals(2, board.getTurnNumber());
		assertEquals("ann", board.getCurrentPlayer());
		onEdt(() -> { phases.prevBtn.doClick(); return null; });
		assertEquals(1, board.getTurnNumber());
		assertEquals("bob", board.getCurrentPlayer());
		assertEquals("Recovery", board.getCurrentPhase());
		// Previous from turn 1, Starting must leave the phase unchanged.
		board.setTurnNumber(1);
		board.setCurrentPlayer("ann");
		board.setCurrentPhase("Starting");
		onEdt(() -> { phases.prevBtn.doClick(); return null; });
		assertEquals("Starting", board.getCurrentPhase(), "never steps back before the first turn");
	}

	@Test
	void firstTurnTakesThePlayersFromTheUnitsAndReachesTurnTwo() throws Exception {
		GamePiece marine = addMarine("Federation Marine", new BoardLocation(3, 3));
		StarFleetMarinesPhasePanel phases = (StarFleetMarinesPhasePanel) board.getActionBar();
		// Turn 0 with an empty player order. After nine Next clicks the order has been filled from
		// the unit owners, here only ann, and the label shows turn 2.
		onEdt(() -> { marine.setOwner("ann"); board.setTurnNumber(0); board.setPlayerOrder(new java.util.ArrayList<>()); return null; });
		for (int i = 0; i < 9; i++)
			onEdt(() -> { phases.nextBtn.doClick(); return null; });
		assertEquals(List.of("ann"), board.getPlayerOrder());
		assertEquals("Turn.Phase (Player) : 2.Starting (ann )", phases.turnImpLabel.getText());
	}

	@Test
	void mapToolDrawsTerrainAndMovesPayItsCostWithConfirmations() throws Exception {
		StarFleetMarineMapOverlayTool tool = onEdt(() -> {
			StarFleetMarineMapOverlayTool.startTool();
			for (Window w : Window.getWindows())
				if (w instanceof StarFleetMarineMapOverlayTool && w.isShowing())
					return (StarFleetMarineMapOverlayTool) w;
			return null;
		});
		assertEquals("Star Fleet Marines Map Creator", tool.getTitle());
		MapOverlay drawn = tool.getMapOverlay();
		assertEquals(12, drawn.getLegendEntries().length);
		Color forest = (Color) StarFleetMarinesGameBoard.getTerrainColors().get("Forest");
		// Paints one forest cell next to the marine's start. The map goes through a temp file so
		// that the game reads the map as it was saved.
		drawn.addCellOverlay(new BoardLocation(3, 4), forest, null, 0);
		File map = File.createTempFile("sfm", ".map");
		drawn.saveMapOverlay(map.getPath());
		onEdt(() -> { tool.dispose(); return null; });

		MapOverlay played = new MapOverlay();
		played.loadMapOverlay(map.getPath());
		StarFleetMarinesMovingGamePiece marine = (StarFleetMarinesMovingGamePiece) addMarine("Federation Marine", new BoardLocation(3, 3));
		StarFleetMarinesMovingGamePieceAttributes a = (StarFleetMarinesMovingGamePieceAttributes) marine.getAttributeObject();
		onEdt(() -> {
			board.setMapOverlay(played);
			// Leaves the pre-game phase first when the board is in it.
			if (board.isPreGame()) board.nextPhase();
			a.setMovementLeft(3);
			return null;
		});
		// A move within the movement left asks no question, so asked must stay empty.
		assertTrue(onEdt(() -> marine.isLegalMove(new BoardLocation(3, 3), new BoardLocation(3, 4))));
		assertTrue(asked.isEmpty(), asked.toString());
		// Setting the location spends the cost: 3 minus forest's 2 leaves 1.0.
		onEdt(() -> { a.setBoardLocation(new BoardLocation(3, 4)); return null; });
		assertEquals(1.0, a.getMovementLeft(), "forest costs a marine 2");
		// over the movement left: Yes to moving on, then No to the jump of more than one hex
		onEdt(() -> { a.setMovementLeft(0.5); return null; });
		// The watcher answers Yes to going over the movement left and No to the multi-hex jump, so
		// the move to (3,8) is refused after two questions. The first question shows cost 1.0
		// against 0.5 left.
		answers.add(JOptionPane.YES_OPTION);
		answers.add(JOptionPane.NO_OPTION);
		assertFalse(onEdt(() -> marine.isLegalMove(new BoardLocation(3, 4), new BoardLocation(3, 8))));
		assertEquals(2, asked.size(), asked.toString());
		assertTrue(asked.get(0).contains("(Cost = 1.0, Movement Left = 0.5)"), asked.toString());
	}
}
