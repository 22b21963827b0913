package com.evdalor.nio;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Interface for writing back data to clients.
 */
public interface NioResponseWriter {

	/**
	 * NioConnection's implementation blocks until every byte has been sent.
	 */
	void write(byte[] bytes) throws IOException;

	void write(ByteBuffer[] byteBuffer) throws IOException;

}
