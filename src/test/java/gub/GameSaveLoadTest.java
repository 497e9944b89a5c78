package gub;

import static org.junit.jupiter.api.Assertions.*;

import gub.exceptions.LoadFailedException;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Saving a game as text and as a file, and loading it back into another board. */
public class GameSaveLoadTest {

	@BeforeAll
	static void startClient() throws Exception {
		if (GUB.getGUB() == null) {
			System.setProperty("curDir", Files.createTempDirectory("gubtest").toString());
			GUB.initializeClient();
		}
	}

	@Test
	void savedGameLoadsIntoAnotherBoard() throws Exception {
		GameBoardController gc = new GameBoardController(null, GUB.getGUB().getProperties(), null);
		gc.getGameBoard().getBoardAttributeObject().setGameOwner("alice");
		String text = gc.saveGame();
		File file = File.createTempFile("game", ".sfb");
		gc.saveGameFile(file.getPath());

		GameBoardController other = new GameBoardController(null, GUB.getGUB().getProperties(), null);
		// the text may be wrapped over lines, as a game file is
		other.loadGame(text.substring(0, 10) + "\r\n " + text.substring(10), false);
		assertEquals("alice", other.getGameBoard().getBoardAttributeObject().getGameOwner());
		assertNotSame(gc.getGameBoard().getBoardAttributeObject(), other.getGameBoard().getBoardAttributeObject());

		GameBoardController third = new GameBoardController(null, GUB.getGUB().getProperties(), null);
		third.loadGameFile(file.getPath(), false);
		assertEquals("alice", third.getGameBoard().getBoardAttributeObject().getGameOwner());
	}

	@Test
	void brokenGameFailsToLoad() {
		GameBoardController gc = new GameBoardController(null, GUB.getGUB().getProperties(), null);
		assertThrows(LoadFailedException.class, () -> gc.loadGame("this is no saved game", false));
		assertThrows(LoadFailedException.class, () -> gc.loadGameFile("no/such/game.sfb", false));
	}
}
