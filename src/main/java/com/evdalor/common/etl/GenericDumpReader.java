/*
 * Splits character input into records: a tab ends a field, a newline ends the record, and a
 * backslash keeps the next character inside the field together with the backslash itself.
 * Characters collect in one growable buffer that is reused for every field and line, and each
 * finished field is handed to Record.set with its length. Input comes from a file or stream
 * decoded with the given character set, UTF8 by default, or from a string passed to
 * readLine(String, Record).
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

public class GenericDumpReader implements DumpReader {

    private final static Logger logger = LoggerFactory.getLogger(GenericDumpReader.class);
    
    private final static char BACKSLASH = '\\';
    private final static char NEWLINE = '\n';
    private final static char TAB = '\t';
    
    /**
     * Buffer capacity in chars; it doubles whenever a field would not fit.
     */
    private final static int INITIAL_SIZE = 32 * 1024;
    
    private final static String DEFAULT_CHAR_SET = "UTF8";
    
    private char[] chars = new char[INITIAL_SIZE];
    
    private Reader reader;
    
    public GenericDumpReader() {
    }

    public GenericDumpReader(File dumpFile)  throws IOException {
        this(dumpFile, DEFAULT_CHAR_SET);
    }
    
    public GenericDumpReader(InputStream in)  throws IOException {
    	this(in, DEFAULT_CHAR_SET);
    }

    public GenericDumpReader(File dumpFile, String charSet)  throws IOException {
        reader = new BufferedReader(
            new InputStreamReader(
                new FileInputStream(dumpFile), charSet
            )
        );
    }
    
    public GenericDumpReader(InputStream in, String charSet)  throws IOException {
        reader = new BufferedReader(
            new InputStreamReader(
                in, charSet
            )
        );
    }
        
    @Override
    public boolean readLine(Record record) throws IOException {
        if (reader == null) {
            throw new IOException("The reader must be initialzed. Ensure that the proper constructor has been selected which provides a File or InputStream.");
        }
        int c;
        char ch;
        record.reset();
        int idx = 0;
        int fieldIndex = 0;
        boolean result = false;
LOOP:   while((c = reader.read()) != -1) {
            ch = (char)c;
            if (ch == BACKSLASH) {    
                c = reader.read();
                if (c != -1) {
                    ch = (char)c;
                    // Keep the escape sequence as-is, so an escaped line break or tab stays inside the field
                    if (idx + 1 >= chars.length) {
                        growBuffer();
                    }
                    chars[idx++] = BACKSLASH;
                    chars[idx++] = ch;
                }
                else {
                    // A backslash as the last input character is dropped; the loop ends, and any
                    // chars gathered so far become the final field.
                    break LOOP;
                }
            }
            else if (ch == NEWLINE) {
                record.set(fieldIndex, chars, idx);
                result = true;
                break LOOP;
            }
            else if (ch == TAB) {
                record.set(fieldIndex++, chars, idx);
                // The buffer is rewound for the next field, so its earlier contents are
                // overwritten.
                idx = 0;
                result = true;
            }
            else {
                if (idx >= chars.length) {
                    growBuffer();
                }
                chars[idx++] = ch;
            }
        }
        // Only a non-empty tail is stored, so a record ending in a tab right before end of input
        // gets no extra empty field.
        if (c == -1 && idx > 0) {
            record.set(fieldIndex, chars, idx);
            result = true;
        }
        return result;
    }
    
    /**
     * Doubles the capacity and copies the chars gathered so far, for example from 32768 to 65536.
     */
    private void growBuffer() {
        long newSize = chars.length * 2;
        if (newSize > (long) Integer.MAX_VALUE) {
            throw new RuntimeException("Attempted to grow buffer to " + newSize + " bytes (greater than Integer.MAX_VALUE)");
        }
        if (logger.isTraceEnabled()) {
            logger.trace("Growing buffer to " + newSize + " bytes");
        }
        char[] newBuffer = new char[(int) newSize];
        System.arraycopy(chars, 0, newBuffer, 0, chars.length);
        chars = newBuffer;
    }
    
    @Override
    public boolean readLine(String recordStr, Record record) throws IOException {
        reader = new StringReader(recordStr);
        return readLine(record);
    }
    
    @Override
    public void close() throws IOException {
        if (reader != null) {
            reader.close();
        }
    }
    
}
