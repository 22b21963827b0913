/*
 * Sleeps without checked exceptions; an interruption ends the sleep early and restores the
 * thread's interrupt flag.
 */
package com.evdalor.common.util;

/**
 * Sleep without checked exceptions.
 */
public class Sleep {

	public static void ms(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void seconds(int seconds) {
		ms(seconds * 1000L);
	}
}
