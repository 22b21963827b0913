package com.evdalor.common.instrumentation;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A thread-safe counter that keeps a total and the count since the last reset.
 */
public class Counter {
	private final AtomicLong count = new AtomicLong();
	private final AtomicLong total = new AtomicLong();

	/**
	 * @return the new total
	 */
	public long increment() {
		count.incrementAndGet();
		return total.incrementAndGet();
	}

	/**
	 * @return the count since the last reset, which is then zeroed
	 */
	public long reset() {
		return count.getAndSet(0);
	}

	public long getTotal() {
		return total.get();
	}

	public String toCSV() {
		return count.get() + "," + total.get();
	}
}
