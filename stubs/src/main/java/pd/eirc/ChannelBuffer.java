// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.eirc;

/** A channel this client has joined. */
public class ChannelBuffer extends ChatBuffer {
	ChannelBuffer(IRCEngine engine, String name) {
		super(engine, name);
	}

	public void addChannelListener(ChannelListener listener) {
		addChatListener(listener);
	}

	public void removeChannelListener(ChannelListener listener) {
		removeChatListener(listener);
	}
}
