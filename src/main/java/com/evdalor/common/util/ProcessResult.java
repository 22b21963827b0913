/*
 * Mutable holder of a command's exit code and its captured standard and error output, filled
 * through setters.
 */
package com.evdalor.common.util;

/**
 * The exit code and output of a command run by CommandRunner.
 */
public class ProcessResult {
	/**
	 * Starts at -1 so that a result never set does not read as 0, the usual success code.
	 */
	private int result = -1;
	private String stdOutput;
	private String errorOutput;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getStdOutput() {
		return stdOutput;
	}

	public void setStdOutput(String stdOutput) {
		this.stdOutput = stdOutput;
	}

	public String getErrorOutput() {
		return errorOutput;
	}

	public void setErrorOutput(String errorOutput) {
		this.errorOutput = errorOutput;
	}
}
