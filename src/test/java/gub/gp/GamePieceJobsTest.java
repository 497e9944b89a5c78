/*
 * Opens one game offline for the whole class, using the first plugin definition whose startGame
 * returns a frame. Tests then drive piece actions through popup commands, synthetic mouse events
 * and dialogs on the event thread via onEdt. A daemon watcher thread polls the showing windows
 * every 100 ms and answers dialogs that would otherwise block: option panes get answer, the piece
 * prompt takes the next queued label, file choosers pick chosenFile, and group, list and range
 * dialogs are accepted. The contents of list dialogs are copied to listed. A test sets answer,
 * labels or chosenFile before the command that opens a dialog, and after each test answer is
 * cleared and every piece removed. Some tests start separate FNE games for terrain and Massive
 * Add.
 */
package gub.gp;

import static org.junit.jupiter.api.Assertions.*;
import static gub.TestClient.onEdt;

import gub.TestClient;
import gub.GUB;
import gub.GameBoardController;
import gub.GameFrame;
import gub.board.GameBoard;
import gub.exceptions.LoadFailedException;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;

import java.awt.Color;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pd.pfranz.map.BoardLocation;

/**
 * The piece jobs, on a game opened offline from the program's own start-up. Option panes
 * get the current answer and the piece prompt gets the next label, from a watcher thread.
 */
class GamePieceJobsTest {
	/**
	 * The controller and board are set once in openGame and shared by every test.
	 */
	static GameBoardController gc;
	static GameBoard board;
	/**
	 * This field is volatile because the test thread writes it and the watcher reads it. When it
	 * is null, option panes get OK_OPTION with no input value set.
	 */
	static volatile Object answer;
	/**
	 * This is the file the watcher selects and approves in any showing file chooser.
	 */
	static volatile java.io.File chosenFile;
	/**
	 * The watcher sets this from a list dialog's model or an option pane's selection values; tests
	 * reset it to null and then read or poll it.
	 */
	static volatile java.util.List<Object> listed;
	static Thread watcher;
	/**
	 * A Vector is used because the test thread adds labels while the watcher removes them.
	 */
	static final java.util.List<String> labels = new java.util.Vector<>();
	/**
	 * The set is weak-keyed so that each group, list and range dialog is answered once even while
	 * it stays showing across polls, and disposed windows can still be collected.
	 */
	static final java.util.Set<Window> handled = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

	@BeforeAll
	static void openGame() throws Exception {
		GameFrame frame = onEdt(() -> {
			TestClient.startOffline();
			// Plugins are tried in order; a failing one is printed and skipped, and the first
			// non-null frame is used.
			for (GamePluginDefinition def : GUB.getGamePluginDefinitionArray()) {
				try {
					GameFrame f = GUB.getGUB().getUI().startGame(def.createPlugin(), "PieceTest", true);
					if (f != null) return f;
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			return null;
		});
		gc = (GameBoardController) frame.getGamePanel().getGameController();
		board = gc.getGameBoard();
		watcher = new Thread(GamePieceJobsTest::answerDialogs);
		// As a daemon the watcher cannot keep the JVM alive after the tests end.
		watcher.setDaemon(true);
		watcher.start();
	}

	@org.junit.jupiter.api.AfterAll
	static void stopWatcher() {
		// The interrupt ends the watcher at its next sleep, which returns on InterruptedException.
		watcher.interrupt();
	}

	@BeforeEach
	void playerMode() throws Exception {
		// Each test starts in player mode, whatever mode an earlier test left.
		onEdt(() -> { board.setCurrentMode(GamePlugin.PLUGIN_PLAYER_MODE); return null; });
	}

	@AfterEach
	void clearBoard() throws Exception {
		// Clearing answer keeps a later test from answering a dialog with this test's value.
		answer = null;
		onEdt(() -> { gc.removeAllPieces(); return null; });
	}

	static void answerDialogs() {
		while (true) {
			for (Window w : Window.getWindows()) {
				if (!w.isShowing()) continue;
				// One label is taken per poll, so a prompt that reopens after a refused label gets
				// the next one, for example "Taken" and then "Fresh".
				if (w instanceof GamePiecePromptDlg && !labels.isEmpty()) {
					GamePiecePromptDlg dlg = (GamePiecePromptDlg) w;
					String label = labels.remove(0);
					// The watcher is not the event thread, so all changes to Swing components are
					// queued with invokeLater.
					SwingUtilities.invokeLater(() -> {
						dlg.label.setText(label);
						dlg.actionPerformed(new ActionEvent(dlg, 0, "OK"));
					});
				}
				// handled.add is false for a window already seen, so a dialog still showing on the
				// next poll is not answered twice.
				if (w instanceof pd.pfranz.ui.AddGroupDlg && handled.add(w))
					SwingUtilities.invokeLater(() -> {
						// The group name is put into the editor of the dialog's first combo box,
						// as if it had been typed.
						componentsOf(w, javax.swing.JComboBox.class).get(0).getEditor().setItem(answer);
						((pd.pfranz.ui.AddGroupDlg) w).actionPerformed(new ActionEvent(w, 0, "OK"));
					});
				if (w instanceof ListGroupDlg && handled.add(w))
					SwingUtilities.invokeLater(() -> {
						javax.swing.ListModel m = componentsOf(w, javax.swing.JList.class).get(0).getModel();
						java.util.List<Object> l = new java.util.ArrayList<>();
						for (int i = 0; i < m.getSize(); i++) l.add(m.getElementAt(i));
						listed = l;
						((ListGroupDlg) w).actionPerformed(new ActionEvent(w, 0, "OK"));
					});
				// The buttons are matched by component name and clicked Add first, then OK, so the
				// range is added before the dialog closes.
				if (w instanceof DlgManageRangeList && handled.add(w))
					SwingUtilities.invokeLater(() -> {
						for (String b : new String[] { "btnAdd", "btnOk" })
							for (javax.swing.JButton k : componentsOf(w, javax.swing.JButton.class))
								if (b.equals(k.getName())) k.doClick();
					});
				// File choosers are not recorded in handled, so one that stays showing is answered
				// again on later polls.
				for (javax.swing.JFileChooser fc : componentsOf(w, javax.swing.JFileChooser.class))
					SwingUtilities.invokeLater(() -> { fc.setSelectedFile(chosenFile); fc.approveSelection(); });
				for (JOptionPane p : componentsOf(w, JOptionPane.class)) {
					// Answer is copied at poll time, so the queued lambda uses the value seen now
					// even if a test changes answer before the lambda runs.
					Object a = answer;
					if (p.getSelectionValues() != null) listed = java.util.Arrays.asList(p.getSelectionValues());
					SwingUtilities.invokeLater(() -> {
						if (a != null) p.setInputValue(a);
						// An Integer answer such as YES_OPTION or NO_OPTION becomes the pane's
						// value directly; any other answer is an input value confirmed with
						// OK_OPTION.
						p.setValue(a instanceof Integer ? a : JOptionPane.OK_OPTION);
					});
				}
			}
			try { Thread.sleep(100); } catch (InterruptedException ie) { return; }
		}
	}

	/**
	 * The search is depth first and does not descend into a component that already matches the
	 * type.
	 */
	static <T> java.util.List<T> componentsOf(java.awt.Container c, Class<T> type) {
		java.util.List<T> l = new java.util.ArrayList<>();
		for (java.awt.Component k : c.getComponents()) {
			if (type.isInstance(k)) l.add(type.cast(k));
			else if (k instanceof java.awt.Container) l.addAll(componentsOf((java.awt.Container) k, type));
		}
		return l;
	}

	/**
	 * The location is set before addPieceToBoard, so the piece lands on that cell; the piece is
	 * also unfrozen first.
	 */
	static <T extends GamePiece> T place(T gp, int x, int y) throws Exception {
		return onEdt(() -> {
			gp.setIsFrozen(false);
			gp.setBoardLocation(new BoardLocation(x, y));
			gc.addPieceToBoard(gp, true);
			return gp;
		});
	}

	/**
	 * The menu's actionPerformed is called directly with the given item as source;
	 * popupMenuCommandsChangeThePiece passes a selected check box for toggles and a red item for
	 * the background colour.
	 */
	static void command(GamePiece gp, String command, JMenuItem source) throws Exception {
		onEdt(() -> {
			StandardGamePiecePopupMenu menu = (StandardGamePiecePopupMenu) gp.getPopupMenu();
			menu.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command));
			return null;
		});
	}

	/**
	 * Coordinates are relative to the piece, and the event is dispatched on the calling thread,
	 * which callers make the event thread.
	 */
	static void mouse(GamePiece gp, int id, int x, int y) {
		gp.dispatchEvent(new MouseEvent(gp, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1,
				false, MouseEvent.BUTTON1));
	}

	/**
	 * Every showing window of the type is disposed, and the result tells whether any was found.
	 */
	static boolean closeShowing(Class<?> type) throws Exception {
		return onEdt(() -> {
			boolean found = false;
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing()) {
					found = true;
					w.dispose();
				}
			return found;
		});
	}

	@Test
	void addPieceThroughThePromptRefusesATakenLabel() throws Exception {
		place(new GamePiece("Tank", "Taken"), 2, 2);
		// The first queued label is already taken on the board, so the prompt must refuse it and
		// open again for "Fresh".
		labels.add("Taken");
		labels.add("Fresh");
		GamePiece gp = new GamePiece("Tank", "Unit");
		onEdt(() -> { gp.setIsFrozen(false); gc.addPieceWithPrompt(board, gp, false); return null; });
		assertEquals("Fresh", gp.getLabel());
		assertSame(gp, gc.getGamePiece(gp.getID()));
		assertSame(board, gp.getParent());
		// A non-negative x shows that the piece received a board location.
		assertTrue(gp.getBoardLocation().x >= 0);
	}

	@Test
	void dragMovesToTheCellUnderThePieceAndTakeBackReturnsIt() throws Exception {
		GamePiece gp = place(new GamePiece("Tank", "Dragged"), 1, 1);
		onEdt(() -> {
			Point from = board.getCenterOfBoardLocation(new BoardLocation(1, 1));
			Point to = board.getCenterOfBoardLocation(new BoardLocation(3, 2));
			// The press is at the piece's centre and the drag adds the pixel distance between the
			// centres of (1,1) and (3,2). The release uses the original local point, so the drop
			// cell comes from where the piece was dragged to.
			int x = gp.getWidth() / 2, y = gp.getHeight() / 2;
			mouse(gp, MouseEvent.MOUSE_PRESSED, x, y);
			mouse(gp, MouseEvent.MOUSE_DRAGGED, x + to.x - from.x, y + to.y - from.y);
			mouse(gp, MouseEvent.MOUSE_RELEASED, x, y);
			return null;
		});
		assertEquals(new BoardLocation(3, 2), gp.getBoardLocation());
		Point center = board.getCenterOfBoardLocation(new BoardLocation(3, 2));
		// After the drop the piece is centred exactly on its cell.
		assertEquals(center, new Point(gp.getX() + gp.getWidth() / 2, gp.getY() + gp.getHeight() / 2));
		onEdt(() -> { gp.takeBackMove(); return null; });
		assertEquals(new BoardLocation(1, 1), gp.getBoardLocation());
	}

	@Test
	void dropOffTheMapPutsThePieceBack() throws Exception {
		GamePiece gp = place(new GamePiece("Tank", "Edge"), 0, 0);
		Point before = gp.getLocation();
		onEdt(() -> {
			mouse(gp, MouseEvent.MOUSE_PRESSED, 1, 1);
			// Dragging five cells to the left of (0,0) leaves the map, so the piece must return to
			// its old pixel spot and record no move.
			mouse(gp, MouseEvent.MOUSE_DRAGGED, -5 * board.getCellSize(), 1);
			mouse(gp, MouseEvent.MOUSE_RELEASED, 1, 1);
			return null;
		});
		assertEquals(new BoardLocation(0, 0), gp.getBoardLocation());
		assertEquals(before, gp.getLocation());
		assertTrue(gp.getSavedMoves().isEmpty());
	}

	@Test
	void turnRightStepsAlongTheNewFacingAndTakeBackRestoresBoth() throws Exception {
		FacingGamePiece fgp = place(new FacingGamePiece("Ship", "Turner", 0), 5, 5);
		// TURN_RIGHT turns the piece from facing 0 to 1 and also steps it one hex.
		onEdt(() -> { fgp.actionPerformed(new ActionEvent(fgp, 0, FacingGamePiece.TURN_RIGHT)); return null; });
		assertEquals(1, fgp.getFacing());
		assertNotEquals(new BoardLocation(5, 5), fgp.getBoardLocation());
		assertEquals(1, pd.pfranz.util.HexMapUtil.range(new BoardLocation(5, 5), fgp.getBoardLocation()));
		onEdt(() -> { fgp.takeBackMove(); return null; });
		assertEquals(0, fgp.getFacing());
		assertEquals(new BoardLocation(5, 5), fgp.getBoardLocation());
	}

	/** Wing picked, a shift-drag of Lead takes both; Wing would leave the map, so the drag is cancelled: neither ship moves or turns. */
	@Test
	void cancelledShiftDragLeavesEveryFacing() throws Exception {
		FacingGamePiece lead = place(new FacingGamePiece("Ship", "Lead", 0), 5, 3);
		FacingGamePiece wing = place(new FacingGamePiece("Ship", "Wing", 0), 0, 3);
		onEdt(() -> {
			board.setCurrentGamePiece(wing);
			// A drag of three cells to the left would put Wing from column 0 at column -3, off the
			// map, so the whole shift-drag is cancelled.
			int x = lead.getWidth() / 2, y = lead.getHeight() / 2, dx = -3 * board.getCellSize();
			int[][] steps = { { MouseEvent.MOUSE_PRESSED, x }, { MouseEvent.MOUSE_DRAGGED, x + dx }, { MouseEvent.MOUSE_RELEASED, x } };
			for (int[] step : steps)
				lead.dispatchEvent(new MouseEvent(lead, step[0], System.currentTimeMillis(),
						InputEvent.BUTTON1_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, step[1], y, 1, false, MouseEvent.BUTTON1));
			return null;
		});
		assertEquals(new BoardLocation(5, 3), lead.getBoardLocation());
		assertEquals(new BoardLocation(0, 3), wing.getBoardLocation());
		assertEquals(0, lead.getFacing());
		assertEquals(0, wing.getFacing());
	}

	@Test
	void popupMenuCommandsChangeThePiece() throws Exception {
		GamePiece gp = place(new GamePiece("Tank", "Menu"), 4, 4);
		place(new GamePiece("Tank", "Other"), 6, 6);
		// Toggles read the selected state of the source, so one selected check box switches all
		// three on.
		JCheckBoxMenuItem on = new JCheckBoxMenuItem("", true);
		JMenuItem red = new JMenuItem();
		red.setBackground(Color.red);
		for (String toggle : new String[] { StandardGamePiecePopupMenu.TOGGLE_COVERED,
				StandardGamePiecePopupMenu.TOGGLE_MARKED, StandardGamePiecePopupMenu.TOGGLE_SHOW_BORDER })
			command(gp, toggle, on);
		command(gp, StandardGamePiecePopupMenu.ACTION_BACKGROUND_COLOR, red);
		// The size command carries its value in its name; a width of 50 puts the centre at x + 25
		// and y + 25.
		command(gp, StandardGamePiecePopupMenu.ACTION_SIZE_CHANGE + "50", red);
		assertTrue(gp.isCovered() && gp.isMarked() && gp.getShowBorder());
		assertEquals(Color.red, gp.getBackground());
		assertEquals(50, gp.getWidth());
		assertEquals(board.getCenterOfBoardLocation(new BoardLocation(4, 4)), new Point(gp.getX() + 25, gp.getY() + 25));

		// Renaming to another piece's label is refused, so the label stays "Menu".
		answer = "Other";
		command(gp, StandardGamePiecePopupMenu.ACTION_RENAME, red);
		assertEquals("Menu", gp.getLabel());
		answer = "Renamed";
		command(gp, StandardGamePiecePopupMenu.ACTION_RENAME, red);
		assertEquals("Renamed", gp.getLabel());

		// Move-to takes the board's own formatted location; a string that cannot be parsed leaves
		// the piece where it is.
		answer = board.formatBoardLocation(new BoardLocation(7, 3));
		command(gp, StandardGamePiecePopupMenu.ACTION_MOVETO, red);
		assertEquals(new BoardLocation(7, 3), gp.getBoardLocation());
		answer = "no such place";
		command(gp, StandardGamePiecePopupMenu.ACTION_MOVETO, red);
		assertEquals(new BoardLocation(7, 3), gp.getBoardLocation());

		gp.addGroup("Alpha", true);
		answer = "Alpha";
		command(gp, StandardGamePiecePopupMenu.ACTION_REMOVE_FROM_GROUP, red);
		assertFalse(gp.isPartOfGroup("Alpha"));

		command(gp, StandardGamePiecePopupMenu.ACTION_VIEW_INFO, red);
		command(gp, StandardGamePiecePopupMenu.ACTION_LIST_PIECES, red);
		// The && skips the second close if the first finds nothing, so both dialogs must be
		// showing.
		assertTrue(closeShowing(SinglePieceAttributeDlg.class) && closeShowing(SamePositionListDlg.class));

		command(gp, StandardGamePiecePopupMenu.ACTION_DISCARD, red);
		assertTrue(gc.isDiscarded(gp.getID()));
	}

	@Test
	void removeAsksFirstAndKeepsThePieceOnNo() throws Exception {
		GamePiece gp = place(new GamePiece("Tank", "Removed"), 3, 3);
		// NO_OPTION must keep the piece and YES_OPTION must remove it.
		answer = JOptionPane.NO_OPTION;
		command(gp, StandardGamePiecePopupMenu.ACTION_REMOVE, new JMenuItem());
		assertTrue(gc.isOnBoard(gp.getID()));
		answer = JOptionPane.YES_OPTION;
		command(gp, StandardGamePiecePopupMenu.ACTION_REMOVE, new JMenuItem());
		assertFalse(gc.isOnBoard(gp.getID()));
	}

	@Test
	void exportedTextImportsOntoThePieceKeepingItsIdAndPlace() throws Exception {
		GamePiece from = place(new GamePiece("Tank", "Source"), 2, 3);
		GamePiece to = place(new GamePiece("Tank", "Target"), 5, 6);
		onEdt(() -> {
			from.setNote("full speed");
			// An import takes the note and label from the export but keeps the target's ID and
			// place.
			GamePiece.importString(to, GamePiece.exportString(from));
			return null;
		});
		assertEquals("full speed", to.getNote());
		assertEquals("Source", to.getLabel());
		assertNotEquals(from.getID(), to.getID());
		assertEquals(new BoardLocation(5, 6), to.getBoardLocation());
		assertTrue(GamePiece.exportJson(from).contains("full speed"));
	}

	@Test
	void importOfAnotherPieceTypeIsRefused() throws Exception {
		GamePiece ship = place(new FacingGamePiece("Ship", "Ship", 0), 2, 3);
		GamePiece tank = place(new GamePiece("Tank", "Tank"), 5, 6);
		// Both an export of a FacingGamePiece and plain text are refused, and the target's label
		// stays the same.
		assertThrows(LoadFailedException.class, () -> GamePiece.importString(tank, GamePiece.exportString(ship)));
		assertThrows(LoadFailedException.class, () -> GamePiece.importString(tank, "not an export"));
		assertEquals("Tank", tank.getLabel());
	}

	@Test
	void stackedPiecesTravelWithTheStackAndLeaveTheBoard() throws Exception {
		GamePiece stack = place(new GamePiece("Stack", "Fleet"), 2, 2);
		GamePiece inner = place(new GamePiece("Stack", "Inner"), 2, 2);
		GamePiece ship = place(new GamePiece("Tank", "Ship"), 2, 2);
		onEdt(() -> {
			// This builds a chain: Fleet holds Inner, and Inner holds Ship. Moving Fleet must
			// carry Ship to (6,4) while Ship stays hidden.
			stack.setStackPiece(true);
			inner.setStackPiece(true);
			inner.setStackPiece(stack.getID());
			stack.addPieceToStack(inner.getID());
			ship.setStackPiece(inner.getID());
			inner.addPieceToStack(ship.getID());
			stack.setBoardLocation(new BoardLocation(6, 4));
			return null;
		});
		assertEquals(new BoardLocation(6, 4), ship.getBoardLocation());
		assertFalse(ship.isShownOnBoard());
		// With false only Ship is listed; the default list also includes the inner stack piece,
		// and Ship's top of stack is Fleet.
		assertEquals(java.util.Arrays.asList(ship.getID()), stack.getAllStackPieceIds(false));
		assertEquals(java.util.Arrays.asList(inner.getID(), ship.getID()), stack.getAllStackPieceIds());
		assertEquals(stack.getID(), ship.getTopOfStack());
	}

	@Test
	void editNoteKeepsTheTextOnOkOnly() throws Exception {
		GamePiece gp = place(new GamePiece("Tank", "Noted"), 2, 2);
		// OK runs first, then Cancel, each typing its own command name, so only the OK text may
		// remain as the note.
		for (String button : new String[] { GamePieceEditorDialog.ACTION_OK, GamePieceEditorDialog.ACTION_CANCEL }) {
			command(gp, StandardGamePiecePopupMenu.ACTION_EDIT_PIECE, new JMenuItem());
			onEdt(() -> {
				assertTrue(GamePiece.noteEditor.isShowing());
				GamePiece.noteEditor.tfNote.setText(button);
				GamePiece.noteEditor.actionPerformed(new ActionEvent(this, 0, button));
				return null;
			});
		}
		assertEquals(GamePieceEditorDialog.ACTION_OK, gp.getNote());
		assertFalse(GamePiece.noteEditor.isShowing());
	}

	@Test
	void addToGroupRefusesAPlusNameAndListGroupsShowsTheOthers() throws Exception {
		GamePiece gp = place(new GamePiece("Tank", "Grouped"), 2, 2);
		// " Bravo " must be kept as Bravo, while "+Moving" is refused, so the list dialog shows
		// Bravo alone.
		for (String name : new String[] { " Bravo ", "+Moving" }) {
			answer = name;
			command(gp, StandardGamePiecePopupMenu.ACTION_ADD_TO_GROUP, new JMenuItem());
		}
		listed = null;
		command(gp, StandardGamePiecePopupMenu.ACTION_LIST_GROUPS, new JMenuItem());
		assertEquals(java.util.List.of("Bravo"), listed);
		assertFalse(gp.isPartOfGroup("Moving"));
	}

	@Test
	void radiusRingsAddedInTheDialogAreDrawnOnTheBoard() throws Exception {
		GamePiece gp = place(new GamePiece("Tank", "Ringed"), 5, 5);
		// The answer "2" goes to any option pane opened while the watcher clicks Add and OK in the
		// range dialog.
		answer = "2";
		command(gp, StandardGamePiecePopupMenu.ACTION_MANAGE_RANGE, new JMenuItem());
		assertEquals(java.util.List.of(2), gp.getRangeRadiusList());
		// The centre of the first hex at range 2 from (5,5) must be red after the board is
		// painted.
		BoardLocation ring = (BoardLocation) pd.pfranz.util.HexMapUtil.getHexesAtRange(new BoardLocation(5, 5), 2).get(0);
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(board.getWidth(), board.getHeight(),
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		onEdt(() -> { board.paint(img.createGraphics()); return null; });
		Point p = board.getCenterOfBoardLocation(ring);
		assertEquals(Color.red.getRGB(), img.getRGB(p.x, p.y));
	}

	@Test
	void transferOffersTheRoomsUsersAndLeavesTheNewOwnerAlone() throws Exception {
		GamePiece gp = place(new GamePiece("Tank", "Handed"), 2, 2);
		assertFalse(GUB.isSuperUser());
		assertTrue(transferOffered(gp));
		listed = null;
		answer = "nobody";
		command(gp, StandardGamePiecePopupMenu.ACTION_TRANSFER_OWNERSHIP, new JMenuItem());
		// The test waits up to five seconds for the watcher to copy the offered users.
		for (int i = 0; i < 50 && listed == null; i++) Thread.sleep(100);
		assertEquals(java.util.List.of("nobody"), listed, "offline the room has no users");
		// Before the next step the test waits until no option pane is showing, so the next dialog
		// cannot be mistaken for this one.
		while (onEdt(() -> java.util.Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && !componentsOf(w, JOptionPane.class).isEmpty())))
			Thread.sleep(100);
		answer = "bob";
		// The runnable is given a user list directly; the watcher answers "bob".
		onEdt(() -> { new StandardGamePiecePopupMenu.TransferOwnershipRunnable(gp).run(java.util.List.of("alice", "bob")); return null; });
		assertEquals("bob", gp.getOwner());
		// Once the piece belongs to bob, the transfer item must be disabled for this user.
		assertFalse(transferOffered(gp));
	}

	static boolean transferOffered(GamePiece gp) throws Exception {
		return onEdt(() -> {
			StandardGamePiecePopupMenu menu = (StandardGamePiecePopupMenu) gp.getPopupMenu();
			// The menu is shown and hidden so its items reflect the piece before the enabled state
			// is read.
			menu.show(board, 0, 0);
			menu.setVisible(false);
			return menu.miTransferOwner.isEnabled();
		});
	}

	@Test
	void scaleIconCheckBoxSetsThePiecesFlag() throws Exception {
		GamePiece gp = place(new GamePiece("Tank", "Scaled"), 3, 3);
		boolean scaled = gp.getScaleImage();
		onEdt(() -> {
			StandardGamePiecePopupMenu menu = (StandardGamePiecePopupMenu) gp.getPopupMenu();
			menu.show(board, 0, 0);
			menu.jcmScaleImage.doClick();
			menu.setVisible(false);
			return null;
		});
		assertEquals(!scaled, gp.getScaleImage());
	}

	@Test
	void exportToAFileImportsOntoAnotherPieceAndOnlyTheOwnerExports() throws Exception {
		GamePiece from = place(new GamePiece("Tank", "Exported"), 2, 3);
		GamePiece to = place(new GamePiece("Tank", "Imported"), 5, 6);
		// The chosen file gets the plugin's piece extension, and both the export and the import
		// use it through the watcher's file chooser.
		chosenFile = java.io.File.createTempFile("piece", "." + gc.getGamePlugin().getPluginId() + "_piece");
		onEdt(() -> { from.setNote("on file"); return null; });
		command(from, StandardGamePiecePopupMenu.ACTION_EXPORT, new JMenuItem());
		command(to, StandardGamePiecePopupMenu.ACTION_IMPORT, new JMenuItem());
		assertEquals("on file", to.getNote());
		assertEquals("Exported", to.getLabel());
		assertEquals(new BoardLocation(5, 6), to.getBoardLocation());
		// After the file is emptied, an export by a non-owner must leave it at zero length.
		java.nio.file.Files.writeString(chosenFile.toPath(), "");
		onEdt(() -> { from.setOwner("rival"); return null; });
		command(from, StandardGamePiecePopupMenu.ACTION_EXPORT, new JMenuItem());
		assertEquals(0, chosenFile.length());
	}

	/**
	 * Starts a new game from the first definition with id FNE; it returns null if there is none.
	 */
	static GameBoardController fneGame(String name) throws Exception {
		return onEdt(() -> {
			for (GamePluginDefinition def : GUB.getGamePluginDefinitionArray())
				if ("FNE".equals(def.getId()))
					return (GameBoardController) GUB.getGUB().getUI().startGame(def.createPlugin(), name, true)
							.getGamePanel().getGameController();
			return null;
		});
	}

	@Test
	void stackWithTerrainPutsThePieceUnderThePlanet() throws Exception {
		GameBoardController fne = fneGame("PieceTerrain");
		// The duel scenario from data/fne gives the board a terrain piece of type Planet.
		onEdt(() -> { new gub.plugins.game.fne.GameReader(fne).readFileIntoGame("duel.FNEGR", "data/fne", true); return null; });
		gub.tp.TerrainPiece planet = fne.findTerrainPieceExistsByAttribute("type", "Planet", false).get(0);
		GamePiece gp = new GamePiece("Tank", "Lander");
		onEdt(() -> {
			gp.setIsFrozen(false);
			gp.setBoardLocation(planet.getAttributes().getBoardLocation());
			fne.addPieceToBoard(gp, true);
			StandardGamePiecePopupMenu menu = (StandardGamePiecePopupMenu) gp.getPopupMenu();
			menu.show(fne.getGameBoard(), 0, 0);
			// Each planet has its own stack command, made by appending the planet's id.
			click(menu.stackMenu, StandardGamePiecePopupMenu.ACTION_STACK_WITH_TERRAIN + planet.getId());
			menu.setVisible(false);
			return null;
		});
		// An empty onEdt call waits for events the click queued, since invokeAndWait runs after
		// them.
		onEdt(() -> null);
		assertEquals(planet.getId(), gp.getStackPiece());
		assertTrue(planet.getAttributes().isInStack(gp.getID()));
		assertFalse(gp.isShownOnBoard());
		assertNotSame(fne.getGameBoard(), gp.getParent());
		// Releasing from the planet's own piece menu must return the piece to the board and to no
		// stack.
		onEdt(() -> { click((javax.swing.JMenu) planet.createPieceMenu(), "ACTION_RELEASE_STACKED_PIECES"); return null; });
		onEdt(() -> null);
		assertFalse(gp.inStack() || planet.getAttributes().isInStack(gp.getID()));
		assertSame(fne.getGameBoard(), gp.getParent());
	}

	/** Massive Add from the board popup at the cell; the dialog is modal, so it is opened later. */
	static MassiveAddDlg openMassiveAdd(GameBoard fb, BoardLocation at) throws Exception {
		Point p = onEdt(() -> fb.getCenterOfBoardLocation(at));
		// The dialog is modal, so opening it inside onEdt would block; it is queued and found by
		// waitFor.
		SwingUtilities.invokeLater(() -> {
			gub.board.GameBoardPopupMenu menu = fb.getPopupMenu();
			menu.show(fb, p.x, p.y);
			menu.setVisible(false);
			menu.actionPerformed(new ActionEvent(new JMenuItem(), ActionEvent.ACTION_PERFORMED,
					gub.board.GameBoardPopupMenu.ACTION_MASSIVE_ADD_PIECE));
		});
		return TestClient.waitFor(MassiveAddDlg.class);
	}

	/** Fills the row's race, designator and location cells, and types the count into its cell being edited. */
	static void fillRow(MassiveAddDlg dlg, int row, String designator, String location, String count) {
		// The race sits in the first breakdown column and the designator in the next one.
		int race = dlg.getTableModel().getStartBreakDownColumn();
		dlg.table.setValueAt("Federation", row, race);
		dlg.table.setValueAt(designator, row, race + 1);
		dlg.table.setValueAt(location, row, MassiveAddTableModel.LOCATION_COLUMN);
		((javax.swing.JTextField) dlg.table.getEditorComponent()).setText(count);
	}

	@Test
	void massiveAddKeepsTypedCountsAndAddsEachRowOnce() throws Exception {
		GameBoardController fne = fneGame("MassiveAdd");
		GameBoard fb = fne.getGameBoard();
		String here = onEdt(() -> fb.formatBoardLocation(new BoardLocation(3, 3)));
		MassiveAddDlg first = openMassiveAdd(fb, new BoardLocation(3, 3));
		onEdt(() -> {
			fillRow(first, 0, "CA", here, "2");
			first.actionPerformed(new ActionEvent(first, 0, "OK"));
			return null;
		});
		assertEquals(2, fne.getGamePieces(false).size(), "OK takes the count still being typed");

		MassiveAddDlg dlg = openMassiveAdd(fb, new BoardLocation(3, 3));
		onEdt(() -> {
			fillRow(dlg, 0, "CA", here, "1");
			dlg.actionPerformed(new ActionEvent(dlg, 0, "ACTION_ADD"));
			// Row 1 has the location "nowhere", so OK must keep the dialog open and add nothing.
			fillRow(dlg, 1, "FF", "nowhere", "1");
			dlg.actionPerformed(new ActionEvent(dlg, 0, "OK"));
			return null;
		});
		assertTrue(dlg.isShowing());
		assertEquals(2, fne.getGamePieces(false).size(), "a bad row leaves the board as it was");
		onEdt(() -> {
			dlg.table.setValueAt(here, 1, MassiveAddTableModel.LOCATION_COLUMN);
			dlg.actionPerformed(new ActionEvent(dlg, 0, "OK"));
			return null;
		});
		assertFalse(dlg.isShowing());
		// Once the bad row is fixed, its one CA and one FF add two pieces to the earlier two,
		// making four.
		assertEquals(4, fne.getGamePieces(false).size(), "the corrected rows are added once");

		MassiveAddDlg third = openMassiveAdd(fb, new BoardLocation(3, 3));
		onEdt(() -> {
			fillRow(third, 0, "CA", here, "1");
			third.actionPerformed(new ActionEvent(third, 0, "ACTION_ADD"));
			fillRow(third, 1, "FF", here, "3");
			third.table.setRowSelectionInterval(0, 0);
			// Row 0 is removed while row 1's "3" is still being typed, so OK must add three FF and
			// bring the total from four to seven.
			third.actionPerformed(new ActionEvent(third, 0, "ACTION_REMOVE"));
			third.actionPerformed(new ActionEvent(third, 0, "OK"));
			return null;
		});
		assertEquals(7, fne.getGamePieces(false).size(), "removing a row keeps the count typed into another");
	}

	@Test
	void untickingTopsOnlyAfterRemovingEveryListedPieceKeepsTheListEmpty() throws Exception {
		GamePiece gp = place(new GamePiece("Tank", "Listed"), 4, 4);
		command(gp, StandardGamePiecePopupMenu.ACTION_LIST_PIECES, new JMenuItem());
		SamePositionListDlg dlg = TestClient.waitFor(SamePositionListDlg.class);
		// YES confirms removing the selected pieces, and the dialog must show none afterwards.
		answer = JOptionPane.YES_OPTION;
		onEdt(() -> {
			dlg.getTable().selectAll();
			dlg.actionPerformed(new ActionEvent(dlg, 0, SamePositionListDlg.ACTION_REMOVE));
			return null;
		});
		assertFalse(gc.isOnBoard(gp.getID()));
		try {
			onEdt(() -> {
				((javax.swing.JCheckBox) TestClient.find(dlg, SamePositionListDlg.ACTION_SHOW_TOPS_CHANGED)).doClick();
				return null;
			});
			assertEquals(0, dlg.getTable().getRowCount());
		} finally {
			// The list dialog is closed even if the check fails, so it cannot affect later tests.
			closeShowing(SamePositionListDlg.class);
		}
	}

	/**
	 * Every component of the menu must be a JMenuItem, and each item whose command matches is
	 * clicked.
	 */
	static void click(javax.swing.JMenu menu, String command) {
		for (java.awt.Component c : menu.getMenuComponents())
			if (command.equals(((JMenuItem) c).getActionCommand())) ((JMenuItem) c).doClick();
	}
}
