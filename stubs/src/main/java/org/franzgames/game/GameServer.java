// Stand-in for an outside library that no registry serves, written from its callers in this program.
package org.franzgames.game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of an HTTP game server. Each call is a form POST to the server's
 * base URL plus the operation name; the reply is plain text, "OK ..." or
 * "ERR ..." for commands and one item a line for lists. While logged in a
 * thread long-polls "events" and hands what the other occupants do to the
 * listeners of the rooms this client is in.
 */
public class GameServer {
	private String url;
	private String username;
	private String session;
	private Map<String, Room> rooms = new HashMap<String, Room>();
	private Thread poller;

	public GameServer(String url) {
		this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	public String getUsername() {
		return username;
	}

	/** @return true when the server accepted the user and password */
	public boolean login(String username, String password) {
		String reply = call("login", "user", username, "pass", password);
		if (reply == null || !reply.startsWith("OK ")) {
			return false;
		}
		this.username = username;
		this.session = reply.substring(3).trim();
		final String mySession = session;
		poller = new Thread("GameServer events " + url) {
			public void run() {
				poll(mySession);
			}
		};
		poller.setDaemon(true);
		poller.start();
		return true;
	}

	public void logout() {
		if (session == null) {
			return;
		}
		call("logout", "session", session);
		session = null;
		synchronized (rooms) {
			rooms.clear();
		}
	}

	/**
	 * Creates the room, or enters it when it exists already.
	 * @param type "public" or "private" (only the invitees may enter)
	 * @return true when this client is now in the room
	 */
	public boolean createRoom(String name, String type, List invitees) {
		StringBuffer inv = new StringBuffer();
		if (invitees != null) {
			for (Iterator i = invitees.iterator(); i.hasNext();) {
				if (inv.length() > 0) {
					inv.append(',');
				}
				inv.append(i.next());
			}
		}
		String reply = call("create", "session", session, "room", name, "type", type, "invitees", inv.toString());
		if (reply == null || !reply.startsWith("OK")) {
			return false;
		}
		getRoom(name);
		return true;
	}

	/** @return the room of this client with that name (made on first use) */
	public Room getRoom(String name) {
		synchronized (rooms) {
			Room r = rooms.get(name);
			if (r == null) {
				r = new Room(name);
				rooms.put(name, r);
			}
			return r;
		}
	}

	public List<String> listOfRooms() {
		return lines(call("rooms", "session", session));
	}

	public List<String> listOfOccupants(String room) {
		return lines(call("occupants", "session", session, "room", room));
	}

	/** @param type "normal" for chat text, "event_msg" for a streamed object */
	public void message(String room, String text, String type) {
		call("message", "session", session, "room", room, "text", text, "type", type);
	}

	public void addObject(String room, String objId, Map<String, String> attributes) {
		call("addobj", withAttributes(attributes, "session", session, "room", room, "id", objId));
	}

	public void updateObject(String room, String objId, Map<String, String> attributes) {
		call("updobj", withAttributes(attributes, "session", session, "room", room, "id", objId));
	}

	public void removeObject(String room, String objId) {
		call("delobj", "session", session, "room", room, "id", objId);
	}

	public void removeAllObjects(String room) {
		call("delobjs", "session", session, "room", room);
	}

	public List<String> listOfObjects(String room) {
		return lines(call("objects", "session", session, "room", room));
	}

	public Map<String, String> getObject(String room, String objId) {
		String reply = call("getobj", "session", session, "room", room, "id", objId);
		Map<String, String> form = decode(reply == null ? "" : reply.trim());
		Map<String, String> attributes = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : form.entrySet()) {
			if (e.getKey().startsWith("a.")) {
				attributes.put(e.getKey().substring(2), e.getValue());
			}
		}
		return attributes;
	}

	private void poll(String mySession) {
		int failures = 0;
		while (mySession.equals(session)) {
			String reply = call("events", "session", mySession);
			if (reply == null) {
				if (++failures > 5) {
					return;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
				continue;
			}
			failures = 0;
			if (reply.startsWith("ERR")) {
				return;
			}
			for (String line : lines(reply)) {
				try {
					dispatch(decode(line));
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void dispatch(Map<String, String> ev) {
		Room room;
		synchronized (rooms) {
			room = rooms.get(ev.get("room"));
		}
		if (room == null) {
			return;
		}
		Map<String, String> attributes = new HashMap<String, String>();
		for (Map.Entry<String, String> e : ev.entrySet()) {
			if (e.getKey().startsWith("a.")) {
				attributes.put(e.getKey().substring(2), e.getValue());
			}
		}
		room.fire(ev.get("kind"), ev.get("source"), ev.get("id"), ev.get("text"), ev.get("type"), attributes);
	}

	private static String[] withAttributes(Map<String, String> attributes, String... params) {
		List<String> all = new ArrayList<String>();
		for (String p : params) {
			all.add(p);
		}
		if (attributes != null) {
			for (Map.Entry<String, String> e : attributes.entrySet()) {
				all.add("a." + e.getKey());
				all.add(e.getValue());
			}
		}
		return all.toArray(new String[all.size()]);
	}

	private static List<String> lines(String reply) {
		List<String> list = new ArrayList<String>();
		if (reply == null || reply.startsWith("ERR")) {
			return list;
		}
		for (String s : reply.split("\r?\n")) {
			if (s.length() > 0) {
				list.add(s);
			}
		}
		return list;
	}

	private static Map<String, String> decode(String form) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : form.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return map;
	}

	/** @return the reply text, or null when the server cannot be reached */
	private String call(String op, String... params) {
		try {
			StringBuffer body = new StringBuffer();
			for (int i = 0; i + 1 < params.length; i += 2) {
				if (params[i + 1] == null) {
					continue;
				}
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(params[i], "UTF-8")).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			HttpURLConnection con = (HttpURLConnection) new URL(url + "/" + op).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(60000);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = con.getOutputStream();
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					bytes.write(buf, 0, n);
				}
				in.close();
			}
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			System.err.println("GameServer." + op + ": " + e);
			return null;
		}
	}
}
