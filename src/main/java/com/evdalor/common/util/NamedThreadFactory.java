package com.evdalor.common.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates daemon threads named after a prefix, numbered when a pool has several.
 */
public class NamedThreadFactory implements ThreadFactory {
	private final String prefix;
	private final AtomicInteger count = new AtomicInteger();

	public NamedThreadFactory(String prefix) {
		this.prefix = prefix;
	}

	public Thread newThread(Runnable r) {
		int n = count.incrementAndGet();
		Thread t = new Thread(r, n == 1 ? prefix : prefix + "-" + n);
		t.setDaemon(true);
		return t;
	}
}
