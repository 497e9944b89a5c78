/*
 * Checks that a Starmada Nova board's game loads back into a fresh controller, whether it is read
 * from the saved text or from the saved file. It also checks that bad input raises
 * LoadFailedException and that a GameFile piece list survives save and load. The @BeforeAll step
 * starts the client and builds its main window once, before any controller is made. Every
 * newController call then builds a board on the client's shared properties, so each test uses
 * controllers of its own.
 */
package gub;

import static org.junit.jupiter.api.Assertions.*;

import gub.board.GameBoardAttributes;
import gub.exceptions.LoadFailedException;
import gub.gp.GamePiece;
import gub.plugins.game.GamePlugin;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Saving a game as text and as a file, and loading it back into another board. */
public class GameSaveLoadTest {

	/**
	 * Runs once per class; both null checks let it reuse a client or window that another test
	 * class already created in the same JVM.
	 */
	@BeforeAll
	static void startClient() throws Exception {
		if (GUB.getGUB() == null) {
			// A fresh run gets its own temporary curDir, set before the client is initialised.
			System.setProperty("curDir", Files.createTempDirectory("gubtest").toString());
			GUB.initializeClient();
		}
		if (GUB.getGUB().getUI() == null) {
			// boards live in the main window; a stored user name skips the login dialog
			GUB.getGUB().getProperties().setProperty("username", "tester");
			// invokeAndWait blocks until CreateUI has finished on the event thread, so getUI() is
			// non-null before any test builds a controller.
			SwingUtilities.invokeAndWait(() -> GUB.getGUB().CreateUI());
		}
	}

	/** A board of the Starmada Nova plugin, as listed in the games file. */
	static GameBoardController newController() {
		// The plugin definition is looked up by its full class name, and createPlugin is called
		// for each new controller.
		GamePlugin plugin = GUB.getGamePluginDefinition("gub.plugins.game.starmada_nova.StarmadaGamePlugin").createPlugin();
		return new GameBoardController(null, GUB.getGUB().getProperties(), plugin);
	}

	@Test
	void savedGameLoadsIntoAnotherBoard() throws Exception {
		GameBoardController gc = newController();
		GameBoardAttributes attrs = gc.getGameBoard().getBoardAttributeObject();
		// The owner is set before saving so that both saved forms carry a value the loading boards
		// must reproduce.
		attrs.setGameOwner("alice");
		String text = gc.saveGame();
		File file = File.createTempFile("game", ".sfb");
		gc.saveGameFile(file.getPath());

		GameBoardController other = newController();
		// game files may wrap the text over lines
		other.loadGame(text.substring(0, 10) + "\r\n " + text.substring(10), false);
		assertEquals("alice", other.getGameBoard().getBoardAttributeObject().getGameOwner());
		// Loading must build new attributes for the other board rather than reuse the first
		// board's object.
		assertNotSame(attrs, other.getGameBoard().getBoardAttributeObject());

		GameBoardController third = newController();
		third.loadGameFile(file.getPath(), false);
		assertEquals("alice", third.getGameBoard().getBoardAttributeObject().getGameOwner());
	}

	@Test
	void brokenGameFailsToLoad() throws Exception {
		GameBoardController gc = newController();
		// Text that is not a save and a path that does not exist must both surface as
		// LoadFailedException.
		assertThrows(LoadFailedException.class, () -> gc.loadGame("this is no saved game", false));
		assertThrows(LoadFailedException.class, () -> gc.loadGameFile("no/such/game.sfb", false));
		// a file that holds something other than a game, read as either kind of game file
		File other = File.createTempFile("other", ".sfb");
		pd.pfranz.util.StreamUtil.streamObjectToFile("no game", other.getPath(), false);
		assertThrows(LoadFailedException.class, () -> gc.loadGameFile(other.getPath(), false));
		assertThrows(LoadFailedException.class, () -> gc.loadJsonGameFile(other.getPath(), false));
	}

	@Test
	void pieceListSavedInItsPieceFormatLoadsBackWithTheDefaultLook() throws Exception {
		GameBoardController gc = newController();
		GameFile saved = new GameFile(gc);
		// The sample piece named _DEFAULT_ carries the default look: Scout never gets a
		// background, yet it must come back cyan.
		GamePiece sample = new GamePiece("_DEFAULT_", "_DEFAULT_");
		sample.setBackground(Color.cyan);
		saved.setSamplePiece(sample);
		GamePiece scout = new GamePiece("Scout", "Scout 1");
		scout.getAttributeObject().setImageName("scout.gif");
		saved.getGamePieces().add(scout);
		File file = File.createTempFile("pieces", ".txt");
		// Only the text of save() reaches the file; load reads it back by path into a second
		// GameFile on the same controller.
		Files.writeString(file.toPath(), saved.save().getText());

		GameFile loaded = new GameFile(gc);
		loaded.load(file.getPath());
		assertEquals(1, loaded.getGamePieces().size());
		GamePiece back = (GamePiece) loaded.getGamePieces().get(0);
		assertEquals("Scout 1", back.getLabel());
		assertEquals("scout.gif", back.getImageName());
		assertEquals(Color.cyan, back.getBackground());
	}
}
