// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A first-in first-out queue, or, when made as a stack, a last-in first-out one.
 * A queue with a maximum size drops its oldest item when a push would pass it.
 */
public class Queue implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Thrown by pop and peek on an empty queue. */
	public static class EmptyQueueException extends Exception {
		private static final long serialVersionUID = 1L;

		public EmptyQueueException() {
			super("Queue is empty");
		}
	}

	private final LinkedList items = new LinkedList();
	private final int maxSize;
	private final boolean stack;

	/** An unbounded first-in first-out queue. */
	public Queue() {
		this(0, false);
	}

	/**
	 * @param maxSize the most items kept (oldest dropped first); 0 or less for no limit
	 * @param stack true for last-in first-out
	 */
	public Queue(int maxSize, boolean stack) {
		this.maxSize = maxSize;
		this.stack = stack;
	}

	public synchronized void push(Object o) {
		items.addLast(o);
		if (maxSize > 0 && items.size() > maxSize) {
			items.removeFirst();
		}
	}

	public synchronized Object pop() throws EmptyQueueException {
		if (items.isEmpty()) {
			throw new EmptyQueueException();
		}
		return stack ? items.removeLast() : items.removeFirst();
	}

	public synchronized Object peek() throws EmptyQueueException {
		if (items.isEmpty()) {
			throw new EmptyQueueException();
		}
		return stack ? items.getLast() : items.getFirst();
	}

	/** @return a copy of the items in the order pop would give them */
	public synchronized List elements() {
		List ret = new ArrayList(items);
		if (stack) {
			Collections.reverse(ret);
		}
		return ret;
	}

	public synchronized boolean isEmpty() {
		return items.isEmpty();
	}
}
