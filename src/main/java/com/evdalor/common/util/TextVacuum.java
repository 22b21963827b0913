package com.evdalor.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A thread that drains a stream (such as a process's output) into a string.
 */
public class TextVacuum extends Thread {
	private final InputStream in;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public TextVacuum(InputStream in) {
		this.in = in;
		setDaemon(true);
	}

	@Override
	public void run() {
		byte[] buf = new byte[4096];
		try {
			int n;
			while ((n = in.read(buf)) != -1) {
				synchronized (out) {
					out.write(buf, 0, n);
				}
			}
		} catch (IOException e) {
			// stream closed: keep what was read
		}
	}

	/**
	 * Waits for the end of the stream, then returns all that was read.
	 */
	public String getOutput() {
		try {
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		synchronized (out) {
			return out.toString();
		}
	}
}
