/*
 * Writes records to a byte stream. Each record writes itself as one line of tab-separated fields.
 * close releases the stream once, and later flush or close calls do nothing.
 */
package com.evdalor.common.etl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * MySQL Specific implementation of DumpWriter.
 */
public class MySQLDumpWriter implements DumpWriter {

	private OutputStream outputStream;
	
	public MySQLDumpWriter(final File file, final boolean append) throws IOException{
		// Adds buffering over the file. Bytes may not reach disk until flush or close.
		outputStream = new BufferedOutputStream(new FileOutputStream(file, append));
	}
	
	public MySQLDumpWriter(final OutputStream outputStream) throws IOException{
		// Uses the given stream as is, with no buffering added.
		this.outputStream = outputStream;
	}

	/** deprecated - use write([Record]) instead.  */
	@Deprecated
	public void println(final Record record) throws IOException {
		write(record);
	}
	
	public void write(final Record record) throws IOException{
		record.write(outputStream);
	}
	
	public void flush() throws IOException {
		if(outputStream != null){
			outputStream.flush();
		}
	}
	
	public void close() throws IOException{
		if(outputStream != null){
			outputStream.close();
			// Clearing the field makes a second close, and the one in finalize, a no-op.
			outputStream = null;
		}
	}
	
	/**
	 * Last-resort close during garbage collection. Any error is swallowed.
	 */
	protected void finalize() throws Throwable{
		try
		{
			close();
		} catch (final Throwable t){}
		super.finalize();
	}

}
