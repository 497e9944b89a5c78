// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.eirc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An IRC client over one socket. Lines typed into processText or a buffer
 * that start with "/" are commands (join, part, names, list, topic, mode,
 * invite, kick, away, msg, quit, the game server's login and object
 * commands); a reader thread turns what the server sends into calls on the
 * IRCListeners and on the listeners of the channel and private buffers.
 */
public class IRCEngine {
	/** Styles of status messages. */
	public static final int STYLE_NORMAL = 0;
	public static final int STYLE_ERROR = 1;
	public static final int STYLE_INFO = 2;
	public static final int STYLE_NOTICE = 5;
	public static final int STYLE_PERSONAL_NOTICE = 9;

	private List listeners = new ArrayList();
	private Map channels = new LinkedHashMap();
	private Map privates = new LinkedHashMap();
	/** Channels of a names reply not yet ended by 366. */
	private Map pendingNames = new LinkedHashMap();
	private Socket socket;
	private PrintWriter out;
	private String nick;
	private volatile boolean closing;

	public IRCEngine(IRCListener listener) {
		addIRCListener(listener);
	}

	public synchronized void addIRCListener(IRCListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	private synchronized List getListeners() {
		return new ArrayList(listeners);
	}

	/** @return true for a name starting with "#" or "&" with no space, comma or bell */
	public static boolean validChannelName(String name) {
		if (name == null || name.length() < 2 || name.length() > 200) {
			return false;
		}
		if (name.charAt(0) != '#' && name.charAt(0) != '&') {
			return false;
		}
		for (int i = 1; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c == ' ' || c == ',' || c == 7 || c == '\r' || c == '\n' || c == 0) {
				return false;
			}
		}
		return true;
	}

	/** @param connection "host:port" (port 6667 when none is given) */
	public void connect(String connection) throws IOException {
		String host = connection;
		int port = 6667;
		int i = connection.lastIndexOf(':');
		if (i >= 0) {
			host = connection.substring(0, i);
			try {
				port = Integer.parseInt(connection.substring(i + 1).trim());
			} catch (NumberFormatException e) {
				throw new IOException("Bad port in " + connection);
			}
		}
		closing = false;
		socket = new Socket(host, port);
		out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
		final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		Thread reader = new Thread("IRCEngine " + connection) {
			public void run() {
				read(in);
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	/** Registers the connection under a nick; realName is the user's description. */
	public void login(String nick, String password, String realName) {
		this.nick = nick;
		if (password != null && password.length() > 0) {
			send("PASS " + password);
		}
		send("NICK " + nick);
		send("USER " + nick + " 0 * :" + (realName == null ? nick : realName));
	}

	public String getNick() {
		return nick;
	}

	public void disconnect() {
		closing = true;
		if (out != null) {
			send("QUIT :Leaving");
		}
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	/** Runs a command line outside of any buffer. */
	public void processText(String text) {
		if (text == null || text.length() == 0) {
			return;
		}
		if (text.startsWith("/")) {
			command(text, null);
		} else {
			send(text);
		}
	}

	public synchronized ChannelBuffer getChannel(String name) {
		return name == null ? null : (ChannelBuffer) channels.get(name.toLowerCase());
	}

	public synchronized PrivateBuffer getPrivate(String name) {
		return name == null ? null : (PrivateBuffer) privates.get(name.toLowerCase());
	}

	/** Leaves the channel. */
	public void closeChannel(String name) {
		ChannelBuffer buf;
		synchronized (this) {
			buf = (ChannelBuffer) channels.remove(name.toLowerCase());
		}
		if (buf != null) {
			send("PART " + buf.getName());
		}
	}

	public synchronized void closePrivate(String name) {
		privates.remove(name.toLowerCase());
	}

	/** Opens (or returns) the private chat with a nick and tells the listeners. */
	public PrivateBuffer openPrivate(String nick) {
		PrivateBuffer buf;
		synchronized (this) {
			buf = getPrivate(nick);
			if (buf != null) {
				return buf;
			}
			buf = new PrivateBuffer(this, nick);
			privates.put(nick.toLowerCase(), buf);
		}
		for (Iterator i = getListeners().iterator(); i.hasNext();) {
			((IRCListener) i.next()).openPrivate(nick, buf);
		}
		return buf;
	}

	synchronized void send(String line) {
		if (out == null) {
			return;
		}
		out.print(line + "\r\n");
		out.flush();
	}

	private static String channelName(String name) {
		if (name.startsWith("#") || name.startsWith("&")) {
			return name;
		}
		return "#" + name;
	}

	/**
	 * Runs a "/" command; target is the buffer it was typed in (null for the
	 * engine), used by commands that act on the current channel.
	 */
	void command(String text, String target) {
		String line = text.substring(1).trim();
		int sp = line.indexOf(' ');
		String cmd = (sp < 0 ? line : line.substring(0, sp)).toLowerCase();
		String rest = sp < 0 ? "" : line.substring(sp + 1).trim();
		String[] args = rest.length() == 0 ? new String[0] : rest.split(" +");

		if (cmd.equals("join")) {
			if (args.length > 0) {
				send("JOIN " + channelName(args[0]) + (args.length > 1 ? " " + args[1] : ""));
			}
		} else if (cmd.equals("part") || cmd.equals("leave")) {
			send("PART " + (args.length > 0 ? channelName(args[0]) : target));
		} else if (cmd.equals("names")) {
			send(args.length > 0 ? "NAMES " + channelName(args[0]) : "NAMES");
		} else if (cmd.equals("list")) {
			send("LIST");
		} else if (cmd.equals("topic")) {
			if (args.length > 0 && validChannelName(args[0])) {
				String topic = rest.substring(args[0].length()).trim();
				send("TOPIC " + args[0] + (topic.length() > 0 ? " :" + topic : ""));
			} else if (target != null) {
				send("TOPIC " + target + (rest.length() > 0 ? " :" + rest : ""));
			}
		} else if (cmd.equals("mode")) {
			send("MODE " + rest);
		} else if (cmd.equals("invite")) {
			if (args.length > 0) {
				send("INVITE " + args[0] + " " + (args.length > 1 ? args[1] : target));
			}
		} else if (cmd.equals("kick")) {
			if (args.length > 1) {
				send("KICK " + args[0] + " " + args[1] + (args.length > 2 ? " :" + rest.substring(rest.indexOf(args[2])) : ""));
			} else if (args.length == 1 && target != null) {
				send("KICK " + target + " " + args[0]);
			}
		} else if (cmd.equals("away")) {
			send(rest.length() > 0 ? "AWAY :" + rest : "AWAY");
		} else if (cmd.equals("msg") || cmd.equals("query")) {
			if (args.length > 1) {
				String msg = rest.substring(args[0].length()).trim();
				send("PRIVMSG " + args[0] + " :" + msg);
			} else if (args.length == 1) {
				openPrivate(args[0]);
			}
		} else if (cmd.equals("me")) {
			if (target != null) {
				send("PRIVMSG " + target + " :\u0001ACTION " + rest + "\u0001");
			}
		} else if (cmd.equals("nick")) {
			if (args.length > 0) {
				send("NICK " + args[0]);
			}
		} else if (cmd.equals("quit")) {
			closing = true;
			send("QUIT :" + (rest.length() > 0 ? rest : "Leaving"));
		} else if (cmd.equals("login")) {
			send("LOGIN " + rest);
		} else if (cmd.equals("addobj") || cmd.equals("activateobj") || cmd.equals("delobj") || cmd.equals("delobjs")
				|| cmd.equals("setattr") || cmd.equals("listobjs")) {
			if (target != null) {
				send(cmd.toUpperCase() + " " + target + (rest.length() > 0 ? " " + rest : ""));
			}
		} else {
			send(cmd.toUpperCase() + (rest.length() > 0 ? " " + rest : ""));
		}
	}

	private void read(BufferedReader in) {
		try {
			String line;
			while ((line = in.readLine()) != null) {
				try {
					handle(line);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			// connection closed
		}
		boolean forced = !closing;
		synchronized (this) {
			channels.clear();
			privates.clear();
			out = null;
		}
		for (Iterator i = getListeners().iterator(); i.hasNext();) {
			((IRCListener) i.next()).logout(forced);
		}
	}

	/** Splits a line into prefix nick, command and parameters (the last may hold spaces). */
	void handle(String line) {
		String prefix = null;
		if (line.startsWith(":")) {
			int sp = line.indexOf(' ');
			if (sp < 0) {
				return;
			}
			prefix = line.substring(1, sp);
			line = line.substring(sp + 1);
		}
		List params = new ArrayList();
		while (line.length() > 0) {
			if (line.startsWith(":")) {
				params.add(line.substring(1));
				break;
			}
			int sp = line.indexOf(' ');
			if (sp < 0) {
				params.add(line);
				break;
			}
			if (sp > 0) {
				params.add(line.substring(0, sp));
			}
			line = line.substring(sp + 1);
		}
		if (params.isEmpty()) {
			return;
		}
		String cmd = ((String) params.remove(0)).toUpperCase();
		String from = prefix;
		if (from != null && from.indexOf('!') >= 0) {
			from = from.substring(0, from.indexOf('!'));
		}
		String[] p = (String[]) params.toArray(new String[params.size()]);
		dispatch(from, cmd, p);
	}

	private void dispatch(String from, String cmd, String[] p) {
		if (cmd.equals("PING")) {
			send("PONG :" + (p.length > 0 ? p[0] : ""));
		} else if (cmd.length() == 3 && Character.isDigit(cmd.charAt(0))) {
			numeric(from, cmd, p);
		} else if (cmd.equals("JOIN")) {
			String chan = p[0];
			if (from.equalsIgnoreCase(nick)) {
				ChannelBuffer buf;
				synchronized (this) {
					buf = getChannel(chan);
					if (buf == null) {
						buf = new ChannelBuffer(this, chan);
						channels.put(chan.toLowerCase(), buf);
					}
				}
				for (Iterator i = getListeners().iterator(); i.hasNext();) {
					((IRCListener) i.next()).openChannel(chan, buf);
				}
			} else {
				ChannelBuffer buf = getChannel(chan);
				if (buf != null) {
					for (Iterator i = buf.getListeners().iterator(); i.hasNext();) {
						((ChannelListener) i.next()).addNick(from, NickList.MODE_NONE);
					}
				}
			}
		} else if (cmd.equals("PART") || cmd.equals("KICK")) {
			String chan = p[0];
			String who = cmd.equals("KICK") ? p[1] : from;
			ChannelBuffer buf = getChannel(chan);
			if (buf == null) {
				return;
			}
			if (cmd.equals("KICK")) {
				buf.output(null, who + " was kicked from " + chan + " by " + from + (p.length > 2 ? " (" + p[2] + ")" : ""));
			}
			if (who.equalsIgnoreCase(nick)) {
				synchronized (this) {
					channels.remove(chan.toLowerCase());
				}
				buf.close();
			} else {
				for (Iterator i = buf.getListeners().iterator(); i.hasNext();) {
					((ChannelListener) i.next()).removeNick(who);
				}
			}
		} else if (cmd.equals("QUIT")) {
			for (Iterator b = allChannels().iterator(); b.hasNext();) {
				for (Iterator i = ((ChatBuffer) b.next()).getListeners().iterator(); i.hasNext();) {
					((ChannelListener) i.next()).removeNick(from);
				}
			}
		} else if (cmd.equals("NICK")) {
			if (from.equalsIgnoreCase(nick)) {
				nick = p[0];
			}
			List bufs = allChannels();
			synchronized (this) {
				PrivateBuffer pb = (PrivateBuffer) privates.remove(from.toLowerCase());
				if (pb != null) {
					pb.setName(p[0]);
					privates.put(p[0].toLowerCase(), pb);
					bufs.add(pb);
				}
			}
			for (Iterator b = bufs.iterator(); b.hasNext();) {
				for (Iterator i = ((ChatBuffer) b.next()).getListeners().iterator(); i.hasNext();) {
					((ChannelListener) i.next()).changeNick(from, p[0]);
				}
			}
		} else if (cmd.equals("MODE")) {
			ChannelBuffer buf = getChannel(p[0]);
			if (buf == null || p.length < 2) {
				status(from, "Mode " + join(p, 0));
				return;
			}
			buf.output(null, from + " sets mode " + join(p, 1));
			boolean set = true;
			int arg = 2;
			String modes = p[1];
			for (int c = 0; c < modes.length(); c++) {
				char m = modes.charAt(c);
				if (m == '+' || m == '-') {
					set = m == '+';
					continue;
				}
				String who = from;
				if ((m == 'o' || m == 'v') && arg < p.length) {
					who = p[arg++];
				}
				for (Iterator i = buf.getListeners().iterator(); i.hasNext();) {
					((ChannelListener) i.next()).changeMode(who, m, set);
				}
			}
		} else if (cmd.equals("TOPIC")) {
			ChannelBuffer buf = getChannel(p[0]);
			if (buf != null) {
				topic(buf, p.length > 1 ? p[1] : "");
			}
		} else if (cmd.equals("INVITE")) {
			status(from, from + " invites you to " + p[p.length - 1], STYLE_PERSONAL_NOTICE);
		} else if (cmd.equals("PRIVMSG") || cmd.equals("NOTICE")) {
			String target = p[0];
			String text = p.length > 1 ? p[1] : "";
			if (from == null || from.indexOf('.') >= 0 && cmd.equals("NOTICE")) {
				status(from, text, STYLE_NOTICE);
			} else if (validChannelName(target)) {
				ChannelBuffer buf = getChannel(target);
				if (buf != null) {
					buf.output(from, text);
				}
			} else if (cmd.equals("NOTICE")) {
				status(from, text, STYLE_NOTICE);
			} else {
				openPrivate(from).output(from, text);
			}
		} else if (cmd.equals("ADDOBJ") || cmd.equals("SETATTR") || cmd.equals("ACTIVATEOBJ") || cmd.equals("DELOBJ")
				|| cmd.equals("DELOBJS")) {
			ChannelBuffer buf = getChannel(p[0]);
			if (buf == null) {
				return;
			}
			for (Iterator i = buf.getListeners().iterator(); i.hasNext();) {
				ChannelListener l = (ChannelListener) i.next();
				if (cmd.equals("ADDOBJ")) {
					l.addObject(p[1]);
				} else if (cmd.equals("SETATTR")) {
					l.changeObject(p[1], p[2], p.length > 3 ? p[3] : "");
				} else if (cmd.equals("ACTIVATEOBJ")) {
					l.activateObject(p[1]);
				} else if (cmd.equals("DELOBJ")) {
					l.removeObject(p[1]);
				} else {
					l.removeAllObjects();
				}
			}
		} else if (cmd.equals("ERROR")) {
			status(from, p.length > 0 ? p[0] : "Error", STYLE_INFO);
		} else {
			status(from, cmd + " " + join(p, 0));
		}
	}

	private void numeric(String from, String code, String[] p) {
		String[] rest = new String[Math.max(0, p.length - 1)];
		System.arraycopy(p, Math.min(1, p.length), rest, 0, rest.length);
		String target = p.length > 0 ? p[0] : null;
		for (Iterator i = getListeners().iterator(); i.hasNext();) {
			((IRCListener) i.next()).processMessage(code, target, rest);
		}
		if (code.equals("001")) {
			if (target != null) {
				nick = target;
			}
			for (Iterator i = getListeners().iterator(); i.hasNext();) {
				((IRCListener) i.next()).login(true);
			}
			status(from, rest.length > 0 ? rest[rest.length - 1] : "Welcome", STYLE_INFO);
		} else if (code.equals("353")) {
			// target = chan :nicks
			String chan = rest[rest.length - 2];
			Channel c;
			synchronized (this) {
				c = (Channel) pendingNames.get(chan.toLowerCase());
				if (c == null) {
					c = new Channel(chan);
					pendingNames.put(chan.toLowerCase(), c);
				}
			}
			String[] nicks = rest[rest.length - 1].trim().split(" +");
			for (int n = 0; n < nicks.length; n++) {
				if (nicks[n].length() > 0) {
					c.addNick(nicks[n]);
				}
			}
		} else if (code.equals("366")) {
			List reply;
			synchronized (this) {
				reply = new ArrayList(pendingNames.values());
				pendingNames.clear();
			}
			// the names go to the IRCListeners only; a room asks for them itself when it is shown
			for (Iterator r = reply.iterator(); r.hasNext();) {
				Channel c = (Channel) r.next();
				for (Iterator i = getListeners().iterator(); i.hasNext();) {
					((IRCListener) i.next()).addChannel(c.getName(), c);
				}
			}
			for (Iterator i = getListeners().iterator(); i.hasNext();) {
				((IRCListener) i.next()).endOfChannelList();
			}
		} else if (code.equals("332")) {
			ChannelBuffer buf = getChannel(rest[0]);
			if (buf != null) {
				topic(buf, rest[rest.length - 1]);
			}
		} else if (code.equals("331") || code.equals("333")) {
			// no topic, topic author
		} else {
			// other replies (list, away, errors such as 522) are shown as status text
			status(from, rest.length > 0 ? join(rest, 0) : code, code.charAt(0) >= '4' ? STYLE_ERROR : STYLE_INFO);
		}
	}

	private void topic(ChannelBuffer buf, String topic) {
		for (Iterator i = buf.getListeners().iterator(); i.hasNext();) {
			((ChannelListener) i.next()).changeTopic(topic);
		}
	}

	private void status(String from, String text) {
		status(from, text, STYLE_NORMAL);
	}

	private void status(String from, String text, int style) {
		for (Iterator i = getListeners().iterator(); i.hasNext();) {
			((IRCListener) i.next()).output(from == null ? "" : from, text, style);
		}
	}

	private synchronized List allChannels() {
		return new ArrayList(channels.values());
	}

	private static String join(String[] p, int from) {
		StringBuffer b = new StringBuffer();
		for (int i = from; i < p.length; i++) {
			if (b.length() > 0) {
				b.append(' ');
			}
			b.append(p[i]);
		}
		return b.toString();
	}
}
