// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.random;

/** Matsumoto and Nishimura's Mersenne Twister MT19937. */
public class RanMtRandom extends UniformRandom {
	private static final int N = 624;
	private static final int M = 397;
	private final int[] mt = new int[N];
	private int mti;

	public RanMtRandom(int min, int max) {
		super(min, max);
		mt[0] = (int) seedFromTime();
		for (mti = 1; mti < N; mti++) {
			mt[mti] = 1812433253 * (mt[mti - 1] ^ (mt[mti - 1] >>> 30)) + mti;
		}
	}

	private int nextInt() {
		int y;
		if (mti >= N) {
			int kk;
			for (kk = 0; kk < N - M; kk++) {
				y = (mt[kk] & 0x80000000) | (mt[kk + 1] & 0x7fffffff);
				mt[kk] = mt[kk + M] ^ (y >>> 1) ^ ((y & 1) != 0 ? 0x9908b0df : 0);
			}
			for (; kk < N - 1; kk++) {
				y = (mt[kk] & 0x80000000) | (mt[kk + 1] & 0x7fffffff);
				mt[kk] = mt[kk + (M - N)] ^ (y >>> 1) ^ ((y & 1) != 0 ? 0x9908b0df : 0);
			}
			y = (mt[N - 1] & 0x80000000) | (mt[0] & 0x7fffffff);
			mt[N - 1] = mt[M - 1] ^ (y >>> 1) ^ ((y & 1) != 0 ? 0x9908b0df : 0);
			mti = 0;
		}
		y = mt[mti++];
		y ^= (y >>> 11);
		y ^= (y << 7) & 0x9d2c5680;
		y ^= (y << 15) & 0xefc60000;
		y ^= (y >>> 18);
		return y;
	}

	protected double nextDouble() {
		return ((nextInt() & 0xffffffffL) + 0.5) / 4294967296.0;
	}
}
