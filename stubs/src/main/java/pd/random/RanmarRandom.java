// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.random;

/** Marsaglia and Zaman's universal generator (RANMAR), a lagged Fibonacci generator combined with an arithmetic sequence. */
public class RanmarRandom extends UniformRandom {
	private final double[] u = new double[97];
	private double c;
	private final double cd = 7654321.0 / 16777216.0;
	private final double cm = 16777213.0 / 16777216.0;
	private int i97;
	private int j97;

	public RanmarRandom(int min, int max) {
		super(min, max);
		long seed = Math.abs(seedFromTime());
		init((int) (seed % 31329), (int) ((seed / 31329) % 30082));
	}

	private void init(int ij, int kl) {
		int i = (ij / 177) % 177 + 2;
		int j = ij % 177 + 2;
		int k = (kl / 169) % 178 + 1;
		int l = kl % 169;
		for (int ii = 0; ii < 97; ii++) {
			double s = 0.0;
			double t = 0.5;
			for (int jj = 0; jj < 24; jj++) {
				int m = (((i * j) % 179) * k) % 179;
				i = j;
				j = k;
				k = m;
				l = (53 * l + 1) % 169;
				if (((l * m) % 64) >= 32) s += t;
				t *= 0.5;
			}
			u[ii] = s;
		}
		c = 362436.0 / 16777216.0;
		i97 = 96;
		j97 = 32;
	}

	protected double nextDouble() {
		double r;
		do {
			double uni = u[i97] - u[j97];
			if (uni < 0.0) uni += 1.0;
			u[i97] = uni;
			if (--i97 < 0) i97 = 96;
			if (--j97 < 0) j97 = 96;
			c -= cd;
			if (c < 0.0) c += cm;
			uni -= c;
			if (uni < 0.0) uni += 1.0;
			r = uni;
		} while (r <= 0.0);
		return r;
	}
}
