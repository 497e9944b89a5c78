// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.eirc;

/** A private chat with one nick. */
public class PrivateBuffer extends ChatBuffer {
	PrivateBuffer(IRCEngine engine, String nick) {
		super(engine, nick);
	}
}
