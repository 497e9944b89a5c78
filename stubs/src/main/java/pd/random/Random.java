// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.random;

/**
 * A source of whole numbers between a lower and an upper bound, both included.
 * Subclasses give the next raw value; a generator that asks a web service
 * throws ServerConnectionException when the service cannot be reached.
 */
public abstract class Random {
	protected int min;
	protected int max;

	public Random(int min, int max) {
		if (max < min) {
			throw new IllegalArgumentException("max < min");
		}
		this.min = min;
		this.max = max;
	}

	/** @return the next value in [min, max] */
	public abstract int next() throws ServerConnectionException;
}
