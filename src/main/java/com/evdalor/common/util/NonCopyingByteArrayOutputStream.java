/*
 * Collects written bytes in a growable array that callers read in place. Only the first length()
 * bytes are valid, and reset rewinds the position so the array is reused.
 */
package com.evdalor.common.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This is like ByteArrayOutputStream except it does not have to be copied
 * from the internal buffer.
 */
public class NonCopyingByteArrayOutputStream extends OutputStream
{
	private byte[] buffer;
	private int offset;
	
	public NonCopyingByteArrayOutputStream() {
		this(128);
	}
	
	public NonCopyingByteArrayOutputStream(int initialSize) {
		buffer = new byte[initialSize];
	}
	
	public void reset() {
		offset = 0;
	}
	
	public int length() {
		return offset;
	}
	
	/**
	 * Growth replaces the array, so fetch it again after writing.
	 */
	public byte[] getBuffer() {
		return buffer;
	}
	
	
	
	@Override
	public void write(int i) throws IOException
	{
		ensureCapacity(1);
		
		buffer[offset++] = (byte)i;
	}

	@Override
	public void write(byte[] bytes) throws IOException
	{
		write(bytes, 0, bytes.length);
	}

	@Override
	public void write(byte[] bytes, int bytesOffset, int bytesLen) throws IOException
	{
		ensureCapacity(bytesLen);
		
		System.arraycopy(bytes, bytesOffset, buffer, offset, bytesLen);
		
		offset += bytesLen;
	}
	
	/**
	 * Sizes a new array to the need plus 128 spare bytes and copies only the written part. For
	 * example, offset 120 in 128 bytes plus a 20-byte write gives 268.
	 */
	private void ensureCapacity(int bytesLen) {
		if (offset + bytesLen > buffer.length) {
			byte[] newBuffer = new byte[offset + bytesLen + 128]; 	
			System.arraycopy(buffer,  0,  newBuffer,  0,  offset);
			buffer = newBuffer;
		}
	}

	@Override
	public void flush() throws IOException {
	}
	
	
	@Override
	public void close() throws IOException {
	}


	
}
