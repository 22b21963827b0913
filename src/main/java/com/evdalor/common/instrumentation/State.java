/*
 * Holds the latest string value of a named state together with the time, in epoch milliseconds,
 * when it was set.
 */
package com.evdalor.common.instrumentation;

public class State {
	private long timestamp;
	private String value;

	public void setValue(String value) {
		timestamp = System.currentTimeMillis();
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
