/*
 * Immutable pairing of a name and a value, both fixed at construction; neither is checked for
 * null.
 */
package com.evdalor.common.util;

/**
 * A name-value pair.
 */
public class NVP {
	private final String name;
	private final String value;

	public NVP(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
