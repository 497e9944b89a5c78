// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.eirc;

/**
 * Told by an IRCEngine about the connection: login and logout, rooms and
 * private chats it opens, names replies and server messages.
 */
public interface IRCListener {
	/** A channel this client joined; its buffer is already known to the engine. */
	public void openChannel(String channelName, ChannelBuffer buffer);

	/** A private chat, opened by this client or by a message from another nick. */
	public void openPrivate(String nick, PrivateBuffer buffer);

	/** One channel of a names reply, with its nicks. */
	public void addChannel(String channelName, Channel channel);

	/** The end of a names reply. */
	public void endOfChannelList();

	/** A server or status message: source, text and style. */
	public void output(String source, String text, int style);

	public void output(String nick, String text);

	/** @param success true when the server accepted the login */
	public void login(boolean success);

	/** @param isForcedDisconnect true when the connection was lost without a disconnect call */
	public void logout(boolean isForcedDisconnect);

	/** A numeric reply: its code, its target and its other parameters. */
	public void processMessage(String code, String target, String[] params);

	public void close();
}
