/*
 * Stand-in for the game's web services: the cgi-bin scripts the client calls on its fixed hosts
 * www.gameserver.example (registration, scores, feedback, game repair, client update, plugin
 * libraries, saved online games), www.games.example (play by e-mail registration) and
 * registration.example (plugin registration). It serves https with a self-signed certificate it
 * makes at its first start with the JDK's keytool, and stores what it is sent under DATA_DIR:
 *   server.p12 / truststore.p12 (password changeit)  its key, and the trust store for the client
 *   versions/versions.txt ("path,version,notes" lines) and versions/<path>   client update files
 *   library/<pluginId>/<file> and library/<pluginId>/index.txt   plugin library files (list and
 *                                   downloads open to all, uploads for known users)
 *   games/<user>/<pluginId>/<name>.game                                    saved online games
 *   feedback/<time>-<user>.zip/.txt                                       bug reports
 *   scores.txt ("user=score" lines)                                       netkill ranking
 * Registration is a licence check: a known user:password pair gets "2" (demo account), anything
 * else "0"; it never answers "1".
 *
 * Run: java stubs/servers/WebServices.java [HTTPS_PORT [PROXY_PORT [DATA_DIR [ACCOUNTS_FILE]]]]
 * (defaults 443, 8444, ./webdata, stubs/servers/accounts.txt; port 0 is any free port).
 * PROXY_PORT is an http proxy that only tunnels (CONNECT) to HTTPS_PORT, for runs that reach the
 * hosts through -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PROXY_PORT instead of
 * -Djdk.net.hosts.file; "off" turns it off. See README.md.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebServices {
	static final String PASSWORD = "changeit";
	static final String HOSTS = "dns:www.gameserver.example,dns:www.games.example,dns:registration.example,dns:localhost,ip:127.0.0.1";
	static final int MAX_GAMES = 10;

	final Path data;
	final Path accountsFile;
	final HttpsServer https;
	ServerSocket proxy;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
		int proxyPort = args.length > 1 ? (args[1].equals("off") ? -1 : Integer.parseInt(args[1])) : 8444;
		Path data = Paths.get(args.length > 2 ? args[2] : "webdata");
		Path accounts = Paths.get(args.length > 3 ? args[3] : "stubs/servers/accounts.txt");
		WebServices ws = new WebServices(port, proxyPort, data, accounts);
		System.out.println("WebServices https on port " + ws.https.getAddress().getPort()
				+ (ws.proxy != null ? ", proxy on port " + ws.proxy.getLocalPort() : "")
				+ ", trust store " + data.resolve("truststore.p12").toAbsolutePath());
	}

	WebServices(int port, int proxyPort, Path data, Path accountsFile) throws Exception {
		this.data = data;
		this.accountsFile = accountsFile;
		Files.createDirectories(data);
		makeCertificate();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(data.resolve("server.p12").toFile())) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/cgi-bin/", this::handle);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
		if (proxyPort >= 0) {
			startProxy(proxyPort);
		}
	}

	/** Makes the server key and the client trust store with keytool when they are not there yet. */
	void makeCertificate() throws Exception {
		if (Files.exists(data.resolve("server.p12")) && Files.exists(data.resolve("truststore.p12"))) {
			return;
		}
		Files.deleteIfExists(data.resolve("server.p12"));
		Files.deleteIfExists(data.resolve("truststore.p12"));
		String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		keytool(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=www.gameserver.example", "-ext", "SAN=" + HOSTS, "-keystore", "server.p12",
				"-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
		keytool(keytool, "-exportcert", "-rfc", "-alias", "standin", "-keystore", "server.p12", "-storepass", PASSWORD,
				"-file", "server.crt");
		keytool(keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", "server.crt", "-keystore",
				"truststore.p12", "-storetype", "PKCS12", "-storepass", PASSWORD);
	}

	void keytool(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).directory(data.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed: " + out);
		}
	}

	/** An http proxy that answers CONNECT only, tunnelling every one to the https port. */
	void startProxy(int proxyPort) throws IOException {
		proxy = new ServerSocket(proxyPort, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			while (!proxy.isClosed()) {
				try {
					Socket s = proxy.accept();
					Thread c = new Thread(() -> tunnel(s), "proxy-tunnel");
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "proxy");
		t.setDaemon(true);
		t.start();
	}

	void tunnel(Socket client) {
		try (client; Socket server = new Socket("127.0.0.1", https.getAddress().getPort())) {
			InputStream in = client.getInputStream();
			String request = readHead(in);
			OutputStream out = client.getOutputStream();
			if (!request.startsWith("CONNECT ")) {
				out.write("HTTP/1.1 405 Only CONNECT\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			Thread up = new Thread(() -> pipe(in, server));
			up.setDaemon(true);
			up.start();
			pipe(server.getInputStream(), client);
		} catch (IOException e) {
			// tunnel closed
		}
	}

	static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			b.write(c);
			String s = b.toString(StandardCharsets.ISO_8859_1);
			if (s.endsWith("\r\n\r\n")) {
				return s;
			}
		}
		return b.toString(StandardCharsets.ISO_8859_1);
	}

	static void pipe(InputStream in, Socket to) {
		try {
			in.transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// one side closed
		}
	}

	// ------------------------------------------------------------------
	// Requests
	// ------------------------------------------------------------------

	static class Reply extends Exception {
		final int code;

		Reply(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	void handle(HttpExchange ex) throws IOException {
		byte[] body;
		int code = 200;
		try {
			Map<String, Object> f = form(ex);
			String script = ex.getRequestURI().getPath().substring("/cgi-bin/".length());
			body = answer(script, f);
		} catch (Reply r) {
			code = r.code;
			body = r.getMessage().getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = 500;
			body = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	synchronized byte[] answer(String script, Map<String, Object> f) throws IOException, Reply {
		String user = text(f, "user");
		switch (script) {
		case "registered_user.cgi":
			// a known pair is a demo account; the stand-in never answers "registered"
			return bytes(knownUser(user, text(f, "pass")) ? "2" : "0");
		case "netkill_score.cgi":
			return bytes(readMap(data.resolve("scores.txt"), "=").getOrDefault(user, ""));
		case "feedback.cgi": {
			byte[] zip = file(f, "file");
			String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + "-" + safe(user);
			Path dir = Files.createDirectories(data.resolve("feedback"));
			Files.write(dir.resolve(stamp + ".zip"), zip);
			Files.writeString(dir.resolve(stamp + ".txt"), "user: " + user + "\ntype: " + text(f, "type") + "\nsummary: "
					+ text(f, "summary") + "\n\n" + text(f, "desc") + "\n");
			return bytes("1");
		}
		case "fix_game.cgi":
			return bytes(repair(new String(file(f, "file"), StandardCharsets.UTF_8)));
		case "versioninfo.cgi": {
			StringBuilder b = new StringBuilder();
			for (String[] v : versions()) {
				Path p = inside(data.resolve("versions"), v[0]);
				if (Files.exists(p)) {
					byte[] content = Files.readAllBytes(p);
					b.append(v[0]).append(',').append(v[1]).append(',').append(v[2]).append(',').append(content.length)
							.append(',').append(crc(content)).append('\n');
				}
			}
			return bytes(b.toString());
		}
		case "latestversion.cgi": {
			for (String[] v : versions()) {
				if (v[0].equals(text(f, "file"))) {
					return Files.readAllBytes(inside(data.resolve("versions"), v[0]));
				}
			}
			throw new Reply(404, "No such file");
		}
		default:
		}
		String pluginId = safe(text(f, "pluginId"));
		Path lib = data.resolve("library").resolve(pluginId);
		// the library's list and files are open to all
		switch (script) {
		case "getlist.cgi": {
			StringBuilder b = new StringBuilder("path,checksum,Description,Kind Of File,Uploaded By\n");
			for (Map.Entry<String, String> e : readMap(lib.resolve("index.txt"), "\t").entrySet()) {
				Path p = inside(lib, e.getKey());
				if (Files.exists(p)) {
					String[] info = (e.getValue() + "\t\t").split("\t", -1);
					b.append(e.getKey()).append(',').append(crc(Files.readAllBytes(p))).append(',').append(info[0])
							.append(',').append(info[1]).append(',').append(info[2]).append('\n');
				}
			}
			return zip(f, bytes(b.toString()));
		}
		case "download.cgi": {
			Path p = inside(lib, text(f, "file"));
			if (!Files.exists(p)) {
				throw new Reply(404, "No such file");
			}
			return zip(f, Files.readAllBytes(p));
		}
		case "access.cgi":
			return bytes(Files.exists(inside(lib, text(f, "file"))) ? "1" : "0");
		default:
		}
		// the rest is for known users only
		if (!knownUser(user, text(f, "pass"))) {
			throw new Reply(403, "Unknown user or password");
		}
		Path games = data.resolve("games").resolve(safe(user)).resolve(pluginId);
		switch (script) {
		case "upload.cgi": {
			String name = (String) f.get("file.name");
			byte[] content = file(f, "file");
			if (name == null || name.isEmpty()) {
				throw new Reply(400, "No file");
			}
			name = Paths.get(name).getFileName().toString();
			Files.createDirectories(lib);
			Files.write(inside(lib, name), content);
			Map<String, String> index = readMap(lib.resolve("index.txt"), "\t");
			String kind = name.endsWith(".map") || name.endsWith(".mpo") ? "Map Overlay" : "File";
			index.put(name, clean(text(f, "desc")) + "\t" + kind + "\t" + clean(user));
			writeMap(lib.resolve("index.txt"), index, "\t");
			return bytes("1");
		}
		case "list_games.cgi": {
			StringBuilder b = new StringBuilder();
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (Path p : savedGames(games)) {
				String n = p.getFileName().toString();
				b.append(n, 0, n.length() - 5).append(',').append(fmt.format(new Date(Files.getLastModifiedTime(p).toMillis())))
						.append('\n');
			}
			return bytes(b.toString());
		}
		case "max_games.cgi":
			return bytes(String.valueOf(MAX_GAMES));
		case "check_game.cgi": {
			Path p = inside(games, text(f, "game") + ".game");
			return bytes(Files.exists(p) || savedGames(games).size() < MAX_GAMES ? "1" : "0");
		}
		case "save_game.cgi": {
			Path p = inside(games, text(f, "name") + ".game");
			if (!Files.exists(p) && savedGames(games).size() >= MAX_GAMES) {
				throw new Reply(403, "Too many saved games");
			}
			Files.createDirectories(games);
			Files.writeString(p, text(f, "game"));
			return bytes("1");
		}
		case "get_game.cgi": {
			Path p = inside(games, text(f, "game") + ".game");
			if (!Files.exists(p)) {
				throw new Reply(404, "No such game");
			}
			return Files.readAllBytes(p);
		}
		case "delete_game.cgi":
			return bytes(Files.deleteIfExists(inside(games, text(f, "game") + ".game")) ? "1" : "0");
		default:
			throw new Reply(404, "No such script " + script);
		}
	}

	boolean knownUser(String user, String pass) throws IOException {
		String known = readMap(accountsFile, ":").get(user);
		return user != null && known != null && known.equals(pass);
	}

	List<String[]> versions() throws IOException {
		List<String[]> list = new ArrayList<>();
		Path index = data.resolve("versions").resolve("versions.txt");
		if (Files.exists(index)) {
			for (String line : Files.readAllLines(index, StandardCharsets.UTF_8)) {
				String[] v = line.trim().split(",", 3);
				if (v.length == 3 && !line.startsWith("#")) {
					list.add(v);
				}
			}
		}
		return list;
	}

	static List<Path> savedGames(Path dir) throws IOException {
		List<Path> list = new ArrayList<>();
		if (Files.isDirectory(dir)) {
			try (Stream<Path> s = Files.list(dir)) {
				s.filter(p -> p.toString().endsWith(".game")).sorted().forEach(list::add);
			}
		}
		return list;
	}

	/**
	 * Mends a game file that would not load: drops NUL and other control characters that a
	 * broken transfer leaves, makes line ends plain "\n" and cuts a last line left unfinished.
	 */
	static String repair(String text) {
		StringBuilder b = new StringBuilder();
		String t = text.replace("\r\n", "\n").replace('\r', '\n');
		for (char c : t.toCharArray()) {
			if (c == '\n' || c == '\t' || c >= ' ') {
				b.append(c);
			}
		}
		int last = b.lastIndexOf("\n");
		if (last >= 0 && last < b.length() - 1) {
			b.setLength(last + 1);
		}
		return b.toString();
	}

	/** @return the path of name under dir, refusing names that leave it */
	static Path inside(Path dir, String name) throws Reply {
		if (name == null || name.isEmpty()) {
			throw new Reply(400, "No name");
		}
		Path p = dir.resolve(name).normalize();
		if (!p.startsWith(dir.normalize()) || p.equals(dir.normalize())) {
			throw new Reply(403, "Bad name " + name);
		}
		return p;
	}

	static String safe(String s) throws Reply {
		if (s == null || s.isEmpty() || !s.matches("[A-Za-z0-9_.-]+") || s.startsWith(".")) {
			throw new Reply(400, "Bad name " + s);
		}
		return s;
	}

	static String clean(String s) {
		return s == null ? "" : s.replaceAll("[,\t\r\n]", " ");
	}

	static long crc(byte[] b) {
		CRC32 c = new CRC32();
		c.update(b);
		return c.getValue();
	}

	static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static byte[] zip(Map<String, Object> f, byte[] b) throws IOException {
		if (!"1".equals(text(f, "zip"))) {
			return b;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
			gz.write(b);
		}
		return out.toByteArray();
	}

	static Map<String, String> readMap(Path file, String sep) throws IOException {
		Map<String, String> map = new LinkedHashMap<>();
		if (Files.exists(file)) {
			for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
				int i = line.indexOf(sep);
				if (i > 0 && !line.startsWith("#")) {
					map.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
				}
			}
		}
		return map;
	}

	static void writeMap(Path file, Map<String, String> map, String sep) throws IOException {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			b.append(e.getKey()).append(sep).append(e.getValue()).append('\n');
		}
		Files.writeString(file, b.toString());
	}

	static String text(Map<String, Object> f, String name) {
		Object v = f.get(name);
		return v instanceof byte[] ? new String((byte[]) v, StandardCharsets.UTF_8) : (String) v;
	}

	static byte[] file(Map<String, Object> f, String name) throws Reply {
		Object v = f.get(name);
		if (v == null) {
			throw new Reply(400, "No " + name);
		}
		return v instanceof byte[] ? (byte[]) v : bytes((String) v);
	}

	/** The query and the body's fields; a multipart file part is kept as bytes, its name under "field.name". */
	static Map<String, Object> form(HttpExchange ex) throws IOException {
		Map<String, Object> f = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			decode(query, f);
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				if (head < 0) {
					continue;
				}
				String headers = part.substring(0, head);
				String content = part.substring(head + 4);
				if (content.endsWith("\r\n")) {
					content = content.substring(0, content.length() - 2);
				}
				java.util.regex.Matcher n = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
				if (!n.find()) {
					continue;
				}
				java.util.regex.Matcher fn = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
				byte[] value = content.getBytes(StandardCharsets.ISO_8859_1);
				if (fn.find()) {
					f.put(n.group(1), value);
					f.put(n.group(1) + ".name", fn.group(1));
				} else {
					f.put(n.group(1), new String(value, StandardCharsets.UTF_8));
				}
			}
		} else if (body.length > 0) {
			decode(new String(body, StandardCharsets.UTF_8), f);
		}
		return f;
	}

	static void decode(String form, Map<String, Object> f) {
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			f.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}
}
