/*
 * Stand-in for the fne online game server that gub.plugins.game.fne.server.FNEServer talks to:
 * the two scripts under its base URL (gub.ini fne_server, for example
 * fne_server=http://127.0.0.1:8090/SFB/FE):
 *   <base>/nph-remote-client2.cgi  one XML request per POST (form field "request", envelope
 *                                  <feonlinereq VER='2.0' [PLAYER='..']>...</feonlinereq>),
 *                                  answered with <feonlineresp>...</feonlineresp>
 *   <base>/nph-log-push.cgi        a LOG request; the reply stays open and pushes one line per
 *                                  game log entry (<MLOG .../>) or chat entry (<CHATLOG .../>)
 *                                  after a <FEONLINE> line, first those after MLAST / CLAST, then
 *                                  each new one as it happens.
 * It holds the games of GAME_FILE in memory and changes them from the requests it is sent:
 * login, dumpgames, dumpships, dumpfleets, move, stratmove, CRIPPLESHIPS, REPAIRSHIPS,
 * DESTROYSHIPS, CHAT, CAPTUREHEX, NEXTPHASE, PREVPHASE, CREATEFLEET, RENAMEFLEET. Each change is
 * logged as the entries the client's log reader knows (MOVE, STRATMOVE, CRIPPLE, REPAIR,
 * DESTROY, OWNER, ADD, RENAME, CHATLOG). Hexes are 100*x+y.
 * Login takes a user named in ACCOUNTS_FILE ("user:password" lines) and a game id (the client
 * sends no password); other requests need the PLAYER string login gave.
 *
 * GAME_FILE lines (comma separated, # comments):
 *   game,ID,NAME,SIDE1,SIDE2,DESCRIPTION,TURN,PHASE
 *   fleet,GAME,FLEETNUM,NAME,OWNER,HEX
 *   ship,GAME,SHIPNUM,FLEETNUM,TYPE,OWNER,FIGHTERS   (TYPE is race letter, "-", designator: F-CA)
 *
 * Run: java stubs/servers/FneServer.java [PORT [GAME_FILE [ACCOUNTS_FILE]]]
 * (defaults 8090, stubs/servers/FneServer-games.txt, stubs/servers/accounts.txt; port 0 is any free
 * port, printed at start).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FneServer {
	static class Fleet {
		int num, hex;
		String name, owner, comment = "", system = "";
	}

	static class Ship {
		int num, fleet, fighters, mp;
		String type, owner, status = " ", comment = "";
	}

	static class Entry {
		int num;
		String user, text, time;
		boolean chat;
	}

	static class Game {
		int id, turn, phase;
		String name, side1, side2, description;
		Map<Integer, Fleet> fleets = new LinkedHashMap<Integer, Fleet>();
		Map<Integer, Ship> ships = new LinkedHashMap<Integer, Ship>();
		Map<Integer, String> owners = new HashMap<Integer, String>();
		List<Entry> log = new ArrayList<Entry>();
		List<Entry> chat = new ArrayList<Entry>();
	}

	final Map<Integer, Game> games = new LinkedHashMap<Integer, Game>();
	final Map<String, String> accounts = new HashMap<String, String>();
	/** PLAYER string -> user and game it was given for. */
	final Map<String, String[]> sessions = new HashMap<String, String[]>();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		FneServer s = new FneServer();
		s.load(args.length > 1 ? args[1] : "stubs/servers/FneServer-games.txt", args.length > 2 ? args[2] : "stubs/servers/accounts.txt");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", s::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("FneServer listening on port " + server.getAddress().getPort());
	}

	void load(String gameFile, String accountFile) throws IOException {
		for (String l : Files.readAllLines(Paths.get(accountFile), StandardCharsets.UTF_8)) {
			int c = l.indexOf(':');
			if (!l.startsWith("#") && c > 0)
				accounts.put(l.substring(0, c).trim(), l.substring(c + 1).trim());
		}
		for (String l : Files.readAllLines(Paths.get(gameFile), StandardCharsets.UTF_8)) {
			String[] f = l.split(",", -1);
			if (l.startsWith("#") || f.length < 2)
				continue;
			if (f[0].equals("game")) {
				Game g = new Game();
				g.id = Integer.parseInt(f[1]);
				g.name = f[2];
				g.side1 = f[3];
				g.side2 = f[4];
				g.description = f[5];
				g.turn = Integer.parseInt(f[6]);
				g.phase = Integer.parseInt(f[7]);
				games.put(g.id, g);
			} else if (f[0].equals("fleet")) {
				Fleet fl = new Fleet();
				fl.num = Integer.parseInt(f[2]);
				fl.name = f[3];
				fl.owner = f[4];
				fl.hex = Integer.parseInt(f[5]);
				games.get(Integer.parseInt(f[1])).fleets.put(fl.num, fl);
			} else if (f[0].equals("ship")) {
				Ship sh = new Ship();
				sh.num = Integer.parseInt(f[2]);
				sh.fleet = Integer.parseInt(f[3]);
				sh.type = f[4];
				sh.owner = f[5];
				sh.fighters = Integer.parseInt(f[6]);
				games.get(Integer.parseInt(f[1])).ships.put(sh.num, sh);
			}
		}
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String xml = null;
			for (String part : body.split("&")) {
				if (part.startsWith("request="))
					xml = URLDecoder.decode(part.substring(8), "UTF-8");
			}
			String path = ex.getRequestURI().getPath();
			if (xml == null) {
				reply(ex, 400, "<feonlineresp><ERROR>no request</ERROR></feonlineresp>\n");
				return;
			}
			Element req = parse(xml);
			if (path.endsWith("/nph-log-push.cgi")) {
				pushLog(ex, req);
			} else if (path.endsWith("/nph-remote-client2.cgi")) {
				reply(ex, 200, "<feonlineresp>\n" + answer(req) + "</feonlineresp>\n");
			} else {
				reply(ex, 404, "<feonlineresp><ERROR>no such script</ERROR></feonlineresp>\n");
			}
		} catch (Exception e) {
			reply(ex, 400, "<feonlineresp><ERROR>" + esc(String.valueOf(e.getMessage())) + "</ERROR></feonlineresp>\n");
		}
	}

	static Element parse(String xml) throws Exception {
		Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		return d.getDocumentElement();
	}

	static void reply(HttpExchange ex, int code, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(code, b.length);
		OutputStream o = ex.getResponseBody();
		o.write(b);
		o.close();
	}

	/** Answers one request of the envelope; the text goes inside feonlineresp. */
	String answer(Element envelope) {
		Element cmd = null;
		for (Node n = envelope.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) {
				cmd = (Element) n;
				break;
			}
		if (cmd == null)
			return "<ERROR>empty request</ERROR>\n";
		String name = cmd.getTagName();
		synchronized (this) {
			if (name.equals("login"))
				return login(cmd.getAttribute("USERNAME"), cmd.getAttribute("GAME"));
			if (name.equals("dumpgames")) {
				StringBuilder b = new StringBuilder();
				for (Game g : games.values())
					b.append("<GAME id='" + g.id + "' name='" + esc(g.name) + "' side1='" + esc(g.side1) + "' side2='" + esc(g.side2)
							+ "' description='" + esc(g.description) + "' turn='" + g.turn + "' phase='" + g.phase + "'/>\n");
				return b.toString();
			}
			String[] session = sessions.get(envelope.getAttribute("PLAYER"));
			if (session == null)
				return "<ERROR>not logged in</ERROR>\n";
			String user = session[0];
			Game g = games.get(Integer.valueOf(session[1]));
			switch (name) {
			case "dumpships": {
				StringBuilder b = new StringBuilder();
				for (Ship s : g.ships.values())
					b.append("<SHIP SHIPNUM='" + s.num + "' FLEET='" + s.fleet + "' TYPE='" + esc(s.type) + "' STATUS='" + s.status + "' OWNER='"
							+ esc(s.owner) + "' COMMENT='" + esc(s.comment) + "' MP='" + s.mp + "' FIGHTERS='" + s.fighters + "'/>\n");
				b.append("<LASTLOG ENTRY='" + g.log.size() + "'/>\n<LASTCHATLOG ENTRY='" + g.chat.size() + "'/>\n");
				return b.toString();
			}
			case "dumpfleets": {
				StringBuilder b = new StringBuilder();
				for (Fleet f : g.fleets.values())
					b.append("<FLEET FLEETNUM='" + f.num + "' NAME='" + esc(f.name) + "' OWNER='" + esc(f.owner) + "' COMMENT='" + esc(f.comment)
							+ "' HEX='" + f.hex + "'/>\n");
				return b.toString();
			}
			case "move": {
				Fleet f = fleet(g, cmd.getAttribute("ID"));
				int dir = "ABCDEF".indexOf(cmd.getAttribute("DIR"));
				if (dir < 0 || cmd.getAttribute("DIR").length() != 1)
					return "<ERROR>bad direction</ERROR>\n";
				f.hex = neighbour(f.hex, dir);
				log(g, user, "MOVE " + f.num + " " + cmd.getAttribute("DIR"));
				return "<SUCCESS>" + f.hex + "</SUCCESS>\n";
			}
			case "stratmove": {
				Fleet f = fleet(g, cmd.getAttribute("ID"));
				f.hex = Integer.parseInt(cmd.getAttribute("HEX"));
				log(g, user, "STRATMOVE " + f.num + " " + f.hex);
				return "<SUCCESS>" + f.hex + "</SUCCESS>\n";
			}
			case "CRIPPLESHIPS":
			case "REPAIRSHIPS":
			case "DESTROYSHIPS": {
				String status = name.equals("CRIPPLESHIPS") ? "C" : name.equals("REPAIRSHIPS") ? " " : "D";
				String word = name.substring(0, name.length() - "SHIPS".length());
				NodeList ids = cmd.getElementsByTagName("SHIP");
				for (int i = 0; i < ids.getLength(); i++) {
					Ship s = g.ships.get(Integer.valueOf(((Element) ids.item(i)).getAttribute("ID")));
					if (s == null)
						return "<ERROR>no ship " + esc(((Element) ids.item(i)).getAttribute("ID")) + "</ERROR>\n";
					s.status = status;
					log(g, user, word + " " + s.num);
				}
				return "<SUCCESS>" + ids.getLength() + "</SUCCESS>\n";
			}
			case "CHAT": {
				Entry e = entry(g.chat, user, cmd.getTextContent().trim());
				e.chat = true;
				notifyAll();
				return "<SUCCESS>" + e.num + "</SUCCESS>\n";
			}
			case "CAPTUREHEX": {
				int hex = Integer.parseInt(cmd.getAttribute("HEX"));
				g.owners.put(hex, cmd.getAttribute("OWNER"));
				log(g, user, "OWNER " + hex + " " + cmd.getAttribute("OWNER"));
				return "<SUCCESS>" + hex + "</SUCCESS>\n";
			}
			case "NEXTPHASE":
			case "PREVPHASE":
				g.phase += name.equals("NEXTPHASE") ? 1 : -1;
				if (g.phase < 0) {
					g.turn--;
					g.phase = 0;
				}
				log(g, user, name + " " + g.turn + " " + g.phase);
				return "<SUCCESS>" + g.phase + "</SUCCESS>\n";
			case "CREATEFLEET": {
				Fleet f = new Fleet();
				f.num = 1;
				for (Integer n : g.fleets.keySet())
					f.num = Math.max(f.num, n + 1);
				f.owner = cmd.getAttribute("OWNER");
				f.name = cmd.getAttribute("NAME");
				f.system = cmd.getAttribute("SYSTEM");
				f.hex = Integer.parseInt(cmd.getAttribute("HEX"));
				g.fleets.put(f.num, f);
				log(g, user, "ADD " + f.num + " " + f.hex);
				return "<SUCCESS>" + f.num + "</SUCCESS>\n";
			}
			case "RENAMEFLEET": {
				Fleet f = fleet(g, cmd.getAttribute("ID"));
				f.name = cmd.getAttribute("name");
				log(g, user, "RENAME " + f.num + " " + f.name);
				return "<SUCCESS>" + f.num + "</SUCCESS>\n";
			}
			default:
				return "<ERROR>unknown request " + esc(name) + "</ERROR>\n";
			}
		}
	}

	String login(String user, String gameId) {
		Game g;
		try {
			g = games.get(Integer.valueOf(gameId));
		} catch (NumberFormatException e) {
			g = null;
		}
		if (!accounts.containsKey(user) || g == null)
			return "<ERROR>Login failed for " + esc(user) + "</ERROR>\n";
		String player = user + "@" + g.id + "@" + Long.toHexString(System.nanoTime());
		sessions.put(player, new String[] { user, String.valueOf(g.id) });
		return "<Player>" + esc(player) + "</Player>\n";
	}

	static Fleet fleet(Game g, String id) {
		Fleet f = g.fleets.get(Integer.valueOf(id));
		if (f == null)
			throw new IllegalArgumentException("no fleet " + id);
		return f;
	}

	/** The hex next to 100*x+y in direction 0 (A, up) to 5 (F), columns offset as the board's. */
	static int neighbour(int hex, int dir) {
		int x = hex / 100, y = hex % 100;
		boolean odd = x % 2 == 1;
		switch (dir) {
		case 0: y--; break;
		case 1: if (odd) y--; x++; break;
		case 2: if (!odd) y++; x++; break;
		case 3: y++; break;
		case 4: if (!odd) y++; x--; break;
		case 5: if (odd) y--; x--; break;
		}
		return 100 * x + y;
	}

	void log(Game g, String user, String text) {
		entry(g.log, user, text);
		notifyAll();
	}

	static Entry entry(List<Entry> list, String user, String text) {
		Entry e = new Entry();
		e.num = list.size() + 1;
		e.user = user;
		e.text = text;
		SimpleDateFormat f = new SimpleDateFormat("d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		e.time = f.format(new Date());
		list.add(e);
		return e;
	}

	static String line(Entry e) {
		return "<" + (e.chat ? "CHATLOG" : "MLOG") + " ENTRY='" + e.num + "' USERNAME='" + esc(e.user) + "' TIMESTAMP='" + e.time + "' "
				+ (e.chat ? "COMMENT" : "LOG") + "='" + esc(e.text) + "'/>\n";
	}

	/** Streams the log of the caller's game from MLAST / CLAST on, until the client goes away. */
	void pushLog(HttpExchange ex, Element envelope) throws IOException {
		String[] session;
		Element req = (Element) envelope.getElementsByTagName("LOG").item(0);
		synchronized (this) {
			session = sessions.get(envelope.getAttribute("PLAYER"));
		}
		if (session == null || req == null) {
			reply(ex, 403, "<feonlineresp><ERROR>not logged in</ERROR></feonlineresp>\n");
			return;
		}
		Game g = games.get(Integer.valueOf(session[1]));
		int mlast = Integer.parseInt(req.getAttribute("MLAST")), clast = Integer.parseInt(req.getAttribute("CLAST"));
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, 0);
		OutputStream o = ex.getResponseBody();
		try {
			o.write("<FEONLINE VER='2.0'>\n".getBytes(StandardCharsets.UTF_8));
			o.flush();
			while (true) {
				StringBuilder b = new StringBuilder();
				synchronized (this) {
					while (g.log.size() <= mlast && g.chat.size() <= clast)
						wait(30000);
					for (; mlast < g.log.size(); mlast++)
						b.append(line(g.log.get(mlast)));
					for (; clast < g.chat.size(); clast++)
						b.append(line(g.chat.get(clast)));
				}
				o.write(b.toString().getBytes(StandardCharsets.UTF_8));
				o.flush();
			}
		} catch (IOException | InterruptedException e) {
			// the client closed the stream
		} finally {
			try {
				o.close();
			} catch (IOException ignore) {
			}
		}
	}

	static String esc(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}
}
