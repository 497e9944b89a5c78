// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.queue;

import java.util.LinkedList;

/** A thread-safe first-in first-out queue whose pop waits a while for an item. */
public class SimpleQueue {
	private static final long WAIT_MILLIS = 1000;
	private final LinkedList items = new LinkedList();

	public synchronized void push(Object o) {
		items.addLast(o);
		notifyAll();
	}

	/** @return the oldest item, or null if none arrived within a second */
	public synchronized Object pop() throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (items.isEmpty()) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			wait(left);
		}
		return items.removeFirst();
	}

	public synchronized void clear() {
		items.clear();
	}
}
