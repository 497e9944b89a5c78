/*
 * Stand-in for the game's own IRC server (the "irc" servers of gub.ini), for running and testing
 * the client on one machine. It speaks plain IRC plus the game server's own commands:
 *   LOGIN nick pass        checked against the accounts file; an unknown pair gets numeric 522
 *                          and the connection is closed; a good one gets the 001 welcome
 *   ADDOBJ, SETATTR, ACTIVATEOBJ, DELOBJ, DELOBJS <#channel> ...   the room's shared objects,
 *                          kept per channel and relayed to the other members
 *   LISTOBJS <#channel> [idPrefix param]   sends the stored objects back to the asker
 * and the usual JOIN, PART, NAMES, LIST, TOPIC, MODE (+i, +o), INVITE, KICK, AWAY, PRIVMSG,
 * NOTICE, NICK, PING, QUIT.
 *
 * Run: java stubs/servers/IrcServer.java PORT [ACCOUNTS_FILE]
 * ACCOUNTS_FILE holds "user:password" lines (default stubs/servers/accounts.txt).
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IrcServer {
	static final String NAME = "irc.standin";

	final Map<String, String> accounts = new HashMap<>();
	final Map<String, Client> clients = new HashMap<>();
	final Map<String, Chan> channels = new LinkedHashMap<>();
	final ServerSocket socket;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 6668;
		Path accounts = Paths.get(args.length > 1 ? args[1] : "stubs/servers/accounts.txt");
		IrcServer server = new IrcServer(port, accounts);
		System.out.println("IrcServer listening on port " + server.socket.getLocalPort());
		server.run();
	}

	IrcServer(int port, Path accountsFile) throws IOException {
		for (String line : Files.readAllLines(accountsFile, StandardCharsets.UTF_8)) {
			line = line.trim();
			int c = line.indexOf(':');
			if (line.startsWith("#") || c <= 0) {
				continue;
			}
			accounts.put(line.substring(0, c).toLowerCase(), line.substring(c + 1));
		}
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	void run() throws IOException {
		while (true) {
			Socket s = socket.accept();
			Client c = new Client(s);
			Thread t = new Thread(c::serve, "irc-client");
			t.setDaemon(true);
			t.start();
		}
	}

	static class Obj {
		final Map<String, String> attributes = new LinkedHashMap<>();
		boolean activated;
	}

	static class Chan {
		final String name;
		String topic = "";
		boolean inviteOnly;
		final Set<Client> members = new LinkedHashSet<>();
		final Set<Client> ops = new HashSet<>();
		final Set<String> invited = new HashSet<>();
		final Map<String, Obj> objects = new LinkedHashMap<>();

		Chan(String name) {
			this.name = name;
		}

		String names() {
			StringBuilder b = new StringBuilder();
			for (Client m : members) {
				if (b.length() > 0) {
					b.append(' ');
				}
				b.append(ops.contains(m) ? "@" : "").append(m.nick);
			}
			return b.toString();
		}
	}

	class Client {
		final Socket s;
		PrintWriter out;
		String nick = "*";
		boolean loggedIn;
		String away;

		Client(Socket s) {
			this.s = s;
		}

		String prefix() {
			return ":" + nick + "!" + nick + "@" + s.getInetAddress().getHostAddress();
		}

		synchronized void send(String line) {
			out.print(line + "\r\n");
			out.flush();
		}

		void reply(String code, String text) {
			send(":" + NAME + " " + code + " " + nick + " " + text);
		}

		/**
		 * This stub never sends PING to a client and never drops an idle connection. A standard
		 * IRC server pings quiet clients and disconnects those that don't answer.
		 */
		void serve() {
			try {
				out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null) {
					if (!line.isEmpty() && !handle(line)) {
						break;
					}
				}
			} catch (IOException e) {
				// client gone
			} finally {
				quit("Connection closed");
			}
		}

		/** @return false to close the connection */
		boolean handle(String line) {
			List<String> p = parse(line);
			if (p.isEmpty()) {
				return true;
			}
			String cmd = p.remove(0).toUpperCase();
			synchronized (IrcServer.this) {
				switch (cmd) {
				// PASS and USER are accepted and ignored here, so neither of them registers the
				// client; only LOGIN does. On a standard IRC server, NICK together with USER
				// completes registration.
				case "PASS":
				case "USER":
					return true;
				case "NICK":
					return nick(p);
				case "LOGIN":
					return login(p);
				case "PING":
					send(":" + NAME + " PONG " + NAME + " :" + (p.isEmpty() ? "" : p.get(0)));
					return true;
				// The client's quit message is dropped here. Peers always get "Connection closed"
				// from quit() in serve's finally block, and the client gets no ERROR line. A
				// standard IRC server relays the given quit message and acknowledges a QUIT with
				// ERROR.
				case "QUIT":
					return false;
				default:
				}
				if (!loggedIn) {
					reply("451", ":You have not logged in");
					return true;
				}
				if (p.isEmpty() && needsParam(cmd)) {
					reply("461", cmd + " :Not enough parameters");
					return true;
				}
				switch (cmd) {
				case "JOIN":
					for (String c : p.get(0).split(",")) {
						join(c);
					}
					break;
				case "PART":
					for (String c : p.get(0).split(",")) {
						part(c);
					}
					break;
				case "NAMES":
					names(p.isEmpty() ? null : p.get(0));
					break;
				case "LIST":
					reply("321", "Channel :Users Name");
					for (Chan c : channels.values()) {
						if (!c.inviteOnly || c.members.contains(this)) {
							reply("322", c.name + " " + c.members.size() + " :" + c.topic);
						}
					}
					reply("323", ":End of /LIST");
					break;
				case "TOPIC":
					topic(p);
					break;
				case "MODE":
					mode(p);
					break;
				case "INVITE":
					invite(p);
					break;
				case "KICK":
					kick(p);
					break;
				case "AWAY":
					away = p.isEmpty() || p.get(0).isEmpty() ? null : p.get(0);
					reply(away == null ? "305" : "306", away == null ? ":You are no longer marked as being away"
							: ":You have been marked as being away");
					break;
				case "PRIVMSG":
				case "NOTICE":
					message(cmd, p);
					break;
				case "ADDOBJ":
				case "SETATTR":
				case "ACTIVATEOBJ":
				case "DELOBJ":
				case "DELOBJS":
				case "LISTOBJS":
					object(cmd, p);
					break;
				default:
					reply("421", cmd + " :Unknown command");
				}
			}
			return true;
		}

		boolean needsParam(String cmd) {
			return !cmd.equals("NAMES") && !cmd.equals("LIST") && !cmd.equals("AWAY");
		}

		boolean nick(List<String> p) {
			if (p.isEmpty()) {
				reply("431", ":No nickname given");
				return true;
			}
			String n = p.get(0);
			Client other = clients.get(n.toLowerCase());
			if (other != null && other != this) {
				reply("433", n + " :Nickname is already in use");
				return true;
			}
			if (!loggedIn) {
				nick = n;
				return true;
			}
			String old = prefix();
			clients.remove(nick.toLowerCase());
			Set<Client> told = peers();
			told.add(this);
			nick = n;
			clients.put(n.toLowerCase(), this);
			for (Client c : told) {
				c.send(old + " NICK :" + n);
			}
			return true;
		}

		boolean login(List<String> p) {
			if (loggedIn) {
				reply("462", ":You are already logged in");
				return true;
			}
			String n = p.size() > 0 ? p.get(0) : "";
			String pass = p.size() > 1 ? p.get(1) : "";
			String known = accounts.get(n.toLowerCase());
			Client other = clients.get(n.toLowerCase());
			if (known == null || !known.equals(pass)) {
				send(":" + NAME + " 522 " + (n.isEmpty() ? "*" : n) + " :Bad nick or password");
				send("ERROR :Closing link (bad nick or password)");
				return false;
			}
			if (other != null) {
				reply("433", n + " :Nickname is already in use");
				return true;
			}
			nick = n;
			loggedIn = true;
			clients.put(n.toLowerCase(), this);
			reply("001", ":Welcome to the game server " + nick);
			reply("376", ":End of MOTD");
			return true;
		}

		Set<Client> peers() {
			Set<Client> set = new LinkedHashSet<>();
			for (Chan c : channels.values()) {
				if (c.members.contains(this)) {
					set.addAll(c.members);
				}
			}
			set.remove(this);
			return set;
		}

		Chan member(String name) {
			Chan c = channels.get(name.toLowerCase());
			if (c == null) {
				reply("403", name + " :No such channel");
				return null;
			}
			if (!c.members.contains(this)) {
				reply("442", name + " :You're not on that channel");
				return null;
			}
			return c;
		}

		boolean op(Chan c) {
			if (!c.ops.contains(this)) {
				reply("482", c.name + " :You're not channel operator");
				return false;
			}
			return true;
		}

		/** Every JOIN ends with 366, also a refused one, so a client waiting for the names goes on. */
		void join(String name) {
			if (!(name.startsWith("#") || name.startsWith("&")) || name.length() < 2) {
				reply("403", name + " :No such channel");
				reply("366", name + " :End of /NAMES list");
				return;
			}
			Chan c = channels.get(name.toLowerCase());
			if (c == null) {
				c = new Chan(name);
				channels.put(name.toLowerCase(), c);
				c.ops.add(this);
			} else if (c.members.contains(this)) {
				names(c.name);
				return;
			} else if (c.inviteOnly && !c.invited.contains(nick.toLowerCase())) {
				reply("473", c.name + " :Cannot join channel (+i)");
				reply("366", c.name + " :End of /NAMES list");
				return;
			}
			c.invited.remove(nick.toLowerCase());
			c.members.add(this);
			for (Client m : c.members) {
				m.send(prefix() + " JOIN " + c.name);
			}
			if (!c.topic.isEmpty()) {
				reply("332", c.name + " :" + c.topic);
			}
			reply("353", "= " + c.name + " :" + c.names());
			reply("366", c.name + " :End of /NAMES list");
		}

		void part(String name) {
			Chan c = member(name);
			if (c == null) {
				return;
			}
			for (Client m : c.members) {
				m.send(prefix() + " PART " + c.name);
			}
			leave(c);
		}

		void leave(Chan c) {
			c.members.remove(this);
			c.ops.remove(this);
			if (c.members.isEmpty()) {
				channels.remove(c.name.toLowerCase());
			}
		}

		void names(String name) {
			if (name == null) {
				for (Chan c : channels.values()) {
					if (!c.inviteOnly || c.members.contains(this)) {
						reply("353", "= " + c.name + " :" + c.names());
					}
				}
				reply("366", "* :End of /NAMES list");
				return;
			}
			Chan c = channels.get(name.toLowerCase());
			if (c != null && (!c.inviteOnly || c.members.contains(this))) {
				reply("353", "= " + c.name + " :" + c.names());
			}
			reply("366", name + " :End of /NAMES list");
		}

		void topic(List<String> p) {
			Chan c = member(p.get(0));
			if (c == null) {
				return;
			}
			if (p.size() < 2) {
				if (c.topic.isEmpty()) {
					reply("331", c.name + " :No topic is set");
				} else {
					reply("332", c.name + " :" + c.topic);
				}
				return;
			}
			// Setting a topic always needs channel operator here, because this stub has no +t
			// mode. On a standard IRC server, any member may set the topic of a channel that is
			// not +t.
			if (!op(c)) {
				return;
			}
			c.topic = p.get(1);
			for (Client m : c.members) {
				m.send(prefix() + " TOPIC " + c.name + " :" + c.topic);
			}
		}

		void mode(List<String> p) {
			String target = p.get(0);
			// Any nick target gets 221 "+", whichever nick it is and whatever modes follow, and
			// nothing is changed. A standard IRC server answers 502 for another user's modes and
			// applies changes to one's own.
			if (!(target.startsWith("#") || target.startsWith("&"))) {
				reply("221", "+");
				return;
			}
			Chan c = member(target);
			if (c == null) {
				return;
			}
			if (p.size() < 2) {
				reply("324", c.name + " +" + (c.inviteOnly ? "i" : ""));
				return;
			}
			if (!op(c)) {
				return;
			}
			String modes = p.get(1);
			boolean set = true;
			int arg = 2;
			StringBuilder done = new StringBuilder();
			List<String> doneArgs = new ArrayList<>();
			// Only the i and o channel modes exist in this stub, and every other letter gets 472.
			// Standard IRC servers also know modes such as t, k, l, n and b.
			for (char m : modes.toCharArray()) {
				if (m == '+' || m == '-') {
					set = m == '+';
					continue;
				}
				if (m == 'i') {
					c.inviteOnly = set;
				} else if (m == 'o') {
					if (arg >= p.size()) {
						reply("461", "MODE :Not enough parameters");
						continue;
					}
					String who = p.get(arg++);
					Client w = clients.get(who.toLowerCase());
					if (w == null || !c.members.contains(w)) {
						reply("441", who + " " + c.name + " :They aren't on that channel");
						continue;
					}
					if (set) {
						c.ops.add(w);
					} else {
						c.ops.remove(w);
					}
					doneArgs.add(w.nick);
				} else {
					reply("472", m + " :is unknown mode char to me");
					continue;
				}
				done.append(set ? '+' : '-').append(m);
			}
			if (done.length() == 0) {
				return;
			}
			String line = prefix() + " MODE " + c.name + " " + done + (doneArgs.isEmpty() ? "" : " " + String.join(" ", doneArgs));
			for (Client m : c.members) {
				m.send(line);
			}
		}

		void invite(List<String> p) {
			if (p.size() < 2) {
				reply("461", "INVITE :Not enough parameters");
				return;
			}
			Client w = clients.get(p.get(0).toLowerCase());
			if (w == null) {
				reply("401", p.get(0) + " :No such nick");
				return;
			}
			Chan c = member(p.get(1));
			if (c == null || (c.inviteOnly && !op(c))) {
				return;
			}
			c.invited.add(w.nick.toLowerCase());
			reply("341", w.nick + " " + c.name);
			w.send(prefix() + " INVITE " + w.nick + " :" + c.name);
		}

		void kick(List<String> p) {
			if (p.size() < 2) {
				reply("461", "KICK :Not enough parameters");
				return;
			}
			Chan c = member(p.get(0));
			if (c == null || !op(c)) {
				return;
			}
			Client w = clients.get(p.get(1).toLowerCase());
			if (w == null || !c.members.contains(w)) {
				reply("441", p.get(1) + " " + c.name + " :They aren't on that channel");
				return;
			}
			String reason = p.size() > 2 ? p.get(2) : nick;
			for (Client m : c.members) {
				m.send(prefix() + " KICK " + c.name + " " + w.nick + " :" + reason);
			}
			w.leave(c);
		}

		void message(String cmd, List<String> p) {
			if (p.size() < 2) {
				reply("412", ":No text to send");
				return;
			}
			String target = p.get(0);
			String line = prefix() + " " + cmd + " " + target + " :" + p.get(1);
			if (target.startsWith("#") || target.startsWith("&")) {
				Chan c = channels.get(target.toLowerCase());
				if (c == null || !c.members.contains(this)) {
					reply("404", target + " :Cannot send to channel");
					return;
				}
				for (Client m : c.members) {
					if (m != this) {
						m.send(line);
					}
				}
				return;
			}
			Client w = clients.get(target.toLowerCase());
			if (w == null) {
				reply("401", target + " :No such nick");
				return;
			}
			w.send(line);
			if (w.away != null && cmd.equals("PRIVMSG")) {
				reply("301", w.nick + " :" + w.away);
			}
		}

		void object(String cmd, List<String> p) {
			Chan c = member(p.get(0));
			if (c == null) {
				return;
			}
			String id = p.size() > 1 ? p.get(1) : null;
			if (id == null && !cmd.equals("DELOBJS") && !cmd.equals("LISTOBJS")) {
				reply("461", cmd + " :Not enough parameters");
				return;
			}
			switch (cmd) {
			case "ADDOBJ":
				c.objects.put(id, new Obj());
				break;
			case "SETATTR": {
				if (p.size() < 3) {
					reply("461", cmd + " :Not enough parameters");
					return;
				}
				Obj o = c.objects.get(id);
				if (o == null) {
					reply("401", id + " :No such object");
					return;
				}
				o.attributes.put(p.get(2), p.size() > 3 ? p.get(3) : "");
				break;
			}
			case "ACTIVATEOBJ": {
				Obj o = c.objects.get(id);
				if (o == null) {
					reply("401", id + " :No such object");
					return;
				}
				o.activated = true;
				break;
			}
			case "DELOBJ":
				c.objects.remove(id);
				break;
			case "DELOBJS":
				c.objects.clear();
				break;
			default:
				// LISTOBJS: the stored objects go back to the asker only, an id prefix filters them
				String filter = id == null || id.equals("null") ? "" : id;
				for (Map.Entry<String, Obj> e : c.objects.entrySet()) {
					if (!e.getKey().startsWith(filter)) {
						continue;
					}
					send(":" + NAME + " ADDOBJ " + c.name + " " + e.getKey());
					for (Map.Entry<String, String> a : e.getValue().attributes.entrySet()) {
						send(":" + NAME + " SETATTR " + c.name + " " + e.getKey() + " " + a.getKey() + " :" + a.getValue());
					}
					if (e.getValue().activated) {
						send(":" + NAME + " ACTIVATEOBJ " + c.name + " " + e.getKey());
					}
				}
				return;
			}
			StringBuilder line = new StringBuilder(prefix() + " " + cmd + " " + c.name);
			for (int i = 1; i < p.size(); i++) {
				line.append(' ').append(i == p.size() - 1 && i == 3 ? ":" : "").append(p.get(i));
			}
			for (Client m : c.members) {
				if (m != this) {
					m.send(line.toString());
				}
			}
		}

		void quit(String reason) {
			synchronized (IrcServer.this) {
				if (loggedIn) {
					for (Client m : peers()) {
						m.send(prefix() + " QUIT :" + reason);
					}
					for (Chan c : new ArrayList<>(channels.values())) {
						if (c.members.contains(this)) {
							leave(c);
						}
					}
					clients.remove(nick.toLowerCase());
					loggedIn = false;
				}
			}
			try {
				s.close();
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** Splits an IRC line into command and parameters; a ":" parameter runs to the line's end. */
	static List<String> parse(String line) {
		List<String> p = new ArrayList<>();
		if (line.startsWith(":")) {
			int sp = line.indexOf(' ');
			if (sp < 0) {
				return p;
			}
			line = line.substring(sp + 1);
		}
		while (!line.isEmpty()) {
			if (line.startsWith(":")) {
				p.add(line.substring(1));
				break;
			}
			int sp = line.indexOf(' ');
			if (sp < 0) {
				p.add(line);
				break;
			}
			if (sp > 0) {
				p.add(line.substring(0, sp));
			}
			line = line.substring(sp + 1);
		}
		return p;
	}
}
