/*
 * Stand-in for the game's HTTP game server (the "http" servers of gub.ini), which the client
 * reaches through org.franzgames.game.GameServer. Every request is a form POST to /<operation>;
 * replies are plain text ("OK ...", "ERR ...", or one item a line):
 *   login user pass -> OK session        logout session
 *   create session room type(public|private) invitees(a,b) -> enters the room, making it if new
 *   rooms, occupants room, message room text type,
 *   addobj/updobj room id a.<attr>=value..., delobj room id, delobjs room, objects room,
 *   getobj room id -> a.<attr>=value&...
 *   events session -> waits up to 20 s for what others did in this session's rooms, one
 *                     form-encoded event a line (kind=message|add|update|remove&room=&source=...)
 * Messages and object changes go to the other occupants of the room, not back to the sender.
 *
 * Run: java stubs/servers/HttpGameServer.java PORT [ACCOUNTS_FILE]
 * ACCOUNTS_FILE holds "user:password" lines (default stubs/servers/accounts.txt).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public class HttpGameServer {
	final Map<String, String> accounts = new HashMap<>();
	final Map<String, Session> sessions = new HashMap<>();
	final Map<String, Room> rooms = new LinkedHashMap<>();
	final HttpServer http;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		Path accounts = Paths.get(args.length > 1 ? args[1] : "stubs/servers/accounts.txt");
		HttpGameServer server = new HttpGameServer(port, accounts);
		System.out.println("HttpGameServer listening on port " + server.http.getAddress().getPort());
	}

	HttpGameServer(int port, Path accountsFile) throws IOException {
		for (String line : Files.readAllLines(accountsFile, StandardCharsets.UTF_8)) {
			line = line.trim();
			int c = line.indexOf(':');
			if (!line.startsWith("#") && c > 0) {
				accounts.put(line.substring(0, c), line.substring(c + 1));
			}
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	static class Session {
		final String user;
		final List<String> events = new ArrayList<>();

		Session(String user) {
			this.user = user;
		}
	}

	static class Room {
		final String name;
		final boolean isPrivate;
		final Set<String> invitees = new LinkedHashSet<>();
		final Set<Session> occupants = new LinkedHashSet<>();
		final Map<String, Map<String, String>> objects = new LinkedHashMap<>();

		Room(String name, boolean isPrivate) {
			this.name = name;
			this.isPrivate = isPrivate;
		}
	}

	void handle(HttpExchange ex) throws IOException {
		String reply;
		try {
			String op = ex.getRequestURI().getPath().replaceAll("^.*/", "");
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String query = ex.getRequestURI().getRawQuery();
			Map<String, String> form = decode(body + (query == null ? "" : "&" + query));
			reply = op.equals("events") ? events(form) : command(op, form);
		} catch (RuntimeException e) {
			reply = "ERR " + e;
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	synchronized String command(String op, Map<String, String> f) {
		if (op.equals("login")) {
			String pass = accounts.get(f.getOrDefault("user", ""));
			if (pass == null || !pass.equals(f.get("pass"))) {
				return "ERR bad user or password";
			}
			String id = UUID.randomUUID().toString();
			sessions.put(id, new Session(f.get("user")));
			return "OK " + id;
		}
		Session s = sessions.get(f.getOrDefault("session", ""));
		if (s == null) {
			return "ERR not logged in";
		}
		String name = f.get("room");
		Room room = name == null ? null : rooms.get(name);
		switch (op) {
		case "logout":
			for (Room r : new ArrayList<>(rooms.values())) {
				leave(r, s);
			}
			sessions.remove(f.get("session"));
			notifyAll();
			return "OK";
		case "rooms": {
			StringBuilder b = new StringBuilder();
			for (Room r : rooms.values()) {
				if (!r.isPrivate || r.occupants.contains(s)) {
					b.append(r.name).append('\n');
				}
			}
			return b.toString();
		}
		case "create": {
			if (name == null || name.isBlank()) {
				return "ERR no room";
			}
			if (room == null) {
				room = new Room(name, "private".equals(f.get("type")));
				for (String i : f.getOrDefault("invitees", "").split(",")) {
					if (!i.isEmpty()) {
						room.invitees.add(i);
					}
				}
				room.invitees.add(s.user);
				rooms.put(name, room);
			} else if (room.isPrivate && !room.invitees.contains(s.user)) {
				return "ERR not invited";
			}
			room.occupants.add(s);
			return "OK";
		}
		default:
		}
		if (room == null || !room.occupants.contains(s)) {
			return "ERR not in room " + name;
		}
		String id = f.get("id");
		switch (op) {
		case "occupants": {
			StringBuilder b = new StringBuilder();
			for (Session o : room.occupants) {
				b.append(o.user).append('\n');
			}
			return b.toString();
		}
		case "message":
			relay(room, s, "kind=message&type=" + enc(f.getOrDefault("type", "normal")) + "&text=" + enc(f.getOrDefault("text", "")));
			return "OK";
		case "addobj":
		case "updobj": {
			Map<String, String> o = room.objects.get(id);
			if (o == null) {
				if (op.equals("updobj")) {
					return "ERR no object " + id;
				}
				o = new LinkedHashMap<>();
				room.objects.put(id, o);
			} else if (op.equals("addobj")) {
				o.clear();
			}
			StringBuilder ev = new StringBuilder("kind=" + (op.equals("addobj") ? "add" : "update") + "&id=" + enc(id));
			for (Map.Entry<String, String> e : f.entrySet()) {
				if (e.getKey().startsWith("a.")) {
					o.put(e.getKey().substring(2), e.getValue());
					ev.append('&').append(enc(e.getKey())).append('=').append(enc(e.getValue()));
				}
			}
			relay(room, s, ev.toString());
			return "OK";
		}
		case "delobj":
			if (room.objects.remove(id) != null) {
				relay(room, s, "kind=remove&id=" + enc(id));
			}
			return "OK";
		case "delobjs":
			for (String o : new ArrayList<>(room.objects.keySet())) {
				room.objects.remove(o);
				relay(room, s, "kind=remove&id=" + enc(o));
			}
			return "OK";
		case "objects":
			return String.join("\n", room.objects.keySet()) + "\n";
		case "getobj": {
			Map<String, String> o = room.objects.get(id);
			if (o == null) {
				return "ERR no object " + id;
			}
			StringBuilder b = new StringBuilder();
			for (Map.Entry<String, String> e : o.entrySet()) {
				b.append(b.length() > 0 ? "&" : "").append(enc("a." + e.getKey())).append('=').append(enc(e.getValue()));
			}
			return b.toString();
		}
		default:
			return "ERR unknown operation " + op;
		}
	}

	void leave(Room r, Session s) {
		r.occupants.remove(s);
		if (r.occupants.isEmpty()) {
			rooms.remove(r.name);
		}
	}

	void relay(Room room, Session from, String event) {
		String line = event + "&room=" + enc(room.name) + "&source=" + enc(from.user);
		for (Session o : room.occupants) {
			if (o != from) {
				o.events.add(line);
			}
		}
		notifyAll();
	}

	synchronized String events(Map<String, String> f) {
		Session s = sessions.get(f.getOrDefault("session", ""));
		long end = System.currentTimeMillis() + 20000;
		while (s != null && s.events.isEmpty() && sessions.containsValue(s) && System.currentTimeMillis() < end) {
			try {
				wait(Math.max(1, end - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				break;
			}
		}
		if (s == null || !sessions.containsValue(s)) {
			return "ERR not logged in";
		}
		String reply = String.join("\n", s.events);
		s.events.clear();
		return reply.isEmpty() ? "" : reply + "\n";
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	static Map<String, String> decode(String form) {
		Map<String, String> map = new LinkedHashMap<>();
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}
}
