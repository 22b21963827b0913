package com.evdalor.nio;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A byte buffer that replaces ByteArrayOutputStream for performance.
 */
public class NioByteBuffer {

	/**
	 * Logger for debugging.
	 */
	private static final Logger logger = LoggerFactory.getLogger(NioByteBuffer.class);

	/**
	 * Buffer for stream data.
	 */
	private byte[] buffer;

	/**
	 * Current starting index within the buffer.
	 */
	private int index = 0;

	/**
	 * Padding to add to the buffer when we have to grow.
	 */
	private int padding = 256;

	/**
	 * Scratch space for append(int), shared by all calls on this instance, so concurrent appends
	 * would overwrite each other.
	 */
	final byte[] temp = new byte[4];

	/**
	 * nextId is only changed under the class lock at 480. The resulting id alone defines equals
	 * and hashCode, so two buffers with equal contents are still unequal.
	 */
	private static int nextId = 1;
	private int id;

	/**
	 * Constructor
	 */
	public NioByteBuffer() {
		this(1024);
	}

	/**
	 * Constructor
	 *
	 * @param initialBufferSize Initial buffer size.
	 */
	public NioByteBuffer(int initialBufferSize) {
		buffer = new byte[initialBufferSize];
		synchronized (NioByteBuffer.class) {
			id = nextId++;
		}
	}

	/**
	 * Get the current index.
	 *
	 * @return Current index.
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Get the current length of the buffer being used. This is different than getIndex() in that it gets the overall
	 * length of the buffer, not the current index.
	 *
	 * @return Length of the buffer.
	 */
	public int getBufferLength() {
		return buffer.length;
	}

	/**
	 * Append bytes to buffer.
	 *
	 * @param b
	 * @param length
	 * @throws IOException
	 */
	public void append(ByteBuffer b, int length) throws IOException {
		// Grows only when needed, to index + length + padding. For example, index 1000 plus 100
		// bytes on a 1024 array gives 1356.
		if (index + length > buffer.length) {
			ensureCapacity(length);
		}

		// ByteBuffer.get throws BufferUnderflowException if b has fewer than length bytes
		// remaining.
		b.get(buffer, index, length);
		index += length;
	}

	/**
	 * Append single byte to buffer.
	 *
	 * @param b Byte to append.
	 * @throws IOException Thrown on IO exception.
	 */
	public void append(byte b) throws IOException {
		if (index + 1 > buffer.length) {
			ensureCapacity(1);
		}

		buffer[index++] = b;
	}

	/**
	 * Example: 0x01020304 is appended as 01 02 03 04.
	 */
	public void append(int i) throws IOException {
		// big-endian byte ordering as per Java convention.
		temp[0] = (byte) ((i >>> 24) & 0xFF);
		temp[1] = (byte) ((i >>> 16) & 0xFF);
		temp[2] = (byte) ((i >>> 8) & 0xFF);
		temp[3] = (byte) (i & 0xFF);
		append(temp);
	}

	/**
	 * Append a string. The string length will be appended to the byte buffer first so we know how to parse it later.
	 *
	 * @param s String.
	 * @throws IOException IO Error.
	 */
	public void append(String s) throws IOException {
		// The prefix is the byte count in the platform default charset, not the character count,
		// so a reader must decode with the same charset.
		byte b[] = s.getBytes();
		this.append(b.length);
		this.append(b);
	}

	/**
	 * Append bytes to buffer.
	 *
	 * @param b Byte array to append.
	 * @throws IOException Thrown on IO exception.
	 */
	public void append(byte[] b) throws IOException {
		if (index + b.length > buffer.length) {
			ensureCapacity(b.length);
		}

		System.arraycopy(b, 0, buffer, index, b.length);
		index += b.length;
	}

	/**
	 * Delete data before the given message end marker.
	 *
	 * @param messageEndMarker Message end marker.
	 */
	public void deleteBefore(int messageEndMarker) {

		// only copy if we have something left.
		if (index > messageEndMarker) {
			// shift amount
			int surplus = index - messageEndMarker;

			// move everything to the left by the message end marker.
			System.arraycopy(buffer, messageEndMarker, buffer, 0, surplus);
			// Example: index 10 and marker 4 move bytes 4..9 to 0..5, leaving index 6.
			index = surplus;
		} else {
			// everything looks to have been processed.
			index = 0;
		}
	}

	/**
	 * Reset the index.
	 */
	public void reset() {
		index = 0;
	}

	/**
	 * Get the buffer, optionally making a copy trimmed to the current index.
	 *
	 * @param makeCopy True to make a copy, false not to.
	 * @return Byte array.
	 */
	public byte[] getBuffer(boolean makeCopy) {
		if (makeCopy) {
			// Without a copy, the caller gets the live array, including unused bytes past index.
			// That array is replaced whenever the buffer grows.
			byte[] ret = new byte[index];
			System.arraycopy(buffer, 0, ret, 0, index);
			return ret;
		} else {
			return buffer;
		}
	}

	/**
	 * Get byte array.
	 *
	 * @return Byte array.
	 */
	public byte[] getBuffer() {
		return buffer;
	}

	/**
	 * Make sure we have enough space, or grow it if not.
	 *
	 * @param growSize Size we need to grow by.
	 * @throws IOException
	 */
	private void ensureCapacity(int growSize) throws IOException {
		// allocate a new and larger buffer.
		byte[] newbuffer = new byte[index + growSize + padding];

		if (logger.isTraceEnabled()) {
			logger.trace("Growing buffer to " + (index + growSize + padding) + " byte(s)");
		}

		// copy across the data from the existing buffer.
		System.arraycopy(buffer, 0, newbuffer, 0, buffer.length);

		// replace the existing buffer with the new buffer
		buffer = newbuffer;
	}

	/**
	 * Convert buffer data to space seperated hex string.
	 *
	 * @param buffer
	 * @param offset
	 * @param length
	 * @return
	 */
	public static String toHexString(byte[] buffer, int offset, int length) {
		// A capacity hint only. The result is 3 * length - 1 characters, e.g. "0a ff 10" for three
		// bytes.
		StringBuilder b = new StringBuilder(length * 2);
		for (int i=0; i<length; i++) {
			if (i > 0) {
				b.append(' ');
			}
			String hex = Integer.toHexString(buffer[offset + i] & 0xff);
			// Pads single-digit values, so 0x0a becomes "0a" rather than "a".
			if (hex.length() == 1) {
				b.append('0');
			}
			b.append(hex);
		}

		return b.toString();
	}

	public String toHexString() {
		return toHexString(buffer, 0, index);
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof NioByteBuffer) {
			return id == ((NioByteBuffer)obj).id;
		} else {
			return false;
		}
	}

}
