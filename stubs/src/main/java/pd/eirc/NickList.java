// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.eirc;

/**
 * Nicks as a names reply gives them: an optional mode prefix ("@" operator,
 * "+" voice) before the nick itself.
 */
public class NickList {
	public static final int MODE_NONE = 0;
	public static final int MODE_VOICE = 1;
	public static final int MODE_OP = 2;

	/** @return the nick without its mode prefix */
	public static String canonicalize(String nick) {
		if (nick == null) {
			return null;
		}
		int i = 0;
		while (i < nick.length() && (nick.charAt(i) == '@' || nick.charAt(i) == '+')) {
			i++;
		}
		return nick.substring(i);
	}

	/** @return the mode its prefix gives the nick */
	public static int nicksMode(String nick) {
		if (nick == null || nick.length() == 0) {
			return MODE_NONE;
		}
		if (nick.charAt(0) == '@') {
			return MODE_OP;
		}
		if (nick.charAt(0) == '+') {
			return MODE_VOICE;
		}
		return MODE_NONE;
	}

	/** @return the prefix of a mode: "@", "+" or "" */
	public static String modeToString(int mode) {
		if (mode == MODE_OP) {
			return "@";
		}
		if (mode == MODE_VOICE) {
			return "+";
		}
		return "";
	}
}
