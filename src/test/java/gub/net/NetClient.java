/*
 * Acts as a single client for the tests: it is the listener for both server and room and the
 * callback for results, and everything it receives goes into one queue in arrival order. The
 * constructor registers it and logs in at once, passing a lambda that queues the login result.
 * Text-like events are queued as formatted strings and results and rooms as objects, while
 * changeUsername records nothing. await then consumes the queue, and enter pairs startRoom with
 * waiting for the Room that opens.
 */
package gub.net;

import static org.junit.jupiter.api.Assertions.fail;

import gub.net.server.Callback;
import gub.net.server.Result;
import gub.net.server.Room;
import gub.net.server.Server;
import gub.net.server.event.RoomListener;
import gub.net.server.event.ServerListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** One logged-in client of a Server, as GUB drives it: every callback and event goes into a queue. */
public class NetClient implements ServerListener, RoomListener, Callback {
	final Server server;
	final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

	NetClient(Server server, String user, String pass) {
		this.server = server;
		server.addListener(this);
		server.login(user, pass, user, this, r -> events.add(r));
	}

	public void call(Result r) {
		events.add(r);
	}

	public void statusMsgReceived(String source, String msg, int style) {
		events.add("status " + style + " " + msg);
	}

	public void openRoom(Room room, boolean isPrivate) {
		// The client registers on the room before queueing it, so no text sent to a room the test
		// has just received can be missed.
		room.addListener(this);
		events.add(room);
	}

	public void textRecieved(String source, String txt, int mode) {
		events.add(source + ": " + txt);
	}

	public void objectRecieved(GUBNetMessage msg) {
		events.add(msg);
	}

	public void addUser(String source, int mode) {
		events.add("add " + source);
	}

	public void removeUser(String name) {
		events.add("remove " + name);
	}

	public void changeUsername(String o, String n) {
	}

	public void changeMode(String source, char mode, boolean add) {
		events.add("mode " + source + (add ? " +" : " -") + mode);
	}

	public void changeTopic(String topic) {
		events.add("topic " + topic);
	}

	public void closeRoom() {
		events.add("closed");
	}

	/** Waits for the first event that is of the class or, for text, starts with it. */
	@SuppressWarnings("unchecked")
	<T> T await(Object what) throws InterruptedException {
		// The deadline is 10 seconds, and polling every 200 ms lets the loop recheck it. A Class
		// matches by isInstance; anything else is taken as a String prefix of the event's
		// toString. Non-matching events are dropped for good.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			Object e = events.poll(200, TimeUnit.MILLISECONDS);
			if (e != null && (what instanceof Class ? ((Class<?>) what).isInstance(e) : e.toString().startsWith((String) what))) {
				return (T) e;
			}
		}
		fail("no " + what);
		return null;
	}

	/**
	 * Returns the next Room in the queue, whichever room that is.
	 */
	Room enter(String room) throws InterruptedException {
		server.startRoom(room, false);
		return await(Room.class);
	}
}
