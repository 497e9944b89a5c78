// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.random;

/** L'Ecuyer's combined multiplicative congruential generator (RANECU). */
public class RanecuRandom extends UniformRandom {
	private int s1;
	private int s2;

	public RanecuRandom(int min, int max) {
		super(min, max);
		long seed = seedFromTime();
		s1 = (int) (Math.abs(seed % 2147483562L) + 1);
		s2 = (int) (Math.abs((seed >>> 31) % 2147483398L) + 1);
	}

	protected double nextDouble() {
		int k = s1 / 53668;
		s1 = 40014 * (s1 - k * 53668) - k * 12211;
		if (s1 < 0) s1 += 2147483563;
		k = s2 / 52774;
		s2 = 40692 * (s2 - k * 52774) - k * 3791;
		if (s2 < 0) s2 += 2147483399;
		int z = s1 - s2;
		if (z < 1) z += 2147483562;
		return z * 4.656613057E-10;
	}
}
