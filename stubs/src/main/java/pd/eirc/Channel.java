// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.eirc;

import java.util.ArrayList;
import java.util.List;

/** A channel of a names reply: its name and its nicks with their mode prefixes. */
public class Channel {
	private String name;
	private List nicks = new ArrayList();

	public Channel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	void addNick(String nick) {
		nicks.add(nick);
	}

	public String[] getNicks() {
		return (String[]) nicks.toArray(new String[nicks.size()]);
	}
}
