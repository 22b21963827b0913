package com.evdalor.common.messaging.common;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * This buffer holds the data when reading, or adding to the message buffer.
 * The buffer can restart at 0 when the current package has been read,
 * without missing the start of the next package. If more room is needed in
 * the buffer, then it will automatically be expanded.
 * 
 * Note: this class is not thread safe nor does it try to be.
 */
public class XByteBuffer  {
    private static final Logger logger = LoggerFactory.getLogger(XByteBuffer.class);

    /**
     * Only bytes 0..index-1 are valid; the array may be longer. Growth replaces the array, so a
     * reference taken from getBuffer(false) does not see appends made after a growth.
     */
    private byte[] buffer = null;

    private int index = 0;

    private int padding = 256;

    /**
     * Shared scratch for append(int), reused on every call, so one instance must not be used from
     * two threads at once.
     */
    final byte[] temp = new byte[4];

    /**
     * Constructs a new byte buffer of default size 1024
     */
    public XByteBuffer() {
        this(1024);
    }

    /**
     * Constructs a new byte buffer of the given size
     * @param initialSize The default size for this byte buffer
     */
    public XByteBuffer(int initialSize) {
        buffer = new byte[initialSize];
        // Ids come from a static counter, so the class lock guards it even though instances are
        // not thread safe. equals and hashCode use only this id.
        synchronized(XByteBuffer.class) {
            id = nextId++;
        }
    }

    /**
     * Returns the current write position in the buffer
     * @return The number of valid bytes in the buffer
     */
    public int getIndex() {
        return this.index;
    }

    public int getBufferLength() {
        return buffer.length;
    }

    /**
     * Appends data to the end of the byte buffer, increasing it's size if
     * necessary.
     * @param b data to be appended
     * @param len The number of bytes to be added
     * @throws IOException
     */
    public void append(ByteBuffer b, int len) throws IOException {
        // b.get throws BufferUnderflowException if fewer than len bytes remain in b. On success
        // the position of b advances by len.
        if ((index + len) > buffer.length)
            ensureCapacity(len);
        b.get(buffer, index, len);
        index = index + len;
    }

    /**
     * Appends a single byte to the end of the byte buffer
     *
     * @param b data to be appended
     * @throws IOException
     */
    public void append(byte b) throws IOException {
        if ((index + 1) > buffer.length)
            ensureCapacity(1);
        buffer[index++] = b;
    }

    /**
     * Adds a 4 byte int to the byte buffer.
     *
     * @param i data to be added
     * @throws IOException
     */
    public void append(int i) throws IOException {
        // Big-endian, matching IOHelper.readInt: 258 becomes 00 00 01 02.
        temp[0] = (byte) ((i >>> 24) & 0xFF);
        temp[1] = (byte) ((i >>> 16) & 0xFF);
        temp[2] = (byte) ((i >>> 8) & 0xFF);
        temp[3] = (byte) (i & 0xFF);
        append(temp);
    }

    /**
     * Adds a String to the byte buffer. The string is written as a length
     * integer followed by the string bytes.
     *
     * @param s data to be added
     * @throws IOException
     */
    public void append(String s) throws IOException {
        // getBytes uses the platform default charset, and the prefix counts bytes, not chars. For
        // example, "abc" appends 7 bytes.
        byte[] b = s.getBytes();
        append(b.length);
        append(b);
    }

    /**
     * Appends data to the end of the byte buffer, increasing it's size if
     * necessary.
     * @param b data to be appended
     * @throws IOException
     */
    public void append(byte[] b) throws IOException {
        if ((index + b.length) > buffer.length)
            ensureCapacity(b.length);
        System.arraycopy(b,0,buffer,index,b.length);
        index = index + b.length;
    }

    /**
     * Discards the data before the offset, moving the remaining bytes to the
     * start of the buffer. If offset is not before the current position, the
     * buffer is emptied.
     *
     * @param offset 
     */
    public void deleteBefore(int offset) {
        // Example: with index 10 and offset 4, 6 bytes remain; they move from 4..9 to 0..5 and
        // index becomes 6. The forward copy works because the target always lies before the
        // source. Capacity is unchanged.
        if ( index > offset ) {
            int left = index-offset;
            if ( left < offset ) {
                System.arraycopy(this.buffer, offset, this.buffer, 0, left);
            } else {
                for (int i=0; i<left; i++) {
                    this.buffer[i] = this.buffer[offset+i];
                }
            }
            index = left;
        } else {
            index = 0;
        }

    }

    /**
     * Clears the buffer. Resets the pointer to the beginning of
     * the buffer.
     */
    public void reset() {
        index = 0;
    }

    /**
     * Returns the internal byte array. This array can be larger
     * than the actual valid bytes in the array. Use getIndex() to
     * find the actual valid number of bytes.
     * @param clone - if true, the byte array returned is a copy of the internal
     *   byte array.
     * @return the internal byte array
     */
    public byte[] getBuffer(boolean clone) {
        if (clone) {
            // The copy is index bytes long and holds only the valid bytes. An empty buffer gives a
            // zero-length array.
            byte[] ret = new byte[index];
            System.arraycopy(buffer, 0, ret, 0, index);
            return ret;
        } else {
            return buffer;
        }
    }


    /**
     * Returns the internal byte array
     * @return the internal byte array
     */
    public byte[] getBuffer() {
        return getBuffer(false);
    }


    private void ensureCapacity(int remaining) throws IOException{
        // Grows to exactly what is needed plus 256 bytes of padding. For example, index 1000 plus
        // 100 more bytes gives 1356.
        int newLength = index + remaining + padding;
        if (logger.isTraceEnabled()) {
            logger.trace("Growing buffer to " + newLength + " byte(s)");
        }
        byte[] newbuffer = new byte[newLength];
        System.arraycopy(buffer, 0, newbuffer, 0, buffer.length);
        buffer = newbuffer;
    }

    /**
     * Creates a printable String representation of a byte buffer.
     */
    public static String toHexString(byte[] buffer, int offset, int length) {
        // Output is two hex digits per byte separated by single spaces, 3*length-1 chars in total.
        // A length of 0 gives an empty string.
        StringBuilder b = new StringBuilder(length*2);
        for (int i=0; i<length; i++) {
            if (i>0) {
                b.append(' ');
            }
            String hex = Integer.toHexString(buffer[offset+i] & 0xff);
            if (hex.length()==1) {
                b.append('0');
            }
            b.append(hex);
        }
        return b.toString();
    }

    /**
     * Creates a printable String representation of a byte buffer.
     * @return a printable String representation of the byte buffer.
     */
    public String toHexString() {
        return toHexString(buffer, 0, index);
    }

    /**
     * Writes data from the buffer to TRACE level logging output.
     */
    public void dump() {
        logger.trace("XByteBuffer: " + toHexString());
    }

    private int id;
    private static int nextId = 1;

    @Override public int hashCode() {
        return id;            
    }

    /**
     * Equality is by id, not by content, so two buffers holding the same bytes are unequal.
     */
    @Override public boolean equals(Object obj) {
        if (obj==null || !(obj instanceof XByteBuffer) ) {
            return false;
        }
        return id == ((XByteBuffer) obj).id;
    }
}
