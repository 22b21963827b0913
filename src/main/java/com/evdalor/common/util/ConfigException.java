package com.evdalor.common.util;

/**
 * Thrown when configuration (such as an XML document) cannot be loaded or is invalid.
 */
public class ConfigException extends Exception {

	public ConfigException(String message) {
		super(message);
	}

	public ConfigException(Throwable cause) {
		super(cause);
	}

	public ConfigException(String message, Throwable cause) {
		super(message, cause);
	}
}
