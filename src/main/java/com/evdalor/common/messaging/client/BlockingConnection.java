/*
 * Holds one TCP socket to a server and runs a framed request-and-ack exchange over it. Each send
 * writes a message tagged with an increasing sequence number; when an ack is requested, it flushes
 * and then blocks reading the reply for that number. A reply is either a plain ack, an ack
 * carrying an encoded response message, or a failure ack that becomes a FailAckException. A read
 * or write error closes the socket, and the next send reconnects lazily. The public send retries
 * once on a fresh socket unless retry is off or the error was an ack timeout.
 */
package com.evdalor.common.messaging.client;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.messaging.Message;
import com.evdalor.common.messaging.MessageStream;
import com.evdalor.common.messaging.MessagingFactory;
import com.evdalor.common.messaging.common.IOHelper;
import com.evdalor.common.messaging.common.MessageConst;
import com.evdalor.common.messaging.common.XByteBuffer;
import com.evdalor.common.messaging.server.FailAckException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Maintains a blocking connection to a server. Also sends and waits for ACK messages.
 */
@Deprecated
public class BlockingConnection {
	
	private static final Logger logger = LoggerFactory.getLogger(BlockingConnection.class);
	private static final boolean DEBUG = logger.isDebugEnabled();
	/**
	 * Both flags are fixed when the class loads, not rechecked per call.
	 */
	private static final boolean TRACE = logger.isTraceEnabled();
	
	private Socket socket;
	private InputStream is;
	private OutputStream os;

	/** Sequence number buffer */
	private final byte[] seqBuffer = new byte[4];

	/** Ack buffer */
	private final byte[] ackBuffer = new byte[3];

	/**
	 * Read after a FAIL_ACK_WITH_ERROR_CODE ack: byte 0 is the error code, and byte 1 equal to 1
	 * means a length-prefixed error text follows.
	 */
	private final byte[] failAckInfoBuffer = new byte[2];

	/**
	 * Holds the four-byte length of that error text, decoded with IOHelper.readInt.
	 */
	private final byte[] failAckMsgLengthBuffer = new byte[4];

	/** We initialize this buffer to 1K, but it may increase as required */
	private byte[] failAckMsgBuffer = new byte[1024];

	/** Message buffers */
	private final byte[] header = new byte[9];
	/**
	 * Response body buffer, shared across replies; readMessageData grows it, and it keeps its
	 * larger size for later responses.
	 */
	private byte[] message = new byte[8192];
	private final byte[] footer = new byte[9];

	/**
	 * Reused for each failure-ack message and cleared before use.
	 */
	private final StringBuilder failAckText = new StringBuilder();

	/**
	 * Milliseconds; applied as the socket's SO_TIMEOUT only inside connect, so changing it on an
	 * open socket has no effect until the next connect.
	 */
	private int ackReadTimeout = 10000;
	private int receiveBufferSize = 43800;

	/**
	 * Starts at 1 and advances by one per send, including sends whose write fails; it is not reset
	 * on reconnect, and replies must echo it.
	 */
	private int nextSequenceNo = 1;
	
	String logPrefix;
	
	/**
	 * Shared counter incremented under the class lock in the constructor; the resulting id drives
	 * equals, hashCode and the log prefix.
	 */
	static int nextID = 1;
	int id;

	String server;
	int port;

	boolean retryOnFailure = true;

	/**
	 * Only records the address; no socket is opened until connect or the first send.
	 */
	public BlockingConnection(String server, int port) throws IOException {
		
		synchronized (BlockingConnection.class) {
			this.id = nextID++;
		}
		
		this.server = server;
		this.port = port;
		
		logPrefix = "[Conn #" + id + " (" + server + ":" + port + ")] ";
		
	}

	public boolean isRetryOnFailure() {
		return retryOnFailure;
	}

	public void setRetryOnFailure(boolean retryOnFailure) {
		this.retryOnFailure = retryOnFailure;
	}

	public int getAckReadTimeout() {
		return ackReadTimeout;
	}

	public void setAckReadTimeout(int ackReadTimeout) {
		this.ackReadTimeout = ackReadTimeout;
		if (socket != null) {
			logger.warn("setAckReadTimeout() called after socket created");
		}
	}

	public int getReceiveBufferSize() {
		return receiveBufferSize;
	}

	public void setReceiveBufferSize(int receiveBufferSize) {
		this.receiveBufferSize = receiveBufferSize;
	}

	/**
	 * Opens a socket only when none exists; close and the error paths set socket to null, so the
	 * next send reconnects.
	 */
	public synchronized void checkConnect() throws IOException {
		if (socket == null) {
			connect();
		}
	}
	
	/**
	 * Closes any existing socket first, then opens a new one with keep-alive, no Nagle delay and
	 * the ack read timeout, and wraps its streams in buffers.
	 */
	public synchronized void connect() throws IOException {
		
		if (socket != null) {
			try {
				socket.close();
				socket = null;
			} catch (Throwable th) {
				logger.warn(logPrefix + "Error closing before re-connect");
			}
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug(logPrefix + "Connecting...");
		}
		long start = DEBUG ? System.currentTimeMillis() : 0L;
	
		socket = new Socket();
		socket.setKeepAlive(true);
		socket.setTcpNoDelay(true);
		// Bounds each blocking read, which is how a SocketTimeoutException arises in readResponse.
		socket.setSoTimeout(ackReadTimeout);

		try {
			// The connect call takes no timeout argument, so it waits as long as the system's own
			// connect attempt does.
			socket.connect(new InetSocketAddress(server, port));
		} catch (IOException socketConnectException) {
			// Discard the unconnected socket so the next call connects again
			socket = null;
			throw socketConnectException;
		}
		
		is = new BufferedInputStream(socket.getInputStream());
		// Writes collect in this 8192-byte buffer until flushed; _send flushes only for acked
		// messages, leaving other flushes to flush().
		os = new BufferedOutputStream(socket.getOutputStream(), 8192);

		if (logger.isDebugEnabled()) {
			logger.debug(logPrefix + "Connected OK (took " + (System.currentTimeMillis() - start) + " ms)");
		}
	}
	
	/**
	 * Closes the socket if the object is collected while still connected.
	 */
	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	public synchronized Message send(Message message, boolean ack) throws IOException { 
		return send(message.getMessageType(), message.encode(), ack, null);
	}

	public synchronized void send(Message message, boolean ack, MessageStream stream) throws IOException { 
		send(message.getMessageType(), message.encode(), ack, stream);
	}

	public synchronized Message send(byte messageType, byte[] data, boolean ack) throws IOException {
		return send(messageType, data, ack, null);
	}

	/**
	 * Example: if a write fails with a reset socket and retry is on, the code reconnects and sends
	 * again under a new sequence number; a second failure propagates. Ack timeouts are not
	 * retried.
	 */
	public synchronized Message send(byte messageType, byte[] data, boolean ack, MessageStream stream) throws IOException {
		
		checkConnect();
		
		try {
			
			return _send(messageType, data, ack, stream);
			
		} catch (IOException ioe) {
			
			if (!retryOnFailure) {
				throw ioe;
			}
			
			// an ACK timeout is not retried
			if (ioe.getMessage() != null && ioe.getMessage().startsWith("ACK Timeout")) {
				// Both timeout errors built in this class begin with this text, and this prefix
				// check is how they are recognised.
				throw ioe;
			}

			if (logger.isDebugEnabled()) {
				logger.debug("Reconnecting to " + server + ":" + port + " and retrying send after an exception: " + ioe.getClass().getName() + ": " + ioe.getMessage());
			}
			
			// Opens a fresh socket; the error handlers have usually already closed and cleared the
			// old one.
			connect();
			
			return _send(messageType, data, ack, stream);
			
		}
	}
		
	private synchronized Message _send(byte messageType,
			byte[] data, boolean ack, MessageStream stream) throws IOException {

		// If we had a previous time-out, and the socket has been closed, then
		// re-open the connection
		if (socket == null) {
			connect();
		}

		// The number is taken before writing, so a failed write still uses up a number.
		int seq = nextSequenceNo++;
		
		if (TRACE) {
			logger.trace(logPrefix + "send(seq=" + seq + ") expecting " + (ack ? "ACK" : "NO_ACK"));
		}
	
		try {
    		IOHelper.writeMessageBytes(os, seq, messageType, data, ack);
		} catch (IOException e) {
			logger.error(logPrefix + "Failed to write message to socket", e);
			try {
				// Closing sets socket to null so the next call reconnects instead of reusing a
				// broken stream.
				close();
			} catch (IOException closeException) {
				// ignore
			}
			throw e;
		}
		if (TRACE) {
			logger.trace(logPrefix + "Sent message OK (seq=" + seq + ")");
		}

		if (ack) {
			
			if (TRACE) {
				logger.trace(logPrefix + "Expecting an ACK");
			}

			try {
				// The request must leave the buffer before blocking on the reply; otherwise the
				// read would wait for an ack the server never got the message for.
				os.flush();
			} catch (IOException e) {
				logger.error(logPrefix + "Failed to flush socket", e);
				try {
					close();
				} catch (IOException closeException) {
					// ignore
				}
				throw e;
			}
			
			if (stream == null) {

				if (TRACE) {
					logger.trace(logPrefix + "Expecting single response");
				}

				return readResponse(seq);
				
			} else {
				
				if (TRACE) {
					logger.trace(logPrefix + "Expecting multiple responses");
				}
				
				// Reads replies carrying this same sequence number until a plain ack (null) marks
				// the end, then closes the stream.
				Message response = readResponse(seq);
				while (response != null) {
					stream.write(response);
					response = readResponse(seq);
				}
				stream.close();
				
			}		
			
		} else {
			if (TRACE) {
				logger.trace(logPrefix + "Not waiting for an ACK");
			}
		}
		
		if (TRACE) {
			logger.trace(logPrefix + "send(seq=" + seq + ") returning");
		}
		
		// Reached for sends without an ack and for streamed sends.
		return null;

	}

	private Message readResponse(int seq) throws IOException {
		
		if (TRACE) {
			logger.trace(logPrefix + "readResponse(seq=" + seq + ")");
		}

		// Start time, used to report how long the read ran before a timeout.
		long start = System.currentTimeMillis();
		try {
			IOHelper.read(is, seqBuffer, 0, 4);
			int sequenceNumber = IOHelper.readInt(seqBuffer);
			
			if (TRACE) {
				logger.trace(logPrefix + "readResponse(seq=" + seq + ") has read ACK with seq=" + sequenceNumber);
			}
	
			// we expect acks in the correct order
			if (seq != sequenceNumber) {
				// Thrown inside the try, so the catch below closes the socket. Example: expecting
				// 7 but reading 6 fails the call and drops the connection.
				throw new IOException("Got ACK out of sequence + (" + server + ":" + port + ")"
						+ "; expected " + seq + ", but got " + sequenceNumber);
			}
	
			IOHelper.read(is, ackBuffer, 0, 3);
		} catch (IOException ioe) {
			try {
				close();
			} catch (IOException closeException) {
				// ignore
			}
			if (ioe instanceof SocketTimeoutException) {
				long duration = System.currentTimeMillis() - start;
				// Logs a warning when the timeout fired sooner than the configured ack timeout.
				if (duration < ackReadTimeout) {
					logger.warn("Timed out too soon. ackReadTimeout=" + ackReadTimeout + " ms, timed out after " + duration + " ms");
				}
				throw new IOException("ACK Timeout after " + duration + "ms (" + server + ":" + port + ")");
			} else {
				throw ioe;
			}
		}
		
		// The three ack bytes are compared in turn against each known ack code.
		if (IOHelper.ackEquals(ackBuffer, MessageConst.MSG_ACK_NO_RESPONSE)) {

			if (TRACE) {
				logger.trace(logPrefix + "Got ACK");
			}
			return null;
			
		} else if (IOHelper.ackEquals(ackBuffer, MessageConst.MSG_ACK_RESPONSE)) {

			Message ret = readResponseBody();
			if (TRACE) {
				logger.trace(logPrefix + "Got ACK (With response data) - " + ret);
			}
			return ret;
			
		} else if (IOHelper.ackEquals(ackBuffer, MessageConst.MSG_FAIL_ACK)) {

			if (TRACE) {
				logger.trace(logPrefix + "Got FAIL_ACK");
			}
			throw new FailAckException("FAIL_ACK (" + server + ":" + port + ")");

		} else if (IOHelper.ackEquals(ackBuffer, MessageConst.MSG_FAIL_ACK_WITH_ERROR_CODE)) {

			IOHelper.read(is, failAckInfoBuffer, 0, 2);
			
			failAckText.setLength(0);
			failAckText.append("FAIL_ACK_WITH_ERROR_CODE (").append(server).append(":").append(port).append(")");
			// The socket is read further only when this flag is 1; otherwise the exception carries
			// just the error code.
			if (failAckInfoBuffer[1] == 1) {
				IOHelper.read(is, failAckMsgLengthBuffer, 0, 4);
				final int messageLength = IOHelper.readInt(failAckMsgLengthBuffer);
				// A zero or negative length adds no text and reads nothing more.
				if (messageLength > 0) {
					if (messageLength > failAckMsgBuffer.length) {
						// message too large for buffer; either allocate new buffer
						// or (if exceeds max size) throw an exception
						if (messageLength > MessageConst.MAX_FAIL_ACK_ERROR_LENGTH) {
							throw new IOException("FAIL_ACK message exceeds " + MessageConst.MAX_FAIL_ACK_ERROR_LENGTH + " bytes");
						} else {
							// Example: with the 1024-byte buffer and a 3000-byte text, a 3001-byte
							// buffer replaces it and is kept for later failures.
							failAckMsgBuffer = new byte[messageLength + 1];
						}
					}
					IOHelper.read(is, failAckMsgBuffer, 0, messageLength);
					// Decodes the text with the platform default charset.
					failAckText.append(" - ").append(new String(failAckMsgBuffer, 0, messageLength));
				}
			}
			String errorMessage = failAckText.toString();
			byte errorCode = failAckInfoBuffer[0];
			FailAckException failAckException = new FailAckException(errorCode, true, errorMessage);

			if (TRACE) {
				logger.trace(logPrefix + "Got FAIL_ACK_WITH_ERROR_CODE: " + failAckException.getMessage());
			}
			throw failAckException;

		} else {
			// Any other ack code fails the call, with the three raw bytes shown in hex.
			throw new FailAckException("Unexpected ACK from server: " + XByteBuffer.toHexString(ackBuffer, 0, 3));
		}
		
	}

	/**
	 * Reads one response frame: a three-byte header marker, a type byte, a four-byte big-endian
	 * length, the body, and a three-byte footer marker. The body is then decoded into a message
	 * created for that type.
	 */
	private Message readResponseBody() throws IOException {
		
		if (TRACE) {
			logger.trace(logPrefix + "readResponseBody()");
		}

		byte messageType = 0;
		int lengthByte1 = 0;
		int lengthByte2 = 0;
		int lengthByte3 = 0;
		int lengthByte4 = 0;
		int messageLength = 0;
		try {

			IOHelper.read(is, header, 0, 8);

			if (header[0] != MessageConst.MSG_HEADER[0] 
			                || header[1] != MessageConst.MSG_HEADER[1]
			                || header[2] != MessageConst.MSG_HEADER[2]) {
				throw new IOException("bad header: " + Arrays.toString(header));
			}
			messageType = header[3];
			lengthByte1 = header[4];
			lengthByte2 = header[5];
			lengthByte3 = header[6];
			lengthByte4 = header[7];

			// read message data
			messageLength = (lengthByte1 & 0xFF) << 24;
			messageLength = messageLength + ((lengthByte2 & 0xFF) << 16);
			messageLength = messageLength + ((lengthByte3 & 0xFF) << 8);
			messageLength = messageLength + ((lengthByte4 & 0xFF));
			// The four length bytes form a big-endian int, so 00 00 01 00 gives 256; a first byte
			// of 0x80 or more sets the sign bit and gives a negative length, which is rejected.
			if (messageLength < 0) {
				throw new IOException("bad message length: " + messageLength);
			}
			readMessageData(messageLength);

			// read footer
			IOHelper.read(is, footer, 0, 3);
			if (footer[0] != MessageConst.MSG_FOOTER[0]
			                       || footer[1] != MessageConst.MSG_FOOTER[1]
			                                              || footer[2] != MessageConst.MSG_FOOTER[2]) {
				throw new IOException("bad footer");
			}

		} catch (IOException ioe) {
			try {
				close();
			} catch (IOException closeException) {
				// ignore
			}
			if (ioe instanceof SocketTimeoutException) {
				// Reported with the ack-timeout prefix so send does not retry it.
				throw new IOException("ACK Timeout (" + server + ":" + port + ")");
			} else {
				throw ioe;
			}
		}
		// Decodes from the first messageLength bytes of the shared buffer, which the next response
		// will overwrite.
		Message result = MessagingFactory.INSTANCE.createMessage(messageType);
		result.decode(message, 0, messageLength);
		return result;
	}

	/**
	 * Reads message data into the message buffer, growing the buffer only as
	 * data actually arrives from the stream.
	 */
	private void readMessageData(int messageLength) throws IOException {
		// Example: for 20000 bytes with an 8192-byte buffer, it reads 8192 bytes, grows to 16384
		// and reads 8192 more, then grows to 20000 and reads 3616. The long arithmetic keeps the
		// doubling from overflowing. A length of zero reads nothing.
		int offset = 0;
		while (offset < messageLength) {
			if (offset >= message.length) {
				int newLength = (int) Math.min((long) messageLength, (long) message.length * 2L);
				message = Arrays.copyOf(message, newLength);
			}
			int chunk = Math.min(messageLength, message.length) - offset;
			IOHelper.read(is, message, offset, chunk);
			offset += chunk;
		}
	}

	/**
	 * Does nothing when no socket streams exist.
	 */
	public synchronized void flush() throws IOException {
		if (os != null) {
			os.flush();
		}
	}

	/**
	 * Clears each field so checkConnect reconnects on the next send.
	 */
	public synchronized void close() throws IOException {
		if (logger.isDebugEnabled()) {
			logger.debug(logPrefix + "Closing socket");
		}
		if (is != null) {
			is.close();
			is = null;
		}
		if (os != null) {
			os.close();
			os = null;
		}
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	@Override
	public String toString() {
		return "BlockingConnection #" + id + " (" + server + ":" + port + ")";
	}

	/**
	 * Equality and hash rest only on the per-instance id, not on the server address.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof BlockingConnection) {
			return id == ((BlockingConnection) obj).id;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return id;
	}
	
}
