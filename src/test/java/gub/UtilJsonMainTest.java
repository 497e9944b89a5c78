package gub;

import static org.junit.jupiter.api.Assertions.*;

import gub.board.GameBoardAttributes;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.cedarsoftware.util.io.JsonReader;
import com.cedarsoftware.util.io.JsonWriter;

/** Util's command line: a board file converted to JSON and back keeps its contents; a missing input gives exit 50. */
public class UtilJsonMainTest {

	static int run(String... args) throws Exception {
		// the same JVM options as the test run (the program needs java.awt opened for JSON)
		String[] cmd = new String[args.length + 5];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "--add-opens=java.desktop/java.awt=ALL-UNNAMED";
		cmd[2] = "-cp";
		cmd[3] = System.getProperty("java.class.path");
		cmd[4] = "gub.Util";
		System.arraycopy(args, 0, cmd, 5, args.length);
		return new ProcessBuilder(cmd).inheritIO().start().waitFor();
	}

	@Test
	void boardFileToJsonAndBack() throws Exception {
		File dir = Files.createTempDirectory("json").toFile();
		if (GUB.getGUB() == null) {
			System.setProperty("curDir", dir.getPath());
			GUB.initializeClient();
		}
		GameBoardAttributes gba = new GameBoardAttributes("SFB");
		gba.setNotes("turn 3 notes");
		File json = new File(dir, "board.json"), board = new File(dir, "board.txt"), back = new File(dir, "back.json");
		Files.writeString(json.toPath(), JsonWriter.objectToJson(gba));
		assertEquals(0, run("-from_json", json.getPath(), board.getPath()));
		assertEquals(0, run("-to_json", board.getPath(), back.getPath()));
		GameBoardAttributes again = (GameBoardAttributes) JsonReader.jsonToJava(Files.readString(back.toPath()));
		assertEquals("turn 3 notes", again.getNotes());
		assertEquals(50, run("-from_json", new File(dir, "none.json").getPath(), board.getPath()));
	}

	/** An fc game saved as Game > Save Game writes it converts to JSON and back, and loads as Game > Load Game reads it. */
	@Test
	void savedFcGameToJsonAndBackLoads() throws Exception {
		GameBoardController gc = TestClient.onEdt(() -> {
			TestClient.startOffline();
			return (GameBoardController) GUB.getGUB().getUI().startGame(GUB.getGamePluginDefUsingId("FC").createPlugin(), "JsonTest", true).getGamePanel().getGameController();
		});
		File dir = Files.createTempDirectory("json").toFile();
		File game = new File(dir, "game.fc"), json = new File(dir, "game.json"), back = new File(dir, "back.fc");
		Files.writeString(game.toPath(), TestClient.onEdt(() -> {
			gub.gp.GamePiece ca = gc.getGamePlugin().getGamePieceDef("Federation CA (Fleet)").createGamePiece();
			ca.setLabel("Saved CA");
			ca.setBoardLocation(5, 5);
			gc.addPieceToBoard(ca);
			return gc.saveGame();
		}));
		assertEquals(0, run("-to_json", game.getPath(), json.getPath()));
		assertEquals(0, run("-from_json", json.getPath(), back.getPath()));
		TestClient.onEdt(() -> { gc.removeAllPieces(); gc.loadGame(Files.readString(back.toPath()), false); return null; });
		assertEquals(1, gc.findGamePieceExistsByAttribute("Label", "Saved CA", 6).size());
	}
}
