/*
 * Splits a tab-separated dump into records, one line per readLine call, reading a char at a time.
 * Each column's chars gather in a shared buffer and are copied into the record when a tab, newline
 * or end of input closes the column. A backslash and the char after it are kept together as raw
 * text. An escaped tab or newline therefore stays inside its column, and a \N null marker reaches
 * the field unchanged.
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

/**
 * 
 * MySQL specific implementation of DumpReader for reading datafiles. Warning, this class will likely not even start to work without
 * the MySQLField class.
 * 
 */
public class MySQLDumpReader implements DumpReader 
{
	private static final Logger logger = LoggerFactory.getLogger(MySQLDumpReader.class);
	private static final char BACKSLASH = '\\';
	private static final char NEWLINE = '\n';
	private static final char TAB = '\t';
	private static final int INITIAL_SIZE = 32768;
	private static final String DEFAULT_CHAR_SET = "UTF8";
		
	/**
	 * Shared by every column and line. It doubles on demand and never shrinks.
	 */
	private char[] buffer = new char[INITIAL_SIZE];
	private Reader reader;
	
	public MySQLDumpReader ()
	{
	}
	
	public MySQLDumpReader (final File file) throws IOException
	{
		this (file, DEFAULT_CHAR_SET);
	}
	
	public MySQLDumpReader (final InputStream inputStream) throws IOException
	{
		this (inputStream, DEFAULT_CHAR_SET);
	}
	
	public MySQLDumpReader (final File file, final String charSet) throws IOException
	{
		reader = new BufferedReader (new InputStreamReader (new FileInputStream (file), charSet));
	}
	
	public MySQLDumpReader (final InputStream inputStream, final String charSet) throws IOException
	{
		reader = new BufferedReader (new InputStreamReader (inputStream, charSet));	
	}

	/**
	 * Uses similar code to InputStream.read methods rather than BufferedReader.readLine so that we can handle embedded line breaks
	 * without interpreting them as end of lines.
	 */
	public boolean readLine(final Record record) throws IOException {
		// Only the no-argument constructor leaves this unset, unless readLine(String, Record) has
		// supplied a reader.
		if(reader == null) throw new IOException("The reader must be initialzed. Ensure that the proper constructor has been selected which provides a File or InputStream.");
		// Turns every existing field into the null marker, so columns that a shorter line lacks
		// read as null instead of keeping the previous row's data.
		record.reset();
		int index = 0;
		int columnIndex = 0;
		boolean fieldFound = false;
		while(true) {
			int _ch = reader.read();
			if(_ch == -1) {				// Indicates the end of the file.
				// At end of input only a non-empty pending column is stored: "a\tb" with no
				// newline yields two fields and true, and empty input returns false.
				if (index > 0) {
					record.set(columnIndex, buffer, index);
					fieldFound = true;
				}
				break;
			}
			char ch = (char)_ch;
			if(ch == BACKSLASH) {				
				_ch = reader.read();
				if(_ch != -1) {
					ch = (char)_ch;
					// Needs room for two chars, hence index+1.
					if (index+1 >= buffer.length) growBuffer();
					buffer[index++] = BACKSLASH;
					buffer[index++] = ch;
					continue;
				}
				// A backslash that is the last char ends the read, and the text gathered for that
				// column is not stored.
				break;
			} else if(ch == NEWLINE) {
				// An empty line still counts: it stores one empty column and returns true.
				fieldFound = true;
				record.set(columnIndex, buffer, index);
				break;
			} else if(ch == TAB) {
				fieldFound = true;
				// Record.set copies the chars, so index can restart at 0 and the buffer can be
				// reused for the next column.
				record.set(columnIndex++, buffer, index);
				index = 0;
				continue;
			}
			if (index >= buffer.length) growBuffer();					
			buffer[index++] = ch;
		}
		return fieldFound;
	}
	
	private void growBuffer ()
	{
		// Doubles the capacity, from 32768 to 65536 on the first growth, and keeps the chars
		// already read.
		final long newSize = buffer.length * 2;
		if (newSize > (long)Integer.MAX_VALUE)
			throw new RuntimeException ("Attempted to grow buffer to " + newSize + " bytes (greater than Integer.MAX_VALUE)");
		if (logger.isTraceEnabled())
			logger.trace ("Growing buffer to " + newSize + " bytes");
		final char[] newBuffer = new char[(int)newSize];
		System.arraycopy (buffer, 0, newBuffer, 0, buffer.length);
		buffer = newBuffer;
	}
	
	public boolean readLine(final String recordString, final Record record) throws IOException{
		// Replaces the current reader, so later readLine(Record) calls continue from this string.
		reader = new StringReader(recordString);
		return readLine(record);
	}
	
	/**
	 * Closes the underlying reader.
	 */
	public void close() throws IOException {
		reader.close();
	}
}
