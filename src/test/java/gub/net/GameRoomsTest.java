/*
 * Runs two clients through one shared game room, once over IrcGameServer and once over HttpServer.
 * Before any test, it initialises the GUB client if none exists yet and starts two StandIn servers
 * that live for the whole class. Each test builds its clients with client(), where the boolean
 * picks the transport and the matching StandIn's port(0) supplies the address. Since NetClient
 * logs in from its constructor, tests read every outcome by awaiting events in arrival order. Each
 * test ends by logging both clients out, and some then sleep so the next test can reuse the same
 * names.
 */
package gub.net;

import static org.junit.jupiter.api.Assertions.*;

import gub.ChatPanel;
import gub.GUB;
import gub.event.BoardEvent;
import gub.event.PieceEvent;
import gub.gp.GamePieceAttributes;
import gub.net.server.Room;
import gub.net.server.Server;
import gub.net.server.http.HttpServer;
import gub.net.server.ircgame.IrcGameServer;
import gub.net.server.result.LoginResult;
import gub.net.server.result.RoomListResult;

import java.awt.event.ActionEvent;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pd.pfranz.map.BoardLocation;

/**
 * Two clients play in one game room, on the IRC stand-in through IrcGameServer and on the HTTP
 * game server stand-in through HttpServer: a piece added and moved by one reaches the other as the
 * board events that rebuild it.
 */
public class GameRoomsTest {
	static StandIn irc;
	static StandIn http;

	@BeforeAll
	static void start() throws Exception {
		// GUB is initialised at most once per JVM, and the curDir property is set to a fresh temp
		// directory before initializeClient runs.
		if (GUB.getGUB() == null) {
			System.setProperty("curDir", Files.createTempDirectory("gubtest").toString());
			GUB.initializeClient();
		}
		irc = new StandIn("IrcServer", "0", "stubs/servers/accounts.txt");
		http = new StandIn("HttpGameServer", "0", "stubs/servers/accounts.txt");
	}

	@AfterAll
	static void stop() {
		irc.close();
		http.close();
	}

	static NetClient client(boolean isIrc, String user, String pass) {
		ServerConfiguration cfg = isIrc ? new ServerConfiguration("irc", "Local", "127.0.0.1:" + irc.port(0))
				: new ServerConfiguration("http", "Local", "http://127.0.0.1:" + http.port(0));
		Server server = isIrc ? new IrcGameServer(cfg) : new HttpServer(cfg);
		return new NetClient(server, user, pass);
	}

	/** Alice adds a piece and moves it; Bob's room hands on the events that add and move it. */
	void playOneGame(boolean isIrc) throws Exception {
		NetClient alice = client(isIrc, "alice", "alice-pw");
		NetClient bob = client(isIrc, "bob", "bob-pw");
		// Login results are awaited before entering rooms; await drops any other events it polls
		// on the way to a match.
		assertTrue(alice.<LoginResult>await(LoginResult.class).isSuccessful());
		assertTrue(bob.<LoginResult>await(LoginResult.class).isSuccessful());
		// Only alice's Room is kept for sending; bob enters just so the room delivers alice's
		// messages to his queue.
		Room room = alice.enter("sfb_Duel");
		bob.enter("sfb_Duel");

		GamePieceAttributes piece = new GamePieceAttributes(null);
		piece.setAttribute("ID", "p1");
		piece.setAttribute(GamePieceAttributes.BOARD_LOCATION_ATTRIBUTE, new BoardLocation(2, 3));
		// Alice sends a BoardEvent named MsgBoardPcAdded, but the message bob receives carries a
		// PieceEvent of type PIECE_ADD with the piece's ID.
		room.sendObjectMessage(new GUBNetMessage("alice", "FIRE_EVENT", new BoardEvent(null, "MsgBoardPcAdded", null, piece)));
		PieceEvent added = (PieceEvent) bob.<GUBNetMessage>await(GUBNetMessage.class).getObject();
		assertEquals(PieceEvent.PIECE_ADD, added.getType());
		assertEquals("p1", added.getId());
		// The new value is the piece's whole attribute set, so the location sent as (2, 3) is read
		// back from it and x must be 2.
		BoardLocation at = (BoardLocation) ((GamePieceAttributes) added.getNewValue()).getAttribute(GamePieceAttributes.BOARD_LOCATION_ATTRIBUTE);
		assertEquals(2, at.x);

		// A PIECE_CHANGE of the location from (2, 3) to (4, 5) reaches bob as PIECE_UPDATE on the
		// same attribute, with y = 5.
		room.sendObjectMessage(new GUBNetMessage("alice", "FIRE_EVENT", new PieceEvent(piece, PieceEvent.PIECE_CHANGE,
				GamePieceAttributes.BOARD_LOCATION_ATTRIBUTE, at, new BoardLocation(4, 5), false)));
		PieceEvent moved = (PieceEvent) bob.<GUBNetMessage>await(GUBNetMessage.class).getObject();
		assertEquals(PieceEvent.PIECE_UPDATE, moved.getType());
		assertEquals(GamePieceAttributes.BOARD_LOCATION_ATTRIBUTE, moved.getAttribute());
		assertEquals(5, ((BoardLocation) moved.getNewValue()).y);
		// The 300 ms sleep gives the server time to see both logouts before another test logs in
		// as alice and bob again.
		alice.server.logout();
		bob.server.logout();
		Thread.sleep(300);
	}

	@Test
	void ircGameRoom() throws Exception {
		playOneGame(true);
	}

	@Test
	void httpGameRoom() throws Exception {
		playOneGame(false);
	}

	@Test
	void httpBoardAttributeReachesTheOtherBoard() throws Exception {
		// No LoginResult is awaited here: enter's await for a Room skips past it.
		NetClient alice = client(false, "alice", "alice-pw");
		NetClient bob = client(false, "bob", "bob-pw");
		Room room = alice.enter("sfb_Map");
		bob.enter("sfb_Map");
		// A MsgBoardSetAttribute event is sent with attribute "overlay" and value "ice.map", and
		// it arrives as a BoardEvent with both fields unchanged.
		BoardEvent set = new BoardEvent(null, "MsgBoardSetAttribute", null, "ice.map");
		set.setAttribute("overlay");
		room.sendObjectMessage(new GUBNetMessage("alice", "FIRE_EVENT", set));
		BoardEvent got = (BoardEvent) bob.<GUBNetMessage>await(GUBNetMessage.class).getObject();
		assertEquals("overlay", got.getAttribute());
		assertEquals("ice.map", got.getNewValue());
		alice.server.logout();
		bob.server.logout();
	}

	@Test
	void readyButtonTellsTheRoom() throws Exception {
		NetClient alice = client(true, "alice", "alice-pw");
		NetClient bob = client(true, "bob", "bob-pw");
		ChatPanel panel = new ChatPanel(null, new ChatPanel.Configuration(false, false, true));
		panel.setRoom(alice.enter("sfb_Ready"));
		bob.enter("sfb_Ready");
		// Alice's ChatPanel handles an action whose command is ACTION_TEXT followed by "Ready",
		// and bob must then see the line "alice: Ready" in the room the panel was given.
		panel.actionPerformed(new ActionEvent(this, 0, ChatPanel.ACTION_TEXT + "Ready"));
		bob.await("alice: Ready\n");
		alice.server.logout();
		bob.server.logout();
		Thread.sleep(300);
	}

	@Test
	void httpChatRoom() throws Exception {
		NetClient alice = client(false, "alice", "alice-pw");
		NetClient bob = client(false, "bob", "bob-pw");
		// Any echo of alice's own "hello" is skipped by her await, which only matches bob's line.
		alice.enter("Lobby").sendTextMessage("hello");
		bob.enter("Lobby").sendTextMessage("hi alice");
		alice.await("bob: hi alice\n");
		bob.server.getListOfRooms(bob);
		// The room list must count exactly the two logged-in users.
		assertEquals(2, bob.<RoomListResult>await(RoomListResult.class).getListOfUsers().size());
		alice.server.logout();
		bob.server.logout();
	}

	@Test
	void httpWrongPasswordIsRefused() throws Exception {
		// Bob's name with alice's password gives an unsuccessful LoginResult.
		assertFalse(client(false, "bob", "alice-pw").<LoginResult>await(LoginResult.class).isSuccessful());
	}
}
