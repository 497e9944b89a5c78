// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.random;

/**
 * Base for the local generators: each gives uniform doubles in (0,1) which are
 * mapped onto [min, max].
 */
public abstract class UniformRandom extends Random {
	public UniformRandom(int min, int max) {
		super(min, max);
	}

	/** @return a uniform double in the open interval (0,1) */
	protected abstract double nextDouble();

	public int next() {
		long span = (long) max - min + 1;
		long v = (long) (nextDouble() * span);
		if (v >= span) {
			v = span - 1;
		}
		return (int) (min + v);
	}

	protected static long seedFromTime() {
		return System.nanoTime() ^ System.currentTimeMillis() ^ new Object().hashCode();
	}
}
