/*
 * Exercises chat through IrcServer against a StandIn started once for the class. Each Client adds
 * itself to the shared clients list as it is built. After every test, all of them are logged out,
 * the list is cleared, and the test waits 300 ms so the same names can log in again. Tests call
 * Server and Room methods and then await the strings that NetClient builds from listener events,
 * such as "add bob", "mode alice +i" or "status 2 ...".
 */
package gub.net;

import static org.junit.jupiter.api.Assertions.*;

import gub.net.server.Room;
import gub.net.server.irc.IrcServer;
import gub.net.server.result.LogoutResult;
import gub.net.server.result.RoomListResult;
import gub.net.server.result.SimpleResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Two clients chatting through IrcServer on the IRC stand-in started here. */
public class IrcChatTest {
	static StandIn irc;

	@BeforeAll
	static void start() throws Exception {
		irc = new StandIn("IrcServer", "0", "stubs/servers/accounts.txt");
	}

	@AfterAll
	static void stop() {
		irc.close();
	}

	/**
	 * Static and shared by all tests, so the tests rely on running one at a time.
	 */
	static final List<Client> clients = new ArrayList<>();

	static class Client extends NetClient {
		Client(String user, String pass) {
			// Uses the plain IrcServer, not the IrcGameServer that GameRoomsTest uses.
			super(new IrcServer(new ServerConfiguration("irc", "Local", "127.0.0.1:" + irc.port(0))), user, pass);
			clients.add(this);
		}
	}

	@AfterEach
	void logOut() throws InterruptedException {
		for (Client c : clients) {
			c.server.logout();
		}
		clients.clear();
		// the stand-in frees the nicks when it sees the connections close
		Thread.sleep(300);
	}

	static Client loggedIn(String user) throws InterruptedException {
		Client c = new Client(user, user + "-pw");
		// Here a successful login arrives as a SimpleResult.
		assertTrue(c.<SimpleResult>await(SimpleResult.class).isSuccessful());
		return c;
	}

	@Test
	void logInAndOut() throws Exception {
		Client alice = loggedIn("alice");
		Client bob = loggedIn("bob");
		bob.enter("Hall");
		alice.enter("Hall");
		alice.server.logout();
		// A logout the client asked for is not forced, and bob, who shares Hall, sees alice
		// removed.
		assertFalse(alice.<LogoutResult>await(LogoutResult.class).isForced());
		bob.await("remove alice");
	}

	@Test
	void wrongPasswordIsRefused() throws Exception {
		// A wrong password comes back as a LogoutResult flagged isBadUsernamePassword, not as a
		// LoginResult.
		Client c = new Client("alice", "wrong");
		assertTrue(c.<LogoutResult>await(LogoutResult.class).isBadUsernamePassword());
	}

	@Test
	void listRoomsAndUsers() throws Exception {
		Client alice = loggedIn("alice");
		Client bob = loggedIn("bob");
		alice.enter("Lobby");
		// The room opened for "Lobby" is named "#Lobby".
		assertEquals("#Lobby", bob.enter("Lobby").getName());
		bob.server.getListOfRooms(bob);
		RoomListResult rooms = bob.await(RoomListResult.class);
		assertTrue(rooms.getListOfRooms().contains("#Lobby"));
		assertTrue(rooms.getListOfUsers().containsAll(java.util.List.of("alice", "bob")));
		// Asking for the users of #Lobby gives exactly alice and bob.
		bob.server.getListOfUsers("#Lobby", bob);
		assertEquals(2, bob.<RoomListResult>await(RoomListResult.class).getListOfUsers().size());
	}

	@Test
	void talkInRoomAndPrivately() throws Exception {
		Client alice = loggedIn("alice");
		Client bob = loggedIn("bob");
		alice.enter("Talk");
		Room room = bob.enter("Talk");
		// Waiting for "add bob" makes sure bob's join is known to alice before he speaks. Bob then
		// receives his own line as well.
		alice.await("add bob");
		room.sendTextMessage("hello all");
		alice.await("bob: hello all\n");
		bob.await("bob: hello all\n");

		// The true flag opens a private room with bob. Alice's Room arrives first, and her "psst"
		// makes bob's private Room open under the name "alice".
		alice.server.startRoom("bob", true);
		alice.<Room>await(Room.class).sendTextMessage("psst");
		Room priv = bob.await(Room.class);
		assertEquals("alice", priv.getName());
		bob.await("alice: psst\n");
	}

	/** Lines that are only the stream marker, as a user may type them, leave the room talking. */
	@Test
	void bareStreamMarkersLeaveTheRoomTalking() throws Exception {
		Client alice = loggedIn("alice");
		Client bob = loggedIn("bob");
		alice.enter("Marks");
		Room room = bob.enter("Marks");
		alice.await("add bob");
		// Only "still here" is awaited; whatever the three marker lines produce is polled and
		// dropped by await.
		room.sendTextMessage("~~|START");
		room.sendTextMessage("~~|");
		room.sendTextMessage("~~|END");
		room.sendTextMessage("still here");
		alice.await("bob: still here\n");
	}

	@Test
	void awayIsSetAndCleared() throws Exception {
		Client alice = loggedIn("alice");
		alice.server.setAway("lunch");
		// Both away changes come back as style-2 status messages.
		alice.await("status 2 You have been marked as being away");
		alice.server.clearAway();
		alice.await("status 2 You are no longer marked as being away");
	}

	@Test
	void roomControls() throws Exception {
		Client alice = loggedIn("alice");
		Client bob = loggedIn("bob");
		Room room = alice.enter("Den");
		// After makePrivate, bob's plain join fails with a style-1 status, and only alice's invite
		// (style 9) lets his later enter succeed.
		room.makePrivate();
		alice.await("mode alice +i");
		bob.server.startRoom("Den", false);
		bob.await("status 1 #Den Cannot join channel (+i)");
		room.inviteUser("bob");
		bob.await("status 9 alice invites you to #Den");
		Room bobs = bob.enter("Den");
		room.setRoomDescription("game night");
		// The topic comes back with its space turned into an underscore.
		bob.await("topic game_night");
		room.changeRoomOwnership("bob");
		// Handing ownership to bob takes alice's operator mode, after which bob can kick her and
		// her room closes.
		alice.await("mode alice -o");
		bobs.kickUser("alice");
		alice.await("closed");
	}
}
