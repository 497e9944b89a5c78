// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.eirc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One conversation of an IRCEngine, a channel or a private chat. Text typed
 * into it goes to its target; a line starting with "/" is a command run in it.
 */
public abstract class ChatBuffer {
	private IRCEngine engine;
	private String name;
	private List listeners = new ArrayList();

	protected ChatBuffer(IRCEngine engine, String name) {
		this.engine = engine;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	public IRCEngine getEngine() {
		return engine;
	}

	public synchronized void addChatListener(ChannelListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeChatListener(ChannelListener listener) {
		listeners.remove(listener);
	}

	synchronized List getListeners() {
		return new ArrayList(listeners);
	}

	/**
	 * Sends a line: a command when it starts with "/", otherwise a message to
	 * this buffer's target, which the buffer's listeners also see under the
	 * user's own nick (the server does not echo it).
	 */
	public void processText(String text) {
		if (text == null || text.length() == 0) {
			return;
		}
		if (text.startsWith("/")) {
			engine.command(text, name);
			return;
		}
		engine.send("PRIVMSG " + name + " :" + text);
		output(engine.getNick(), text);
	}

	/** Hands a line to the listeners, ended by a newline as it is shown, in the main pane (0). */
	void output(String nick, String text) {
		for (Iterator i = getListeners().iterator(); i.hasNext();) {
			((ChannelListener) i.next()).output(nick, text + "\n", 0);
		}
	}

	void close() {
		for (Iterator i = getListeners().iterator(); i.hasNext();) {
			((ChannelListener) i.next()).close();
		}
	}
}
