/*
 * Drives the Starmada Nova plugin through the running program. start writes a small library into
 * both the local library directory and a web data directory served by a StandIn: a ship card text,
 * its counter GIF and a fighter line. It also writes the library index and builds one shared game
 * frame on the EDT. A daemon watcher answers dialogs by type, using prompt, multiple, answers and
 * choose for its replies, and records option-pane messages and notes text in shown. The tests add
 * pieces through the selector, run ship card actions through the action list and Go button, and
 * check attributes, chat, card images, and card parsing and damage rules.
 */
package gub.plugins.game.starmada_nova;

import static org.junit.jupiter.api.Assertions.*;
import static gub.TestClient.onEdt;

import gub.TestClient;
import gub.GUB;
import gub.GameBoardController;
import gub.GameFrame;
import gub.GamePieceList;
import gub.GamePanel;
import gub.board.GameBoard;
import gub.gp.GamePiece;
import gub.gp.GamePiecePromptDlg;
import gub.net.StandIn;
import gub.plugins.game.starmada_nova.gp.StarmadaFighterGamePieceAttributes;
import gub.plugins.game.starmada_nova.gp.StarmadaGenericShipGamePieceAttributes;
import gub.plugins.game.starmada_nova.gp.StarmadaGenericShipPromptDlg;
import gub.plugins.game.starmada_nova.gp.StarmadaShipGamePieceAttributes;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.InvalidParameterException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pd.pfranz.map.BoardLocation;
import pd.sgbeal.ui.PathSelector;

/**
 * The jobs of the Starmada Nova plugin, from the program's offline start with the plugin of
 * games.txt; library files come from the web services stand-in.
 */
class StarmadaNovaJobsTest {
	static GameFrame frame;
	static GameBoardController gc;
	static GameBoard board;
	static StarmadaGamePlugin plugin;
	static StarmadaGamePanel panel;
	static StandIn web;
	static String libDir;
	/**
	 * Local chat messages, recorded by the text listener added in start.
	 */
	static final List<String> chat = new CopyOnWriteArrayList<>();
	/** What the watcher does with the next piece prompt dialog. */
	static volatile Consumer<GamePiecePromptDlg> prompt;
	/**
	 * Prefix, starting number and count for the next add-multiple dialog; while it is null the
	 * watcher leaves that dialog alone.
	 */
	static volatile String[] multiple;
	/** Input text for the next option panes, and the messages they showed. */
	static final java.util.Queue<String> answers = new java.util.concurrent.ConcurrentLinkedQueue<>();
	/**
	 * Messages of the answered option panes and texts of the notes dialogs, in the order the
	 * watcher found them.
	 */
	static final List<Object> shown = new CopyOnWriteArrayList<>();
	/** The file the next file chooser takes. */
	static volatile File choose;
	static Thread watcher;
	/**
	 * Windows already handled, so each is answered once; weak keys let disposed dialogs be
	 * collected.
	 */
	static final java.util.Set<Window> answered = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

	@BeforeAll
	static void start() throws Exception {
		// Directory the StandIn serves; the library files go under library/<plugin id> inside it.
		File webData = Files.createTempDirectory("novaweb").toFile();
		onEdt(() -> {
			TestClient.startOffline();
			return null;
		});
		// a library with a ship card, its counter and a fighter card, as the library download leaves it
		libDir = GUB.getLibraryDir(StarmadaGamePlugin.PLUGIN_ID);
		String[][] files = { { "ships/vega.txt", "NAME: Vega\nVegan Vega-class Cruiser (40)\nSHIELDS: 2/2\nHULL: 4/3/3\nTHRUST: 5/4/3\nWEAPONS: 2/1/0\nLaser (Accurate) [F] 3-6-9 2-1-1\n" },
				{ "fighters/wasp.txt", "Wasp : (Vegan), 2/8/4+/3,Striker;Heavy\n" } };
		// The same files are written under both roots, so the local library and the served library
		// hold the same content.
		for (File root : new File[] { new File(libDir), new File(webData, "library/" + StarmadaGamePlugin.PLUGIN_ID) })
			for (String[] f : files) {
				new File(root, f[0]).getParentFile().mkdirs();
				Files.writeString(new File(root, f[0]).toPath(), f[1]);
				javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, 1), "gif", new File(root, "ships/vega.gif"));
			}
		// Library index: a CSV header, then one row per file with its kind, race, ship type and
		// description. Race, type and description make up the name Vegan Cruiser - Vega class used
		// by the library test.
		Files.writeString(new File(GUB.getLibDir(), "library." + StarmadaGamePlugin.PLUGIN_ID).toPath(),
				"path,Kind Of File,Race,Ship Type,Description\nships/vega.txt,Ship SSD,Vegan,Cruiser,Vega class\n"
						+ "ships/vega.gif,Counter,Vegan,Cruiser,Vega class\nfighters/wasp.txt,Fighter Definition,Vegan,Fighter,Wasp wing\n");
		// The web service is started and reached before the plugin is created.
		web = new StandIn("WebServices", "0", "0", webData.getPath());
		web.reachWebHosts();
		onEdt(() -> {
			plugin = (StarmadaGamePlugin) GUB.getGamePluginDefUsingId(StarmadaGamePlugin.PLUGIN_ID).createPlugin();
			frame = GUB.getGUB().getUI().startGame(plugin, "NovaJobs", true);
			return null;
		});
		frame.getGamePanel().setChannelName("NovaJobs");
		panel = (StarmadaGamePanel) frame.getGamePanel();
		gc = (GameBoardController) panel.getGameController();
		board = gc.getGameBoard();
		panel.addTextListener(new gub.ChatPanel.TextListener() {
			public void appendNetworkText(gub.ChatPanel.TextEvent te) {
			}

			public void appendLocalText(gub.ChatPanel.TextEvent te) {
				chat.add(te.getMessage());
			}
		});
		watcher = new Thread(StarmadaNovaJobsTest::answerDialogs);
		watcher.setDaemon(true);
		watcher.start();
	}

	@AfterAll
	static void stop() throws Exception {
		// The interrupt ends the watcher at its sleep; the web service is then closed.
		watcher.interrupt();
		web.close();
	}

	@BeforeEach
	void clearBoard() throws Exception {
		onEdt(() -> { board.removeAllPieces(); return null; });
		// the removal events, which come later, close the last test's card windows
		for (int i = 0; i < 50 && onEdt(() -> !panel.shipCards.isEmpty()); i++)
			Thread.sleep(100);
		// Cleared after the wait, so the messages about removed pieces are dropped too.
		chat.clear();
	}

	/**
	 * Scans the showing windows every 100 ms. A window enters answered only in the branch that
	 * matches its type, so each dialog is handled once, and windows of other types stay open for
	 * later passes. All replies run on the EDT through invokeLater. A prompt dialog is passed to
	 * prompt, when set, before OK. A file chooser approves choose. A notes dialog has its text
	 * areas copied to shown and is then disposed.
	 */
	static void answerDialogs() {
		while (true) {
			for (Window w : Window.getWindows()) {
				if (!w.isShowing()) continue;
				if (w instanceof GamePiecePromptDlg && answered.add(w)) {
					GamePiecePromptDlg d = (GamePiecePromptDlg) w;
					SwingUtilities.invokeLater(() -> {
						if (prompt != null) prompt.accept(d);
						d.handleOk(new ActionEvent(d, 0, "OK"));
					});
				} else if (w instanceof AddMultipleInputDlg && multiple != null && answered.add(w)) {
					AddMultipleInputDlg d = (AddMultipleInputDlg) w;
					SwingUtilities.invokeLater(() -> {
						d.prefixField.setText(multiple[0]);
						d.startingField.setText(multiple[1]);
						d.numOfUnitsField.setText(multiple[2]);
						d.actionPerformed(new ActionEvent(d, 0, "OK"));
					});
				}
				// The content pane is checked for components first, because getComponent(0) on an
				// empty container throws.
				if (w instanceof javax.swing.JDialog && ((javax.swing.JDialog) w).getContentPane().getComponentCount() > 0
						&& ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane && answered.add(w)) {
					JOptionPane p = (JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0);
					shown.add(p.getMessage());
					String a = answers.poll();
					SwingUtilities.invokeLater(() -> {
						// Without a queued text only OK is set, which is enough for plain message
						// panes.
						if (a != null) p.setInputValue(a);
						p.setValue(JOptionPane.OK_OPTION);
					});
				}
				if (w instanceof javax.swing.JDialog && ((javax.swing.JDialog) w).getContentPane().getComponentCount() > 0
						&& ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JFileChooser && answered.add(w)) {
					javax.swing.JFileChooser fc = (javax.swing.JFileChooser) ((javax.swing.JDialog) w).getContentPane().getComponent(0);
					// The file is read once, when the chooser is found, so a later change to
					// choose does not affect this dialog.
					File f = choose;
					SwingUtilities.invokeLater(() -> {
						fc.setSelectedFile(f);
						fc.approveSelection();
					});
				} else if (w instanceof MultiShipCardPanel.NotesDlg && answered.add(w)) {
					TestClient.all((java.awt.Container) w).stream().filter(c -> c instanceof javax.swing.JTextArea)
							.forEach(c -> shown.add(((javax.swing.JTextArea) c).getText()));
					SwingUtilities.invokeLater(w::dispose);
				}
			}
			try { Thread.sleep(100); } catch (InterruptedException ie) { return; }
		}
	}

	/** Opens Add Piece, picks the named entry on the tab and presses the button with the command. */
	static StarmadaGamePieceSelectorDlg addFromSelector(int tab, String name, String command, int expected) throws Exception {
		// Tab 0 uses the piece list, tab 1 the other pieces, and any other tab the library list.
		// The position of the entry in the tab's vector is used as the list index. If several
		// selectors are showing, the last one found is used.
		StarmadaGamePieceSelectorDlg dlg = onEdt(() -> {
			board.setAddPieceLocation(new BoardLocation(5, 5));
			plugin.selectPiece(board.getFrame());
			StarmadaGamePieceSelectorDlg d = null;
			for (Window w : Window.getWindows())
				if (w instanceof StarmadaGamePieceSelectorDlg && w.isShowing())
					d = (StarmadaGamePieceSelectorDlg) w;
			d.tabs.setSelectedIndex(tab);
			GamePieceList list = tab == 0 ? d.pieceList : tab == 1 ? d.otherPieceList : d.libraryPieceList;
			java.util.Vector v = tab == 0 ? d.currentPieces : tab == 1 ? d.currentOtherPieces : d.currentLibraryPieces;
			for (int i = 0; i < v.size(); i++)
				if (((gub.gp.GamePieceInfo) v.get(i)).getPieceName().equals(name))
					list.setSelectedIndex(i);
			return d;
		});
		// Pressed through invokeLater so the test thread is free while the action's dialogs wait
		// for the watcher. expected is the total number of pieces on the board, not the number
		// added: a ship plus two fighters means 3.
		SwingUtilities.invokeLater(() -> dlg.actionPerformed(new ActionEvent(dlg, 0, command)));
		Thread.sleep(200);
		for (int i = 0; i < 100 && gc.getGamePieces(true).size() < expected; i++)
			Thread.sleep(100);
		assertEquals(expected, gc.getGamePieces(true).size());
		return dlg;
	}

	/**
	 * Reads a field, private or not, by name, searching the class and then each superclass. It
	 * returns null when no class declares the field, which looks the same as a field whose value
	 * is null.
	 */
	static Object field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (ReflectiveOperationException e) {
			}
		return null;
	}

	/**
	 * The first piece with that label, or null.
	 */
	static GamePiece piece(String label) {
		for (Object o : gc.getGamePieces(true))
			if (((GamePiece) o).getLabel().equals(label))
				return (GamePiece) o;
		return null;
	}

	@Test
	void addShipThenANumberedRunOfFightersAndAnnounceThem() throws Exception {
		prompt = null;
		addFromSelector(0, "Terran Hood Cruiser", StarmadaGamePieceSelectorDlg.ACTION_OK, 1);
		StarmadaShipGamePieceAttributes hood = (StarmadaShipGamePieceAttributes) piece("Hood").getAttributeObject();
		assertEquals("Terran", hood.getRace());
		assertEquals(10, hood.getCurrentHull());
		assertEquals(new BoardLocation(5, 5), hood.getBoardLocation());
		// Prefix F from number 3, two units: F3 and F4, which with the Hood make three pieces.
		multiple = new String[] { "F", "3", "2" };
		addFromSelector(1, "Terran Fighter", StarmadaGamePieceSelectorDlg.ACTION_ADD_MULTIPLE, 3);
		assertNotNull(piece("F3"));
		assertNotNull(piece("F4"));
		assertNotEquals(piece("F3").getAttributeObject().getID(), piece("F4").getAttributeObject().getID());
		// Chat announcements arrive after the add returns; the sleep lets them in.
		Thread.sleep(300);
		assertTrue(chat.stream().anyMatch(s -> s.startsWith("Hood (Type:Terran Hood Cruiser) has been added at") && s.endsWith("direction A, speed 0")), chat.toString());
		onEdt(() -> { gc.removePieceFromBoard(piece("F4")); return null; });
		Thread.sleep(300);
		assertTrue(chat.contains("F4 has been removed"), chat.toString());
	}

	@Test
	void libraryShipAndFighterCardsMakePieces() throws Exception {
		// Library pieces are found by the race, ship type and description from the index.
		StarmadaGamePlugin.LibraryGamePiece ship = plugin.findKindOfLibraryGamePieceByName("Vegan Cruiser - Vega class");
		assertEquals("ships/vega.gif", ship.getCounterFile());
		GamePiece vega = onEdt(ship::createGamePiece);
		StarmadaGenericShipGamePieceAttributes a = (StarmadaGenericShipGamePieceAttributes) vega.getAttributeObject();
		assertEquals("Vegan", a.getRace());
		assertEquals(10, a.getCurrentHull());
		assertEquals("ships/vega.gif", a.getCounterFile());
		// First Fighter Definition entry for the race Vegan. The asserts expect speed 8, attack 4
		// and the Striker trait from the wasp line.
		GamePiece wasp = onEdt(() -> plugin.findKindOfLibraryGamePieces("Vegan", "Fighter Definition").get(0).createGamePiece());
		StarmadaFighterGamePieceAttributes f = (StarmadaFighterGamePieceAttributes) wasp.getAttributeObject();
		assertEquals(8, f.getCurrentSpeed());
		assertEquals(4, f.getAttack());
		assertTrue(f.isStriker());
	}

	@Test
	void genericShipPromptSetsDefinitionCounterSpeedAndFacing() throws Exception {
		// without a counter file the ship shows the image of its piece definition
		assertNotNull(onEdt(() -> plugin.getGamePieceDef("User-Defined Ship").createGamePiece().getImageIcon()));
		// Runs on the EDT inside the watcher's invokeLater, before OK. It sets the dialog's
		// private fields by reflection: the library ship file, the counter, speed 4 and facing
		// index 2.
		prompt = d -> {
			assertTrue(d instanceof StarmadaGenericShipPromptDlg);
			((PathSelector) field(d, "shipDef")).setPath(libDir + "ships/vega.txt");
			((PathSelector) field(d, "imageFile")).setPath(libDir + "ships/vega.gif");
			((javax.swing.JTextField) field(d, "speed")).setText("4");
			((javax.swing.JComboBox) field(d, "facing")).setSelectedIndex(2);
		};
		// The piece is labelled Ship, and the asserts expect the file paths relative to the
		// library directory, such as ships/vega.txt.
		addFromSelector(1, "User-Defined Ship", StarmadaGamePieceSelectorDlg.ACTION_OK, 1);
		prompt = null;
		StarmadaGenericShipGamePieceAttributes a = (StarmadaGenericShipGamePieceAttributes) piece("Ship").getAttributeObject();
		assertEquals("ships/vega.txt", a.getShipDefFilename());
		assertEquals("Vegan", a.getRace());
		assertEquals("ships/vega.gif", a.getCounterFile());
		assertEquals(4, a.getCurrentSpeed());
		assertEquals(2, a.getFacing());
	}

	@Test
	void shipCardWindowsFollowTheOwnerAndRunTheirActions() throws Exception {
		addFromSelector(0, "Klingon Raptor Destroyer", StarmadaGamePieceSelectorDlg.ACTION_OK, 1);
		String me = GUB.getGUB().getUserName();
		MultiShipCardPanel cards = myCards();
		assertEquals(1, ((GamePanel.MultiPieceJPanel) panel.shipCards.get(me)).getNumOfPieces());
		// Each step is picked and run with Go. next holds the item the list shows afterwards; for
		// example, Start Edit Ship leaves Stop Edit Ship selected.
		String[] steps = { "Reload Ship Card", "Start Edit Ship", "Stop Edit Ship", "Assign Guards", "Commit Guard Assignment" };
		String[] next = { "Reload Ship Card", "Stop Edit Ship", "Allocate Damage", "Commit Guard Assignment", "Allocate Damage" };
		for (int i = 0; i < steps.length; i++) {
			String step = steps[i];
			onEdt(() -> {
				cards.actionList.setSelectedItem(step);
				cards.goButton.doClick();
				return null;
			});
			assertEquals(next[i], cards.actionList.getSelectedItem(), step);
		}
		assertEquals("Raptor", cards.tabs.getTitleAt(0));
		// A new owner moves the card from this user's window to rival's; the sleep gives that time
		// to happen.
		onEdt(() -> { piece("Raptor").getAttributeObject().setOwner("rival"); return null; });
		Thread.sleep(300);
		assertNull(panel.shipCards.get(me));
		MultiShipCardPanel theirs = (MultiShipCardPanel) ((GamePanel.MultiPieceJPanel) panel.shipCards.get("rival")).getPanel();
		// Running H&R Raids and then Cancel H&R Raids must leave H&R Raids selected again.
		onEdt(() -> {
			theirs.actionList.setSelectedItem("H&R Raids");
			theirs.goButton.doClick();
			theirs.actionList.setSelectedItem("Cancel H&R Raids");
			theirs.goButton.doClick();
			return null;
		});
		assertEquals("H&R Raids", theirs.actionList.getSelectedItem());
	}

	/** The local user's ship card window, once the added pieces' board events have built all their cards. */
	static MultiShipCardPanel myCards() throws Exception {
		String me = GUB.getGUB().getUserName();
		// Waits up to about 5 s until this user's window exists and holds at least as many pieces
		// as the board.
		for (int i = 0; i < 50 && onEdt(() -> panel.shipCards.get(me) == null
				|| ((GamePanel.MultiPieceJPanel) panel.shipCards.get(me)).getNumOfPieces() < gc.getGamePieces(true).size()); i++)
			Thread.sleep(100);
		return (MultiShipCardPanel) ((GamePanel.MultiPieceJPanel) panel.shipCards.get(me)).getPanel();
	}

	/**
	 * Copies the first card's private image as ARGB ints, so two renderings can be compared by
	 * content.
	 */
	static int[] pixels(MultiShipCardPanel cards) {
		java.awt.image.BufferedImage im = (java.awt.image.BufferedImage) field(cards.shipCardComps.get(0), "image");
		return im.getRGB(0, 0, im.getWidth(), im.getHeight(), null, 0, im.getWidth());
	}

	@Test
	void shipCardWindowShowsTheFleetAndAllocatesAndUndoesDamage() throws Exception {
		addFromSelector(0, "Terran Hood Cruiser", StarmadaGamePieceSelectorDlg.ACTION_OK, 1);
		StarmadaShipGamePieceAttributes hood = (StarmadaShipGamePieceAttributes) piece("Hood").getAttributeObject();
		MultiShipCardPanel cards = myCards();
		int[] undamaged = onEdt(() -> pixels(cards));
		shown.clear();
		// Fleet View shows an option pane that the watcher must answer, so it runs through
		// invokeLater; the loop waits until the pane's message is recorded.
		SwingUtilities.invokeLater(() -> cards.actionPerformed(new ActionEvent(cards, 0, "Fleet View")));
		for (int i = 0; i < 50 && shown.isEmpty(); i++)
			Thread.sleep(100);
		// 6 damage to the Hood: the 4 shields go first, and the other 2 reduce the hull from 10 to
		// 8.
		answers.add("6");
		SwingUtilities.invokeLater(() -> {
			cards.actionList.setSelectedItem("Allocate Damage");
			cards.goButton.doClick();
		});
		for (int i = 0; i < 50 && hood.getCurrentHull() == 10; i++)
			Thread.sleep(100);
		// shown[0] is the fleet view's scroll pane holding the table, and shown[1] is the damage
		// input prompt.
		javax.swing.JTable fleet = (javax.swing.JTable) ((javax.swing.JScrollPane) shown.get(0)).getViewport().getView();
		assertEquals(1, fleet.getRowCount());
		assertEquals("Unit", fleet.getColumnName(0));
		assertEquals("Hood", fleet.getValueAt(0, 0));
		assertEquals("Enter the damage to allocate", shown.get(1));
		assertEquals(0, hood.getCurrentShield(), "the shields (4) take the damage first");
		assertEquals(8, hood.getCurrentHull());
		assertFalse(java.util.Arrays.equals(undamaged, onEdt(() -> pixels(cards))), "the card shows the damage");
		// Undo must restore the shields, the hull and the card image exactly.
		onEdt(() -> {
			cards.actionList.setSelectedItem("Undo Damage");
			cards.goButton.doClick();
			return null;
		});
		assertEquals(4, hood.getCurrentShield());
		assertEquals(10, hood.getCurrentHull());
		assertArrayEquals(undamaged, onEdt(() -> pixels(cards)));
	}

	/** Picks the ship's tab and the action, presses Go as a user does, and waits until done. */
	static void go(MultiShipCardPanel cards, String ship, String action, File file, java.util.function.BooleanSupplier done) throws Exception {
		// choose is set before Go, so any file chooser the action opens takes that file. The
		// method then polls done for up to about 5 s and asserts it, using the action as the
		// message.
		choose = file;
		SwingUtilities.invokeLater(() -> {
			cards.tabs.setSelectedIndex(cards.tabs.indexOfTab(ship));
			cards.actionList.setSelectedItem(action);
			cards.goButton.doClick();
		});
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(done.getAsBoolean(), action);
	}

	@Test
	void shipCardExportImportAndViewNotes(@org.junit.jupiter.api.io.TempDir File dir) throws Exception {
		addFromSelector(0, "Terran Hood Cruiser", StarmadaGamePieceSelectorDlg.ACTION_OK, 1);
		addFromSelector(0, "Terran Lance Frigate", StarmadaGamePieceSelectorDlg.ACTION_OK, 2);
		StarmadaShipGamePieceAttributes lance = (StarmadaShipGamePieceAttributes) piece("Lance").getAttributeObject();
		MultiShipCardPanel cards = myCards();
		// The notes file goes into the shared library directory, named after the Hood; the bad
		// file has no NAME: line.
		File exported = new File(dir, "hood.def"), bad = new File(dir, "bad.def"), notes = new File(libDir, "hood.txt");
		Files.writeString(bad.toPath(), "Hood\n");
		Files.writeString(notes.toPath(), "Refitted at Vega\n");
		shown.clear();
		try {
			go(cards, "Hood", "Export", exported, exported::exists);
			// The import error pane becomes the first entry in shown, and the Lance keeps its hull
			// of 5.
			go(cards, "Lance", "Import", bad, () -> shown.size() == 1);
			assertEquals(5, lance.getCurrentHull(), "a bad file leaves the ship as it was");
			// The old card image is kept so the test can check that a good import replaces it.
			Object card = onEdt(() -> field(cards.shipCardComps.get(cards.tabs.indexOfTab("Lance")), "image"));
			go(cards, "Lance", "Import", exported, () -> lance.getCurrentHull() == 10);
			assertEquals(4, lance.getCurrentShield());
			assertArrayEquals(new int[] { 3, 2, 1, 0 }, lance.getWeaponTrack());
			// read on the EDT, after the Go button's action has finished
			assertNotSame(card, onEdt(() -> field(cards.shipCardComps.get(cards.tabs.indexOfTab("Lance")), "image")), "the card redraws");
			go(cards, "Lance", "View Notes", null, () -> shown.size() == 2);
			go(cards, "Hood", "View Notes", null, () -> shown.size() == 3);
		} finally {
			// The notes file sits in the shared library directory, so it is removed even when a
			// step fails.
			notes.delete();
		}
		assertEquals(List.of("The first line needs to start with NAME:", "Refitted at Vega\n", "Sorry. No user notes on this ship."), shown);
	}

	@Test
	void shipCardRulesRejectBadFilesAndSpillDamage() throws Exception {
		// Text without a NAME: first line, and text with only the name lines, are both rejected.
		assertThrows(InvalidParameterException.class, () -> ShipCardDefinition.loadDefinition("Vega\n".getBytes()));
		assertThrows(InvalidParameterException.class, () -> ShipCardDefinition.loadDefinition("NAME: Vega\nVegan Vega Cruiser (40)\n".getBytes()));
		StarmadaShipGamePieceAttributes a = new StarmadaShipGamePieceAttributes(null);
		// Shield track {1,2} totals 3, so damageShield(5) returns the 2 that are left over. Hull
		// {2,3,4} loses 4 from the front, which gives {0,1,4} and a current hull of 5.
		a.setShieldTrack(new int[] { 1, 2 });
		a.setHullTrack(new int[] { 2, 3, 4 });
		assertEquals(2, a.damageShield(5));
		a.damageHull(4);
		assertArrayEquals(new int[] { 0, 1, 4 }, a.getHullTrack());
		assertEquals(5, a.getCurrentHull());
	}

	/** Typing a unit's movement order in the orders table tells the table that the row's cost changed. */
	@Test
	void editedMovementOrderRefreshesItsCost() throws Exception {
		// Speed 5, and the order typed in column 3 is 3; the cost in column 4 is then expected to
		// be 2.
		StarmadaShipGamePieceAttributes a = new StarmadaShipGamePieceAttributes(null);
		a.setCurrentSpeed(5);
		MovementOrderTableModel model = new MovementOrderTableModel(new StarmadaShipGamePieceAttributes[] { a });
		List<javax.swing.event.TableModelEvent> events = new CopyOnWriteArrayList<>();
		model.addTableModelListener(events::add);
		// The edit runs on the EDT as a user's would; stopCellEditing returns true when the editor
		// accepts the value.
		assertTrue(onEdt(() -> {
			javax.swing.JTable table = new javax.swing.JTable(model);
			table.editCellAt(0, 3);
			((javax.swing.JTextField) table.getEditorComponent()).setText("3");
			return table.getCellEditor().stopCellEditing();
		}));
		assertEquals(2, model.getValueAt(0, 4));
		assertTrue(events.stream().anyMatch(e -> e.getFirstRow() <= 0 && e.getLastRow() >= 0
				&& (e.getColumn() == javax.swing.event.TableModelEvent.ALL_COLUMNS || e.getColumn() == 4)), "the cost cell is told to refresh");
	}

	/** The text Export writes for a ship without a point value and with armor loads back whole. */
	@Test
	void shipCardTextWithoutPointValueAndWithArmorLoadsBack() throws Exception {
		// A '-' in place of the point value loads as -1. The text from toString must load back to
		// the same point value and armor.
		ShipCardDefinition vega = ShipCardDefinition.loadDefinition("NAME: Vega\nVegan Vega-class Cruiser -\nHULL: 4/3\nARMOR: 2/1\n".getBytes());
		ShipCardDefinition again = ShipCardDefinition.loadDefinition(vega.toString().getBytes());
		assertEquals(-1, again.getPointValue());
		assertArrayEquals(new int[] { 2, 1 }, again.getArmorTrack());
	}
}
