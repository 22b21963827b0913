/*
 * Immutable snapshot of a pool's active and idle counts, fixed at construction; toString renders
 * it as "numActive=3; numIdle=1".
 */
package com.evdalor.common.pool;

/**
 * Stats common to all pools.
 */
public class ObjectPoolStats {
	private final int numActive;
	private final int numIdle;

	public ObjectPoolStats(int numActive, int numIdle) {
		this.numActive = numActive;
		this.numIdle = numIdle;
	}

	public int getNumActive() {
		return numActive;
	}

	public int getNumIdle() {
		return numIdle;
	}

	@Override
	public String toString() {
		return "numActive=" + numActive + "; numIdle=" + numIdle;
	}
}
