// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.random;

/**
 * Luescher's RANLUX: Marsaglia-Zaman subtract-with-borrow (24 bit, lags 10 and 24)
 * with blocks of values thrown away for decorrelation (luxury level 3, 223 of every 24+199).
 */
public class RanluxRandom extends UniformRandom {
	private static final int SKIP = 199;
	private static final double TWOM24 = 1.0 / 16777216.0;
	private final double[] seeds = new double[24];
	private int i24 = 23;
	private int j24 = 9;
	private double carry = 0.0;
	private int inUse = 0;

	public RanluxRandom(int min, int max) {
		super(min, max);
		long jseed = Math.abs(seedFromTime()) % 2147483647L;
		if (jseed == 0) jseed = 314159265L;
		for (int i = 0; i < 24; i++) {
			long k = jseed / 53668;
			jseed = 40014 * (jseed - k * 53668) - k * 12211;
			if (jseed < 0) jseed += 2147483563L;
			seeds[i] = (jseed % 16777216L) * TWOM24;
		}
		if (seeds[23] == 0.0) carry = TWOM24;
	}

	private double step() {
		double uni = seeds[j24] - seeds[i24] - carry;
		if (uni < 0.0) {
			uni += 1.0;
			carry = TWOM24;
		} else {
			carry = 0.0;
		}
		seeds[i24] = uni;
		if (--i24 < 0) i24 = 23;
		if (--j24 < 0) j24 = 23;
		return uni;
	}

	protected double nextDouble() {
		double r;
		do {
			r = step();
			if (++inUse == 24) {
				inUse = 0;
				for (int i = 0; i < SKIP; i++) {
					step();
				}
			}
		} while (r <= 0.0);
		return r;
	}
}
