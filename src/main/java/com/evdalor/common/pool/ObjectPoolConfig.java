package com.evdalor.common.pool;

/**
 * Configuration options for ObjectPool objects.
 */
public class ObjectPoolConfig {
	private int maxActive		= 20;
	private int expireTimeout	= 60 * 1000;
	private int intialSize		= 0;
	private int minIdle			= 0;
	private int maxIdle			= 0;
	private int maxWait			= 10 * 1000;

	public ObjectPoolConfig() {
	}

	public ObjectPoolConfig(int maxActive) {
		this.maxActive = maxActive;
	}

	/** The maximum number of active instances of this pool (either checked-out or idle). */
	public int getMaxActive() {
		return maxActive;
	}

	public void setMaxActive(int maxActive) {
		this.maxActive = maxActive;
	}

	/** Idle objects older than this (ms) are removed; 0 never expires them. */
	public int getExpireTimeout() {
		return expireTimeout;
	}

	public void setExpireTimeout(int expireTimeout) {
		this.expireTimeout = expireTimeout;
	}

	/** The number of objects to initialise the pool with. */
	public int getIntialSize() {
		return intialSize;
	}

	public void setIntialSize(int intialSize) {
		this.intialSize = intialSize;
	}

	/** The minimum number of idle objects to maintain in the pool. */
	public int getMinIdle() {
		return minIdle;
	}

	public void setMinIdle(int minIdle) {
		this.minIdle = minIdle;
	}

	/** The maximum number of idle objects to maintain in the pool. */
	public int getMaxIdle() {
		return maxIdle;
	}

	public void setMaxIdle(int maxIdle) {
		this.maxIdle = maxIdle;
	}

	/** The number of milliseconds to wait for an object before throwing an Exception. */
	public int getMaxWait() {
		return maxWait;
	}

	public void setMaxWait(int maxWait) {
		this.maxWait = maxWait;
	}

	@Override
	public String toString() {
		return "maxActive=" + maxActive
			+ "; expireTimeout=" + expireTimeout
			+ "; intialSize=" + intialSize
			+ "; minIdle=" + minIdle
			+ "; maxIdle=" + maxIdle
			+ "; maxWait=" + maxWait;
	}
}
