package com.evdalor.common.etl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Class for reading Comma Separated files.
 *
 */
public class DelimitedFileReader {

    private static final char BACKSLASH = '\\';
    private static final char NEWLINE = '\n';
    private static final int INITIAL_SIZE = 32768;
    private static final String DEFAULT_CHAR_SET = "UTF8";
    /**
     * With quotedFields, quote characters are removed from the field text and only toggle whether
     * the delimiter is literal.
     */
    private static final char QUOTE = '\"';

    /**
     * setDelimiter and setQuotedFields take effect on the next character read, including in the
     * middle of a file.
     */
    private char delimiter = ',';
    private boolean quotedFields = true;
    private char[] buffer = new char[INITIAL_SIZE];

    private Reader reader;

    /**
     * Creates and opens the file.
     *
     * @param file the file to open
     * @throws IOException thrown when there is difficulty with the file
     */
    public DelimitedFileReader(File file) throws IOException {
        this(file, DEFAULT_CHAR_SET);
    }

    /**
     * Creates and opens the file with the specified inputstream
     *
     * @param inputStream inputstream to open from
     * @throws IOException thrown when there is difficulty with the file
     */
    public DelimitedFileReader(InputStream inputStream) throws IOException {
        this(inputStream, DEFAULT_CHAR_SET);
    }

    /**
     * Creates and opens the file using the specified character set
     *
     * @param file    the file to open
     * @param charSet the charset to encode the file as
     * @throws IOException thrown when there is difficulty with the file
     */
    public DelimitedFileReader(File file, String charSet) throws IOException {
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charSet));
    }

    /**
     * Creates and opens the file using the specified character set and inputstream
     *
     * @param inputStream inputstream to open from
     * @param charSet     the charset to encode the inputstream as as
     * @throws IOException thrown when there is difficulty with the file
     */
    public DelimitedFileReader(InputStream inputStream, String charSet) throws IOException {
        reader = new BufferedReader(new InputStreamReader(inputStream, charSet));
    }

    /**
     * Creates and opens the file using the specified character set and a custom delimiter
     *
     * @param file    the file to open
     * @param delimiter the char to use as the delimiter (defaults to ',')
     * @throws IOException thrown when there is difficulty with the file
     */
    public DelimitedFileReader(File file, char delimiter) throws IOException {
        this(file, DEFAULT_CHAR_SET, delimiter);
    }

    /**
     * Creates and opens the file using the specified character set and a custom delimiter
     *
     * @param inputStream inputstream to open from
     * @param delimiter the char to use as the delimiter (defaults to ',')
     * @throws IOException thrown when there is difficulty with the file
     */
    public DelimitedFileReader(InputStream inputStream, char delimiter) throws IOException {
        this(inputStream, DEFAULT_CHAR_SET, delimiter);
    }

    /**
     * Creates and opens the file using the specified character set and a custom delimiter
     *
     * @param file    the file to open
     * @param charSet the charset to encode the file as
     * @param delimiter the char to use as the delimiter (defaults to ',')
     * @throws IOException thrown when there is difficulty with the file
     */
    public DelimitedFileReader(File file, String charSet, char delimiter) throws IOException {
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charSet), delimiter);
        this.delimiter = delimiter;
    }

    /**
     * Creates and opens the file using the specified character set and a custom delimiter
     *
     * @param inputStream inputstream to open from
     * @param charSet     the charset to encode the inputstream as as
     * @param delimiter the char to use as the delimiter (defaults to ',')
     * @throws IOException thrown when there is difficulty with the file
     */
    public DelimitedFileReader(InputStream inputStream, String charSet, char delimiter) throws IOException {
        reader = new BufferedReader(new InputStreamReader(inputStream, charSet));
        this.delimiter = delimiter;
    }

    /**
     * Creates and opens the file using the specified character set and a custom delimiter
     *
     * @param file    the file to open
     * @param delimiter the char to use as the delimiter (defaults to ',')
     * @param quotedFields true if fields can be quoted false otherwise
     * @throws IOException thrown when there is difficulty with the file
     */
    public DelimitedFileReader(File file, char delimiter, boolean quotedFields) throws IOException {
        this(file, DEFAULT_CHAR_SET, delimiter, quotedFields);
    }

    /**
     * Creates and opens the file using the specified character set and a custom delimiter
     *
     * @param inputStream inputstream to open from
     * @param delimiter the char to use as the delimiter (defaults to ',')
     * @param quotedFields true if fields can be quoted false otherwise
     * @throws IOException thrown when there is difficulty with the file
     */
    public DelimitedFileReader(InputStream inputStream, char delimiter, boolean quotedFields) throws IOException {
        this(inputStream, DEFAULT_CHAR_SET, delimiter, quotedFields);
    }

    /**
     * Creates and opens the file using the specified character set and a custom delimiter
     *
     * @param file    the file to open
     * @param charSet the charset to encode the file as
     * @param delimiter the char to use as the delimiter (defaults to ',')
     * @param quotedFields true if fields can be quoted false otherwise
     * @throws IOException thrown when there is difficulty with the file
     */
    public DelimitedFileReader(File file, String charSet, char delimiter, boolean quotedFields) throws IOException {
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charSet), delimiter);
        this.delimiter = delimiter;
        this.quotedFields = quotedFields;
    }

    /**
     * Creates and opens the file using the specified character set and a custom delimiter
     *
     * @param inputStream inputstream to open from
     * @param charSet     the charset to encode the inputstream as as
     * @param delimiter the char to use as the delimiter (defaults to ',')
     * @param quotedFields true if fields can be quoted false otherwise
     * @throws IOException thrown when there is difficulty with the file
     */
    public DelimitedFileReader(InputStream inputStream, String charSet, char delimiter, boolean quotedFields) throws IOException {
        reader = new BufferedReader(new InputStreamReader(inputStream, charSet));
        this.delimiter = delimiter;
        this.quotedFields = quotedFields;
    }

    /**
     * Sets the delimiter
     * @param delimiter  if you want something other than a comma (','), a semicolon (';') perhaps
     */
    public void setDelimiter(char delimiter) {
        this.delimiter = delimiter;
    }

    /**
     * Controls whether quoted fields are in use by the CSV file
     * @param quotedFields  true if the fields are optionally quoted, false if they are not
     */
    public void setQuotedFields(boolean quotedFields) {
        this.quotedFields = quotedFields;
    }

    /**
     * Reads a line from the file, will return false when there are no more lines left - check for
     * that to know when you are done.
     * <p/>
     * If true a line was returned and the record is populated with the data.
     *
     * @param record the record object to populate
     * @return true if a line was processed false if it wasn't and likely there are no more lines
     * @throws IOException
     */
    public boolean readLine(Record record) throws IOException {
        // The record is cleared first, so columns from the previous line never carry over.
        record.reset();

        int index = 0;
        int columnIndex = 0;
        boolean fieldFound = false;
        boolean inQuotedString = false;

        while (true) {

            // On end of stream, read() returns -1, which casts to char 65535 (0xFFFF). A literal
            // U+FFFF in the input is therefore treated as end of input as well.
            char ch = (char) reader.read();

            if (ch == -1 || ch == 65535) {
                if (index > 0) {
                    record.set(columnIndex, buffer, index);
                    fieldFound = true;
                }
                break;
            }

            // The backslash and the next character are both stored as-is. This escapes a quote,
            // the delimiter, or a newline from its special meaning.
            if (ch == BACKSLASH) {
                ch = (char) reader.read();

                if (ch == -1 || ch == 65535) {
                    break;
                }

                // Two chars are written, so there must be room for index and index + 1.
                if (index + 1 >= buffer.length) {
                    growBuffer();
                }

                buffer[index++] = BACKSLASH;
                buffer[index++] = ch;

                continue;
            } else if (ch == NEWLINE) {
                // An empty line stores one empty field in column 0 and returns true.
                record.set(columnIndex, buffer, index);
                fieldFound = true;
                break;
            } else if (ch == QUOTE && quotedFields) {
                if (inQuotedString) {
                    inQuotedString = false;
                } else {
                    inQuotedString = true;
                }
                continue;
            } else if (ch == delimiter && quotedFields && !inQuotedString) {
                record.set(columnIndex++, buffer, index);
                index = 0;
                fieldFound = true;
                continue;
            } else if (ch == delimiter && !quotedFields) {
                record.set(columnIndex++, buffer, index);
                index = 0;
                fieldFound = true;
                continue;
            }

            if (index >= buffer.length) {
                growBuffer();
            }

            buffer[index++] = ch;
        }

        // False only when the stream ended before any character, delimiter or newline was seen on
        // this call.
        if (!fieldFound) {
            // If no fields were found then we are at the EOF
            return false;
        }

        return true;
    }

    /**
     * Doubles capacity (32768 to 65536) and keeps the characters already read.
     */
    private void growBuffer() {
        int newSize = buffer.length * 2;
        System.out.println("Growing buffer to " + newSize + " bytes");
        char[] newBuffer = new char[newSize];
        System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
        buffer = newBuffer;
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
