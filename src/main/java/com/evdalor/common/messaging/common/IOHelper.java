package com.evdalor.common.messaging.common;

import com.evdalor.common.logging.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Common methods for reading and writing message protocol messages.
 */
public class IOHelper {

    /**
     * Encode a message to a byte buffer.
     *
     * @param buffer the buffer to write the message to
     * @param offset the offset to start writing data at
     * @param messageType the type of message
     * @param data the message data
     * @param ackRequired true if an ACK response is to be sent
     * @return the offset just past the encoded message
     */
    public static int encodeMessageBytes(byte[] buffer, int offset, byte messageType, byte[] data, boolean ackRequired) {
        // Frame layout: 3 header bytes, a 4-byte sequence number, the ack flag, the type, a 4-byte
        // big-endian length, the data, then 3 footer bytes. The buffer must hold offset + 16 +
        // data.length bytes, so 512 bytes of data need 528. A smaller buffer throws
        // ArrayIndexOutOfBoundsException partway through writing.
        int i = offset;
        buffer[i++] = MessageConst.MSG_HEADER[0];
        buffer[i++] = MessageConst.MSG_HEADER[1];
        buffer[i++] = MessageConst.MSG_HEADER[2];
        // seq no 0, as writeMessageBytes(os, messageType, data, ackRequired) writes it
        buffer[i++] = 0;
        buffer[i++] = 0;
        buffer[i++] = 0;
        buffer[i++] = 0;
        buffer[i++] = ackRequired ? (byte) 1 : (byte) 0;
        buffer[i++] = messageType;
        // The length is data.length in big-endian order, so 300 is encoded as 00 00 01 2C.
        final int v = data.length;
        buffer[i++] = (byte) ((v >>> 24) & 0xFF);
        buffer[i++] = (byte) ((v >>> 16) & 0xFF);
        buffer[i++] = (byte) ((v >>> 8) & 0xFF);
        buffer[i++] = (byte) ((v >>> 0) & 0xFF);
        System.arraycopy(data, 0, buffer, i, data.length);
        i += data.length;
        buffer[i++] = MessageConst.MSG_FOOTER[0];
        buffer[i++] = MessageConst.MSG_FOOTER[1];
        buffer[i++] = MessageConst.MSG_FOOTER[2];
        return i;
    }

    /**
     * Write an encoded message to an output stream.
     *
     * @param os the stream to writer the message to
     * @param messageType the type of message
     * @param data the message data
     * @param ackRequired true if an ACK response is to be sent
     * @throws java.io.IOException
     */
    public static void writeMessageBytes(OutputStream os, byte messageType, byte[] data, boolean ackRequired) throws IOException {
        writeMessageBytes(os, 0, messageType, data, ackRequired);
    }

    /**
     * Write an encoded message to an output stream.
     *
     * @param os the stream to writer the message to
     * @param sequenceNumber the sequence number of the message
     * @param messageType the type of message
     * @param data the message data
     * @param ackRequired true if an ACK response is to be sent
     * @throws java.io.IOException
     */
    public static void writeMessageBytes(OutputStream os, int sequenceNumber, byte messageType, byte[] data, boolean ackRequired) throws IOException {
        // The 1024-byte scratch array only holds the 13-byte prefix and later the 3-byte footer.
        // The data is written straight from the caller's array, so its size is not limited by this
        // buffer.
        byte[] buffer = new byte[1024];
        int i = 0;
        buffer[i++] = MessageConst.MSG_HEADER[0];
        buffer[i++] = MessageConst.MSG_HEADER[1];
        buffer[i++] = MessageConst.MSG_HEADER[2];

        // seq no - bigendian encoding
        buffer[i++] = (byte) ((sequenceNumber >>> 24) & 0xFF);
        buffer[i++] = (byte) ((sequenceNumber >>> 16) & 0xFF);
        buffer[i++] = (byte) ((sequenceNumber >>> 8) & 0xFF);
        buffer[i++] = (byte) ((sequenceNumber >>> 0) & 0xFF);

        buffer[i++] = ackRequired ? (byte) 1 : (byte) 0;
        buffer[i++] = messageType;
        final int v = data.length;
        buffer[i++] = (byte) ((v >>> 24) & 0xFF);
        buffer[i++] = (byte) ((v >>> 16) & 0xFF);
        buffer[i++] = (byte) ((v >>> 8) & 0xFF);
        buffer[i++] = (byte) ((v >>> 0) & 0xFF);
        // The frame goes out in three separate writes and nothing here flushes. If the stream
        // buffers, the caller must flush it.
        os.write(buffer, 0, i);
        os.write(data);
        i = 0;
        buffer[i++] = MessageConst.MSG_FOOTER[0];
        buffer[i++] = MessageConst.MSG_FOOTER[1];
        buffer[i++] = MessageConst.MSG_FOOTER[2];
        os.write(buffer, 0, i);
    }

    /**
     * Read an int from the start of a byte buffer.
     *
     * @param seqBuffer the buffer to read from
     * @return the next integer in the buffer
     */
    public static int readInt(byte[] seqBuffer) {
        // Reads the first four bytes as big-endian, so 00 00 01 02 gives 258. Each byte is masked
        // with 0xFF so a negative byte does not sign-extend over the higher bits. The array needs
        // at least four bytes.
        return readInt(seqBuffer, 0);
    }


    /**
     * Read an int from a byte buffer at the specified offset.
     *
     * @param seqBuffer the buffer to read from
     * @param offset the offset to start reading from
     * @return the next integer in the buffer
     */    
    public static int readInt(byte[] seqBuffer, int offset) {
        // big endian decoding
        return ((seqBuffer[offset++] & 0xFF) << 24) +
            ((seqBuffer[offset++] & 0xFF) << 16) +
            ((seqBuffer[offset++] & 0xFF) << 8) +
            (seqBuffer[offset] & 0xFF);
    }

    /**
     * Block-reading method to read a fixed length of bytes from an input stream
     * into a byte buffer.
     *
     * @param is the input stream to read from
     * @param buffer the buffer to read data into
     * @param offset the offset to start writing data at
     * @param length the number of bytes to read
     * @throws IOException thown if an error occurs while reading data
     */
    public static void read(InputStream is, byte[] buffer, int offset, int length) throws IOException {
        // This loops because InputStream.read may return fewer bytes than asked for. A length of 0
        // returns at once without reading anything.
        int len = 0;
        int read = 0;
        while (len < length && ((read = is.read(buffer, offset + len, length - len)) > 0)) {
            len = len + read;
        }
        // Only a final read that returned -1 is reported as EOF. A read that returned 0 before
        // length was reached falls through to the short-read IOException below.
        if (read == -1) {
            throw new EOFException("Attempted to read " + length + " byte(s) but got EOF instead.");
        }
        if (len != length) {
            throw new IOException("Attempted to read " + length + " byte(s) but got " + len + " byte(s) instead.");
        }
    }

    /**
     * Compare two ACK responses (in byte format) for equality.
     *
     * @param ack one set of ACK bytes
     * @param ack2 another set of ACK bytes
     * @return true if the and the other both have the same ACK bytes
     */
    public static boolean ackEquals(byte[] ack, byte[] ack2) {
        // Only the first three bytes are compared, so both arrays need at least three elements.
        return ack[0] == ack2[0] && ack[1] == ack2[1] && ack[2] == ack2[2];
    }

    /**
     * Debug logging method for showing the contents of a byte buffer.
     *
     * @param logger the logger to write the contents of the debugging info to.
     * @param data the buffer to output
     */
    public static void showBytes(Logger logger, byte[] data) {
        // Logs eight bytes per debug line as two-digit hex, then logs any remainder. An empty
        // array logs nothing.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            String hex = Integer.toHexString(data[i] & 0xFF);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            b.append(hex).append(" ");
            if ((i + 1) % 8 == 0) {
                logger.debug(b.toString());
                b = new StringBuilder();
            }
        }
        if (b.length() > 0) {
            logger.debug(b.toString());
        }
    }
}
