// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.random;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/** True random numbers from the random.org integer generator (plain text, one number a line). */
public class RandomOrg extends WebRandom {
	public RandomOrg(int min, int max) {
		super(min, max);
	}

	protected String getRequestUrl(int count) {
		return "https://www.random.org/integers/?num=" + count + "&min=" + min + "&max=" + max
				+ "&col=1&base=10&format=plain&rnd=new";
	}

	protected int[] parse(String reply) throws ServerConnectionException {
		List<Integer> list = new ArrayList<Integer>();
		StringTokenizer st = new StringTokenizer(reply);
		try {
			while (st.hasMoreTokens()) {
				list.add(Integer.valueOf(st.nextToken()));
			}
		} catch (NumberFormatException e) {
			throw new ServerConnectionException("Bad reply: " + reply, e);
		}
		int[] ret = new int[list.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = list.get(i);
		}
		return ret;
	}
}
