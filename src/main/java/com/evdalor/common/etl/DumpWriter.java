package com.evdalor.common.etl;

import java.io.IOException;

/**
 * Each write hands formatting to the record itself.
 */
public interface DumpWriter {

    /**
     * @Deprecated (call {@link #write(Record)})
     *  */
	@Deprecated
    public void println(Record record) throws IOException;

    /**
     * Writes the record.
     * 
     * @param record
     * @throws IOException
     */
    public void write(Record record) throws IOException;
    
    public void flush() throws IOException;
    /**
     * DB2DumpWriter makes repeated calls to close a no-op.
     */
    public void close() throws IOException;
}
