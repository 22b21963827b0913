package com.evdalor.nio;

import com.evdalor.common.instrumentation.Counter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * A NioConnection holds a single connection made to a NioServer.
 */
public class NioConnection implements NioResponseWriter {

	/**
	 * Nio Server this connection belongs to.
	 */
	private NioServer server;

	/**
	 * Configuration we use.
	 */
	private NioServerConfig config;

	/**
	 * The actual socket channel.
	 */
	private SocketChannel socketChannel;

	/**
	 * ByteBuffer used when recieving packets.
	 */
	private ByteBuffer buffer;

	/**
	 * Total buffer for all the smaller buffers.
	 */
	private NioByteBuffer byteBuffer;

	/**
	 * Protocol handler for processing data we get.
	 */
	private NioProtocolHandler protocolHandler;

	/**
	 * One counter for all connections. Its value is narrowed to int for the id.
	 */
	public static final Counter counter = new Counter();

	/**
	 * ID of this connection.
	 */
	private int id;

	/**
	 * IP address of the client who is communicating with us.
	 */
	private String clientIpAddress;

	/**
	 * User object for use by developers.
	 */
	private Object userObject;

	/**
	 * Constructor.
	 *
	 * @param server NioServer this connection belongs to.
	 * @param config NioServerConfig object.
	 * @param socketChannel Socket channel to use.
	 * @param protocolHandler Protocol handler for incoming data.
	 */
	public NioConnection(NioServer server, NioServerConfig config, SocketChannel socketChannel,
			NioProtocolHandler protocolHandler) {
		this.server = server;

		this.config = config;

		this.socketChannel = socketChannel;

		// protocol handler used for recieving messages.
		this.protocolHandler = protocolHandler;

		// buffer for incoming messages.
		buffer = ByteBuffer.allocateDirect(config.getInitialMessageBufferSize());

		// generate connection ID.
		id = (int)counter.increment();

		// IP of the client that is communicating with us.
		clientIpAddress = socketChannel.socket().getInetAddress().getHostAddress();
	}

	/**
	 * Get connection unique ID.
	 *
	 * @return Connection unique ID.
	 */
	public int getId() {
		return id;
	}

	/**
	 * Get accompanying user object.
	 *
	 * @return Accompanying user object.
	 */
	public Object getUserObject() {
		return userObject;
	}

	/**
	 * Set accompanying user object.
	 *
	 * @param userObject Accompanying user object.
	 */
	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}

	/**
	 * Get the IP address of the client.
	 *
	 * @return IP address of connected client.
	 */
	public String getClientIpAddress() {
		return clientIpAddress;
	}

	/**
	 * Read the message into the buffer.
	 */
	public void doRead() throws Exception {

		// byteBuffer survives between calls while it still holds unprocessed bytes, so partial
		// messages accumulate across reads.
		if (byteBuffer == null) {
			allocateMessageBuffer();
		}

		int count;

		// clear the buffer ready to recieve a message
		buffer.clear();

		// Loops until the channel has no data (0) or reaches end of stream (-1). count keeps that
		// last value for the check at 854.
		while ((count = socketChannel.read(buffer)) > 0) {
			server.recordBytesRead(count);
			buffer.flip();

			// transfer bytes to the byte buffer.
			if (buffer.hasArray()) {
				// A buffer from allocateDirect normally has no backing array, so the count-based
				// copy below is the usual path.
				byteBuffer.append(buffer.array());
			} else {
				byteBuffer.append(buffer, count);
			}

			buffer.clear();

			// pass the data to the protocol handler.
			if (protocolHandler.processBuffer(this, byteBuffer, this) == true) {
				server.recordMessageRead();

				// the handler is done with the data for now.
				break;
			}
		}

		// destory the buffer if no data left, otherwise keep hold of it until finished
		if (byteBuffer.getIndex() == 0) {
			deallocateMessageBuffer();
		}

		// End of stream closes the connection after the final data was handed to the handler.
		// close also drops any leftover bytes.
		if (count < 0) {
			// Close the network connection and return
			close();
		}
	}

	/**
	 * Write a response out to the client
	 *
	 * @param responseBytes Response bytes to write.
	 * @throws IOException on any io error.
	 */
	public void write(byte[] responseBytes) throws IOException {
		ByteBuffer[] buffers = new ByteBuffer[1];
		buffers[0] = ByteBuffer.wrap(responseBytes);
		write(buffers);
	}

	/**
	 * Write the data out given the sent byte buffers.
	 *
	 * @param buffers Byte buffers to send to the client.
	 */
	public void write(ByteBuffer[] buffers) throws IOException {

		// figure out how much data we need to send to the client.
		long totalResponseBytes = 0;
		// The total comes from limit(), which equals the bytes to send only when positions start
		// at zero, as with ByteBuffer.wrap.
		for (int i=0; i<buffers.length; i++) {
			totalResponseBytes += buffers[i].limit();
		}

		// start off with none sent.
		int totalBytesWritten = 0;

		// lock on the connection while writing a message back
		synchronized(this) {
			// Holding the lock until every byte is sent keeps concurrent responses on this
			// connection from interleaving.
			while (totalBytesWritten < totalResponseBytes) {
				// send as much data as possible.
				long bytesWritten = socketChannel.write(buffers);

				totalBytesWritten += bytesWritten;
			}
		}
		server.recordBytesWritten(totalBytesWritten);
	}

	/**
	 * Allocate message buffer.
	 */
	private void allocateMessageBuffer() {
		byteBuffer = new NioByteBuffer();
	}

	/**
	 * Destroy message buffer.
	 */
	private void deallocateMessageBuffer() {
		byteBuffer = null;
	}

	/**
	 * Close the socket channel.
	 */
	public void close() throws IOException {
		// Releases the buffer and channel before notifying the server, so the server sees an
		// already closed connection.
		deallocateMessageBuffer();
		socketChannel.close();
		server.connectionClosed(this);
	}
}
