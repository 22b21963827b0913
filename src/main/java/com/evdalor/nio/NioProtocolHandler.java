package com.evdalor.nio;

import java.nio.channels.SocketChannel;

/**
 * Callbacks driven by NioConnection. processBuffer may be called repeatedly with the same
 * NioByteBuffer holding accumulated bytes. Consumed bytes should be removed so the connection can
 * release the buffer once its index reaches 0.
 */
public interface NioProtocolHandler {

	/**
	 * Process a new connection - i.e. set up stuff for the underlying protocol.
	 *
	 * @param nioConnection Connection that has been created.
	 * @param socketChannel Socket channel from the client.
	 */
	void newConnection(NioConnection nioConnection, SocketChannel socketChannel) throws Exception;

	/**
	 * Called when a connection is closed so that the protocol handler always gets informed.
	 *
	 * @param nioConnection Connection that is being closed.
	 * @throws Exception
	 */
	void connectionClosed(NioConnection nioConnection) throws Exception;

	/**
	 * Process bytes of the buffer into a message.
	 *
	 * @param nioConnection Nio Connection bytes are comming from.
	 * @param byteBuffer NioByteBuffer containing bytes to process.
	 * @param responseWriter Object that allows responses to be written back to the client
	 * @return true when the connection should stop reading for now
	 */
	boolean processBuffer(NioConnection nioConnection, NioByteBuffer byteBuffer, NioResponseWriter responseWriter)
			throws Exception;
}
