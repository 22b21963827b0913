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
 * Class for reading DB2 Exported Dump Data.
 *
 */
public class DB2DumpReader implements DumpReader {
	
	/** Logging **/
	private static final Logger logger = LoggerFactory.getLogger(DB2DumpReader.class);

    /**
     * Only '\n' ends a record, so a "\r\n" file leaves the '\r' at the end of the last field.
     */
    private static final char BACKSLASH = '\\';
    private static final char NEWLINE = '\n';
    private static final char TAB = '\t';
    private static final int INITIAL_SIZE = 32768;
    private static final String DEFAULT_CHAR_SET = "UTF8";


    /**
     * Quote characters are kept in the field text. Outside quotes, TAB separates columns and
     * NEWLINE ends the record; inside quotes both are ordinary characters.
     */
    private static final char QUOTE = '\"';

    private char[] buffer = new char[INITIAL_SIZE];

    /**
     * Null only after the no-argument constructor, until readLine(String, Record) installs a
     * StringReader.
     */
    private Reader reader;

    public DB2DumpReader() { }

    /**
     * Creates and opens the file.
     *
     * @param file the file to open
     * @throws IOException thrown when there is difficulty with the file
     */
    public DB2DumpReader(File file) throws IOException {
        this(file, DEFAULT_CHAR_SET);
    }

    /**
     * Creates and opens the file with the specified inputstream
     *
     * @param inputStream inputstream to open from
     * @throws IOException thrown when there is difficulty with the file
     */
    public DB2DumpReader(InputStream inputStream) throws IOException {
        this(inputStream, DEFAULT_CHAR_SET);
    }

    /**
     * Creates and opens the file using the specified character set
     *
     * @param file    the file to open
     * @param charSet the charset to encode the file as
     * @throws IOException thrown when there is difficulty with the file
     */
    public DB2DumpReader(File file, String charSet) throws IOException {
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charSet));
    }

    /**
     * Creates and opens the file using the specified character set and inputstream
     *
     * @param inputStream inputstream to open from
     * @param charSet     the charset to encode the inputstream as as
     * @throws IOException thrown when there is difficulty with the file
     */
    public DB2DumpReader(InputStream inputStream, String charSet) throws IOException {
        reader = new BufferedReader(new InputStreamReader(inputStream, charSet));
    }

    /**
     * Reads a line from the file, will return false when there are no more lines left - check for
     * that to know when you are done.
     *
     * If true a line was returned and the record is populated with the data.
     *
     * @param record the record object to populate
     * @return true if a line was processed false if it wasn't and likely there are no more lines
     * @throws IOException
     */
    public boolean readLine(Record record) throws IOException {

        if (reader == null) {
            throw new IOException("The reader must be initialzed. Ensure that the proper constructor has "
                + "been selected which provides a File or InputStream.");
        }

        // The record is cleared first, so columns from the previous line never carry over.
        record.reset();

        int index = 0;
        int columnIndex = 0;
        boolean fieldFound = false;
        boolean inString = false;

        int nextValue = reader.read();

        while (nextValue != -1) {

            char ch = (char) nextValue;

            // The opening quote is stored and switches to string mode, so tabs and newlines that
            // follow stay in the field.
            if (!inString && ch == QUOTE) {
                // found a quote
                if (index + 1 >= buffer.length) {
                    growBuffer();
                }
                buffer[index++] = ch;
                inString = true;
            } else if (inString && ch == QUOTE) {
                // Exiting a string, peek ahead to see if we are actually inside a double quoted string
                if (index + 1 >= buffer.length) {
                    growBuffer();
                }
                buffer[index++] = QUOTE;

                // Reads one character ahead. A second quote means a doubled quote: both are stored
                // and string mode continues.
                nextValue = reader.read();

                // If the stream ends right after the closing quote, the loop stops here and the
                // field is stored after the loop.
                if (nextValue == -1) {
                    // We've reached the end
                    break;
                }

                if (nextValue != QUOTE) {
                    // The peeked character is processed on the next pass
                    inString = false;
                    // Skips the read at the bottom of the loop, because nextValue already holds
                    // the peeked character.
                    continue;
                } else {
                    ch = (char) nextValue;
                    if (index + 1 >= buffer.length) {
                        growBuffer();
                    }
                    buffer[index++] = ch;
                }


            } else if (!inString && ch == NEWLINE) {
                // An empty line still stores one empty field in column 0 and returns true.
                record.set(columnIndex, buffer, index);
                fieldFound = true;
                index = 0;
                break;
            } else if (!inString && ch == TAB) {
                record.set(columnIndex++, buffer, index);
                index = 0;
                fieldFound = true;
            } else {
                if (index >= buffer.length) {
                    growBuffer();
                }

                buffer[index++] = ch;
            }

            nextValue = reader.read();
        }

        // Stores the last field of a final line that has no trailing newline. A line ending in a
        // tab at end of stream adds no empty last column, because index is 0.
        if (index > 0) {
            record.set(columnIndex, buffer, index);
            fieldFound = true;
        }

        return fieldFound;
    }

    /**
     * Doubles capacity (32768 to 65536) and keeps the characters already read.
     */
    private void growBuffer() {
        long newSize = buffer.length * 2;

        if (newSize > Integer.MAX_VALUE) {
            throw new RuntimeException("Attempted to grow buffer to " + newSize + " bytes (greater than Integer.MAX_VALUE)");
        }

        if (logger.isTraceEnabled()) {
            logger.trace("Growing buffer to " + newSize + " bytes");
        }

        char[] newBuffer = new char[(int) newSize];
        System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
        buffer = newBuffer;
    }

    /**
     * Replaces the current reader, so later readLine(Record) calls read from this string and not
     * the original source.
     */
    public boolean readLine(String recordString, Record record) throws IOException {
        reader = new StringReader(recordString);
        return readLine(record);
    }

    /**
     * Closes the underlying reader/stream.
     *
     * @throws IOException
     */
    public void close() throws IOException {
        reader.close();
    }

}
