package com.evdalor.common.server.blazeds;

/**
 * An error reported to the Flex client by BlazeDSXmlContentHandler, with a code.
 */
@SuppressWarnings("serial")
public class BlazeDSException extends Exception {

	private final int code;

	public BlazeDSException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
