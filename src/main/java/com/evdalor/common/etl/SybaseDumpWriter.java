/*
 * Writes Records to a byte stream by letting each Record serialize itself; a File target is opened
 * through a buffered stream, optionally appending.
 */
package com.evdalor.common.etl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SybaseDumpWriter implements DumpWriter {
	private OutputStream outputStream;

	public SybaseDumpWriter(File file, boolean append) throws IOException {
		outputStream = new BufferedOutputStream(new FileOutputStream(file, append));
	}

	public SybaseDumpWriter(OutputStream outputStream) throws IOException {
		this.outputStream = outputStream;
	}

	@Override
	@Deprecated
	public void println(Record record) throws IOException {
		write(record);
	}

	@Override
	public void write(Record record) throws IOException {
		record.write(outputStream);
	}

	@Override
	public void flush() throws IOException {
		if (outputStream != null) {
			outputStream.flush();
		}
	}

	@Override
	public void close() throws IOException {
		if (outputStream != null) {
			outputStream.close();
			// Nulling the stream makes a second close, including the one from finalize, and any
			// later flush do nothing.
			outputStream = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			// Errors are dropped so that finalize still reaches super.finalize().
			close();
		} catch (Throwable th) { /* discard */ }

		super.finalize();
	}
}
