// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.random;

import java.util.HashMap;
import java.util.Map;

/** Keeps one generator per die range, so each range reuses its connection and buffered numbers. */
public class RandomConnectionPool {
	private final Map<Integer, Random> randoms = new HashMap<Integer, Random>();

	public synchronized Random getRandom(int range) {
		return randoms.get(range);
	}

	public synchronized void setRandom(int range, Random random) {
		if (random == null) {
			randoms.remove(range);
		} else {
			randoms.put(range, random);
		}
	}
}
