/*
 * Parses tab-separated records from a character stream, one record per call. Each tab closes a
 * column and a newline closes the record. A backslash and the character after it are copied
 * through untouched, so escaped tabs and newlines stay inside a field. Characters collect in one
 * reusable buffer that doubles when full, and each finished column is handed to the Record as that
 * buffer plus a length.
 */
package com.evdalor.common.etl;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

public class SybaseDumpReader implements DumpReader {
	private static final Logger logger = LoggerFactory.getLogger(SybaseDumpReader.class);
	private static final char BACKSLASH = '\\';
	private static final char NEWLINE = '\n';
	private static final char TAB = '\t';
	private static final int INITIAL_SIZE = 32768;
	private static final String DEFAULT_CHAR_SET = "UTF8";
	private char[] buffer = new char[INITIAL_SIZE];
	/**
	 * Null after the no-argument constructor, in which case only readLine(String, Record) can
	 * supply it.
	 */
	private Reader reader;

	public SybaseDumpReader() {
	}

	public SybaseDumpReader(File file) throws IOException {
		this(file, DEFAULT_CHAR_SET);
	}

	public SybaseDumpReader(InputStream inputStream) throws IOException {
		this(inputStream, DEFAULT_CHAR_SET);
	}

	public SybaseDumpReader(File file, String charSet) throws IOException {
		reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charSet));
	}

	public SybaseDumpReader(InputStream inputStream, String charSet) throws IOException {
		reader = new BufferedReader(new InputStreamReader(inputStream, charSet));
	}

	@Override
	public boolean readLine(Record record) throws IOException {
		if (reader == null) {
			throw new IOException("The reader must be initialzed. Ensure that the proper constructor has been selected which provides a File or InputStream.");
		}

		// Returns true when a column was set or a tab was seen; a call that meets end of stream
		// with nothing buffered returns false.
		record.reset();
		int index = 0;
		int columnIndex = 0;
		boolean fieldFound = false;

		while (true) {
			int code = reader.read();

			if (code == -1) {
				if (index > 0) {
					record.set(columnIndex, buffer, index);
					fieldFound = true;
				}
				break;
			}

			char ch = (char) code;
			boolean found = true;

			if (ch == BACKSLASH) {
				code = reader.read();

				if (code == -1) {
					break;
				}

				ch = (char) code;

				// Two chars are written below, so the check leaves room for both.
				if (index + 1 >= buffer.length) {
					growBuffer();
				}

				// keep escape sequences as they are
				buffer[index++] = BACKSLASH;
				buffer[index++] = ch;
				continue;
			} else if (ch == NEWLINE) {
				record.set(columnIndex, buffer, index);
			} else if (ch == TAB) {
				record.set(columnIndex++, buffer, index);
				// The buffer restarts for the next column; only a newline or end of stream ends
				// the record.
				index = 0;
				fieldFound = true;
				continue;
			} else {
				if (index >= buffer.length) {
					growBuffer();
				}

				buffer[index++] = ch;
				found = false;
			}

			if (found) {
				fieldFound = true;
				break;
			}
		}

		return fieldFound;
	}

	/**
	 * Doubles the capacity, e.g. 32768 to 65536, keeping the chars already read.
	 */
	private void growBuffer() {
		long newSize = buffer.length * 2;

		if (newSize > Integer.MAX_VALUE) {
			throw new RuntimeException("Attempted to grow buffer to " + newSize + " bytes (greater than Integer.MAX_VALUE)");
		} else if (logger.isTraceEnabled()) {
			logger.trace("Growing buffer to " + newSize + " bytes");
		}

		char[] newBuffer = new char[(int) newSize];
		System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
		buffer = newBuffer;
	}

	@Override
	public boolean readLine(String recordString, Record record) throws IOException {
		// Because the field is replaced, later calls to readLine(Record) also read from this
		// string.
		reader = new StringReader(recordString);
		return readLine(record);
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}
}
