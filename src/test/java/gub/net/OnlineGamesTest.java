package gub.net;

import static org.junit.jupiter.api.Assertions.*;

import gub.net.server.Result;
import gub.net.server.pbem.PBEMServer;
import gub.plugins.game.GameLibrary;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Play by e-mail login and My Online Games against the web services stand-in started here. */
public class OnlineGamesTest {
	static StandIn web;

	@BeforeAll
	static void start() throws Exception {
		web = new StandIn("WebServices", "0", "0", Files.createTempDirectory("web").toString(), "stubs/servers/accounts.txt");
		web.reachWebHosts();
	}

	@AfterAll
	static void stop() {
		web.close();
	}

	@Test
	void playByEmailLogsInAndOpensItsRoom() {
		PBEMServer server = new PBEMServer(new ServerConfiguration("pbem", "Single User Server", "https://www.games.example"));
		List<Result> results = new ArrayList<>();
		// The result is delivered before login returns, so the list holds exactly one entry right
		// away. Success is shown by the lack of an exception.
		server.login("alice", "alice-pw", "Alice", results::add, null);
		assertEquals(1, results.size());
		assertNull(results.get(0).getException());
		server.startRoom("sfb_Duel", false);
		assertNotNull(server.findRoom("sfb_Duel"));
	}

	@Test
	void playByEmailRefusesWrongPassword() {
		PBEMServer server = new PBEMServer(new ServerConfiguration("pbem", "Single User Server", "https://www.games.example"));
		List<Result> results = new ArrayList<>();
		server.login("alice", "nope", "Alice", results::add, null);
		assertEquals(1, results.size());
		assertNotNull(results.get(0).getException());
	}

	@Test
	void saveListLoadAndDeleteOnlineGame() throws Exception {
		GameLibrary lib = new GameLibrary("sfb", "https://www.gameserver.example");
		// Saving, listing, reading back the two-line text, deleting and relisting leave the list
		// empty.
		assertTrue(lib.canBeSaved("bob", "bob-pw", "duel1"));
		lib.saveGame("bob", "bob-pw", "duel1", "game text\nline 2");
		lib.updateGameList("bob", "bob-pw");
		assertEquals("duel1", lib.getGameEntries()[0].getGameName());
		assertEquals("game text\nline 2", lib.getGame("bob", "bob-pw", "duel1"));
		lib.deleteGame("bob", "bob-pw", "duel1");
		lib.updateGameList("bob", "bob-pw");
		assertEquals(0, lib.getGameEntries().length);
	}

	@Test
	void fullSlotsRefuseANewGameButNotAnOldOne() throws Exception {
		GameLibrary lib = new GameLibrary("fc", "https://www.gameserver.example");
		// All max slots are filled as g0 to g(max-1); with max 3 that is g0, g1 and g2. A new name
		// is then refused, while an existing name such as g0 is still accepted.
		int max = lib.getMaxGamesAllowed("alice", "alice-pw");
		for (int i = 0; i < max; i++) {
			lib.saveGame("alice", "alice-pw", "g" + i, "x");
		}
		assertFalse(lib.canBeSaved("alice", "alice-pw", "one-more"));
		assertTrue(lib.canBeSaved("alice", "alice-pw", "g0"));
	}

	/** The library's requests send the password in their body, not in the URL that server and proxy logs keep. */
	@Test
	void libraryRequestsKeepThePasswordOutOfTheUrl() throws Exception {
		List<String> urls = new CopyOnWriteArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Each request has its URI recorded and its body drained, then gets a 200 with length -1,
		// which the JDK sends with no response body.
		server.createContext("/cgi-bin/", ex -> {
			urls.add(ex.getRequestURI().toString());
			ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		try {
			GameLibrary lib = new GameLibrary("sfb", "http://127.0.0.1:" + server.getAddress().getPort());
			lib.updateGameList("bob", "bob-pw");
			lib.canBeSaved("bob", "bob-pw", "duel1");
			lib.getMaxGamesAllowed("bob", "bob-pw");
			lib.getGame("bob", "bob-pw", "duel1");
			lib.deleteGame("bob", "bob-pw", "duel1");
		} finally {
			server.stop(0);
		}
		// Five library calls must make exactly five requests, and none of the URLs may contain
		// "bob-pw".
		assertEquals(5, urls.size());
		for (String url : urls) {
			assertFalse(url.contains("bob-pw"), url);
		}
	}
}
