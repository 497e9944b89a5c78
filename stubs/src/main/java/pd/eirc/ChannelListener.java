// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.eirc;

/**
 * Told by a ChatBuffer about what happens in its channel or private chat:
 * text, nicks, modes, topic and the game server's shared objects.
 */
public interface ChannelListener {
	public void output(String nick, String msg, int style);

	public void output(String nick, String msg);

	public void addNick(String nick);

	/** @param mode the nick's mode as NickList.nicksMode gives it */
	public void addNick(String nick, int mode);

	public void removeNick(String nick);

	public void changeNick(String oldNick, String newNick);

	public void changeMode(String nick, char mode, boolean isSet);

	public void changeTopic(String topic);

	public void addObject(String objId);

	public void removeObject(String objId);

	public void changeObject(String objId, String attribute, String value);

	public void activateObject(String objId);

	public void removeAllObjects();

	public void messageNotify(boolean isNotify);

	public void close();
}
