package com.evdalor.common.etl;

import java.io.IOException;

/**
 * Callers loop on readLine until it returns false, then call close. The record is reset on every
 * call.
 */
public interface DumpReader {
	
    /**
     * Reads a line from the file, will return false when there are no more lines left - check for that to know when you are done.
     * 
     * If true a line was returned and the record is populated with the data.
     * 
     * @param record the record object to populate
     * @return true if a line was processed false if it wasn't and likely there are no more lines
     * @throws IOException
     */
    public boolean readLine(Record record) throws IOException;
    
    /**
     * Reads a line from the given string.
     * 
     * If true a line was returned and the record is populated with the data.
     * 
     * @param recordString the string representation of the record
     * @param record the record object to populate
     * @return true if a line was processed false if it wasn't
     * @throws IOException
     */
    public boolean readLine(String recordString, Record record) throws IOException;
    
    /**
     * Closes the underlying reader/stream.
     * 
     * @throws IOException
     */
    public void close() throws IOException;
    
}
