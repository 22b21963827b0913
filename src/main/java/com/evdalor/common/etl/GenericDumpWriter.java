/*
 * Writes records to a file or a caller-supplied stream, each record serializing itself through
 * Record.write. The file constructor buffers output, so flush or close is needed before it reaches
 * the file.
 */
package com.evdalor.common.etl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GenericDumpWriter implements DumpWriter {
    
    private OutputStream outputStream;
    
    public GenericDumpWriter(File dumpFile, boolean append) throws IOException {
        outputStream = new BufferedOutputStream(
                new FileOutputStream(dumpFile, append));
    }

    public GenericDumpWriter(OutputStream outputStream) throws IOException {
        this.outputStream = outputStream;
    }

    @Deprecated public void println(Record record) throws IOException {
        write(record);
    }
    
    public void write(Record record) throws IOException {
        record.write(outputStream);
    }
    
    public void flush() throws IOException {
        if (outputStream != null) {
            outputStream.flush();
        }
    }
        
    /**
     * Nulls the stream after closing, so a second close and any later flush do nothing; closing
     * also closes a caller-supplied stream.
     */
    public void close() throws IOException {
        if (outputStream != null) {
            outputStream.close();
            outputStream = null;
        }
    }
    
    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } catch (Throwable t) {
            // ignore
        }
        super.finalize();
    }

}
