/*
 * Serves one accepted socket connection for an NIO server. Bytes read from the channel pile up in
 * a pooled buffer and are split into framed messages. Each complete frame is decoded and passed to
 * a consumer, and any reply is framed and written back on the same channel. doRead drives the
 * chain: processBuffer checks each frame and hands it through doProcessMessage to either the plain
 * or the stream path, and both paths end in writeResponse. The read buffer is borrowed from the
 * server's pool only while bytes are pending, and the server's shared read counters are updated
 * under its monitor.
 */
package com.evdalor.common.messaging.server;

import com.evdalor.common.instrumentation.Counter;
import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.messaging.Message;
import com.evdalor.common.messaging.MessageConsumer;
import com.evdalor.common.messaging.MessageStream;
import com.evdalor.common.messaging.MessageStreamConsumer;
import com.evdalor.common.messaging.MessagingFactory;
import com.evdalor.common.messaging.common.IOHelper;
import com.evdalor.common.messaging.common.MessageConst;
import com.evdalor.common.messaging.common.XByteBuffer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

public class NioConnection
{
	private static final Logger logger = LoggerFactory.getLogger(NioConnection.class);
	/**
	 * Log levels are sampled once when the class loads, so changing the logger level later does
	 * not affect these checks.
	 */
	private static boolean TRACE = logger.isTraceEnabled();
	private static boolean DEBUG = logger.isDebugEnabled();
	
	/**
	 * Holds bytes received but not yet consumed as whole frames; it is null while nothing is
	 * pending, so an idle connection holds no pooled buffer.
	 */
	private XByteBuffer byteBuffer;
	/**
	 * Shared by all instances and advanced only under the class lock in the constructor, so
	 * concurrent connections get distinct ids starting at 1.
	 */
	private static int nextId = 1;
	private int id;
	private String logPrefix;
	private NioServer server;
	private SocketChannel socketChannel;
	private MessageConsumer messageConsumer;
	/**
	 * Set to true and never changed here, so doRead stops reading after any chunk that completes a
	 * message.
	 */
	private boolean stopAfterProcessingAtLeastOneMessage = true;
	/**
	 * Per-connection activity count, bumped once at construction and once per doRead call.
	 */
	private Counter counter = new Counter();
	
	public NioConnection(NioServer server, String name, SocketChannel socketChannel, SelectionKey key, MessageConsumer messageConsumer)
	throws IOException
	{
		this.server = server;
		this.socketChannel = socketChannel;
		this.messageConsumer = messageConsumer;
		this.counter.increment();
		
		synchronized (NioConnection.class)
		{
			this.id = nextId++;
		}
		this.logPrefix = "[" + name + "] [NioWorker #" + id + "]";
		
		if (TRACE) logger.trace(logPrefix + "Created new NIO worker");
	}
	
	public int getId()
	{
		return this.id;
	}

	/**
	 * Called when the channel is readable; each chunk read is appended and parsed at once. The
	 * loop ends when read returns 0 (no data for now) or -1 (peer closed), or when a message was
	 * completed. In that last case count is positive, so the EOF branch is skipped and leftover
	 * socket data waits for a later call.
	 */
	public void doRead(ByteBuffer buffer, SelectionKey key) throws IOException
	{
		if (DEBUG) logger.debug("doRead()");
		this.counter.increment();
		if (this.byteBuffer == null)
		{
			// only get a byte buffer when we start receiving data over the socket i.e. don't hold on to them while connection is just sitting idle
			try
			{
				this.byteBuffer = (XByteBuffer) server.getxByteBufferPool().borrowObject(true);
				// A pooled buffer can carry earlier contents, so it is reset before first use.
				this.byteBuffer.reset();
			}
			catch (Exception e)
			{
				throw new IOException("Failed to borrow XByteBuffer from pool", e);
			}
		}
		
		// read data from socket	
		int count;
		buffer.clear(); // make buffer ready for read
		while ((count = this.socketChannel.read(buffer)) > 0)
		{
			if (TRACE) logger.trace(logPrefix + "Read " + count + " byte(s) from socket");
			synchronized (server.monitor)
			{
				server.bytesReadCounter += count;
			}
			
			buffer.flip(); // make buffer ready for get
			// The temporary buffer was flipped so append sees exactly the count bytes just read;
			// it is then cleared so the next read starts at position 0.
			this.byteBuffer.append(buffer, count);
			buffer.clear(); // make buffer ready for read
			boolean b = processBuffer();
			if (b && this.stopAfterProcessingAtLeastOneMessage)
			{
				break;
			}
		}
		
		// A fully consumed buffer goes back to the pool at once, while a partial frame keeps it
		// until more bytes arrive.
		if (this.byteBuffer.getIndex() == 0)
		{
			server.getxByteBufferPool().returnObject(this.byteBuffer);
			this.byteBuffer = null;
		}
		
		// On EOF, close returns any leftover buffer and closes the channel, so the check below
		// finds byteBuffer already null.
		if (count < 0)
		{
			// connection has been closed
			if (DEBUG) logger.debug(logPrefix + "Closing socket channel on EOF");
			
			this.close();
			if (this.byteBuffer != null)
			{
				server.getxByteBufferPool().returnObject(this.byteBuffer);
				this.byteBuffer = null;
			}
			this.socketChannel.close();
		}
	}
	
	// read header (3 bytes) + sequence (int) + flag (byte) + message type (byte) + message length (int) + message data + footer (3 bytes)
	private boolean processBuffer() throws IOException
	{
		boolean ret = false;
		
		// Each pass handles the frame at index 0, because deleteBefore shifts the next frame to
		// the start of the buffer.
		while (this.byteBuffer.getIndex() >= 12) 
		{
			if (TRACE) logger.trace(logPrefix + "processBuffer(pos=" + this.byteBuffer.getIndex() + ")");
			
			// check message header
			byte[] messageBytes = this.byteBuffer.getBuffer();
			if (messageBytes[0] != MessageConst.MSG_HEADER[0] || messageBytes[1] != MessageConst.MSG_HEADER[1] || messageBytes[2] != MessageConst.MSG_HEADER[2])
			{
				logger.warn(logPrefix + "bad header");
				throw new IOException("bad header");
			}
			
			// read message header
			int sequenceNumber = IOHelper.readInt(messageBytes, 3);
			boolean ackRequired = messageBytes[7] == 1;
			byte messageType = messageBytes[8];
			int messageLength = IOHelper.readInt(messageBytes, 9);
			
			if (TRACE) logger.trace(logPrefix + "expecting " + messageLength + " bytes");
			// A negative or oversized length closes the connection before throwing; a bad header
			// or bad footer throws without closing here.
			if (messageLength < 0 || messageLength > MessageConst.MAX_MESSAGE_LENGTH)
			{
				logger.warn(logPrefix + "bad message length " + messageLength);
				close();
				throw new IOException("bad message length " + messageLength);
			}
			
			// read message body & see if we have all the data yet
			int startOfNextMessage = 16 + messageLength;
			// If the whole frame is not yet buffered, the loop stops and the header is parsed
			// again on a later call once more bytes arrive.
			if (this.byteBuffer.getIndex() >= startOfNextMessage)
			{
				// check message footer
				if (messageBytes[startOfNextMessage - 3] != MessageConst.MSG_FOOTER[0] || messageBytes[startOfNextMessage - 2] != MessageConst.MSG_FOOTER[1] || messageBytes[startOfNextMessage - 1] != MessageConst.MSG_FOOTER[2])
				{
					// TODO handle this better, e.g. close connection
					logger.warn(logPrefix + "bad footer");
					this.byteBuffer.dump(); // log the whole buffer
					throw new IOException("bad footer");
				}
				
				ret = true;
				
				synchronized (server.monitor)
				{
					server.messagesReadCounter++;
				}
				// Decoding and any reply happen before the frame is deleted, since messageBytes is
				// the buffer's own array.
				doProcessMessage(sequenceNumber, ackRequired, messageType, messageBytes, messageLength);
				
				if (TRACE) logger.trace(logPrefix + "Deleting bytes before " + (startOfNextMessage));
				this.byteBuffer.deleteBefore(startOfNextMessage);
			}
			else
			{
				if (TRACE) logger.trace(logPrefix + "message not complete yet");
				break;
			}
		}
		
		// True when at least one complete frame was handed on, which doRead uses to stop reading.
		return ret;
	}
	
	private void doProcessMessage(int sequenceNumber, boolean ackRequired, byte messageType, byte[] messageBytes, int messageLength) throws IOException
	{
		// The body starts right after these 13 bytes, so this is the decode offset.
		final int _HEADER_LENGTH = 13; // header (3) + sequence (4) + flag (1) + message type (1) + message length (4)
		_doProcessMessage(sequenceNumber, ackRequired, messageType, messageBytes, _HEADER_LENGTH, messageLength);
	}
	
	private void _doProcessMessage(int sequenceNumber, boolean ackRequired, byte messageType, byte[] temp, int offset, int messageLength) throws IOException
 	{
		Message message = MessagingFactory.INSTANCE.createMessage(messageType);
		message.decode(temp, offset, messageLength);
		if (message.isStreamResponse())
		{
			processStreamMessage(sequenceNumber, ackRequired, message);
		}
		else
		{
			processMessage(sequenceNumber, ackRequired, message);
		}
	}
	
	/**
	 * The consumer's return value becomes the reply. Any throwable is caught and leaves response
	 * null, so the error goes out as a FAIL_ACK. Nothing at all is written when the sender asked
	 * for no ack, even on failure.
	 */
	private void processMessage(int sequenceNumber, boolean ackRequired, Message message)
	throws IOException
	{
		if (DEBUG) logger.debug(this.logPrefix + "processMessage(seq=" + sequenceNumber + "); message=" + message);
		
		Message response = null;
		Throwable error = null;
		try
		{
			response = this.messageConsumer.process(message);
		}
		catch (FailAckException failAckException)
		{
			if (DEBUG) logger.debug(logPrefix + "Returning FAIL_ACK due to FailAckException", failAckException);
			error = failAckException;
		}
		catch (Throwable th)
		{
			logger.error(logPrefix + "Returning FAIL_ACK due to exception: " + th);
			error = th;
		}
		if (ackRequired)
		{
			writeResponse(sequenceNumber, ackRequired, response, error);
		}
	}
	
	/**
	 * The consumer gets a stream and may write any number of replies, each framed with the same
	 * sequence number. Closing sends one ACK_NO_RESPONSE frame as the terminator. Unlike
	 * processMessage, these writes and the error reply ignore ackRequired. A consumer that is not
	 * a MessageStreamConsumer fails the cast and is reported as a FAIL_ACK like any other
	 * throwable.
	 */
	private void processStreamMessage(final int sequenceNumber, final boolean ackRequired, final Message message)
	throws IOException
	{
		if (TRACE) logger.trace(this.logPrefix + "processStreamMessage(seq=" + sequenceNumber + "); message=" + message);
		
		boolean DEBUG = logger.isDebugEnabled();
		Throwable error = null;
		
		try
		{
			MessageStream stream = new MessageStream()
			{
				private boolean closed;
				
				// Synchronized with the closed flag so writes and close from different threads
				// don't interleave; writes after close are dropped silently.
				public synchronized void write(Message response)
				throws IOException
				{
					if (!this.closed)
					{
						writeResponse(sequenceNumber, ackRequired, response, null);
					}
				}
				
				public synchronized void close()
				throws IOException
				{
					// send the closing message (null)
					if (!this.closed)
					{
						writeResponse(sequenceNumber, ackRequired, null, null);
						this.closed = true;
					}
				}	
				
			};
			
			((MessageStreamConsumer)this.messageConsumer).process(message, stream);
		}
		catch (FailAckException failAckException)
		{
			if (DEBUG) logger.debug(logPrefix + "Returning FAIL_ACK due to FailAckException", failAckException);
			error = failAckException;
			
		}
		catch (Throwable th)
		{
			logger.error(logPrefix + "Returning FAIL_ACK due to exception: " + th);
			error = th;
		}
		
		if (error != null)
		{
			// send an exception back instead
			writeResponse(sequenceNumber, ackRequired, null, error);
		}
	}
	
	/**
	 * Reply layout is the sequence number followed by a reply kind, and a non-null response takes
	 * priority over an error. A FailAckException with code 0 and any other throwable both yield a
	 * plain FAIL_ACK. A non-zero code adds the code, a presence byte and optionally the detail
	 * text.
	 */
	private void writeResponse(int sequenceNumber, boolean ackRequired, Message response, Throwable error)
	throws IOException
	{
		XByteBuffer responseBuffer = null;
		try
		{
			responseBuffer = (XByteBuffer) server.getxByteBufferPool().borrowObject(true);
			responseBuffer.reset();
			if (TRACE) logger.trace(logPrefix + "writeResponse(seq=" + sequenceNumber + "): " + response);
			responseBuffer.append(sequenceNumber);
			if (response != null)
			{
				responseBuffer.append(MessageConst.MSG_ACK_RESPONSE);
				responseBuffer.append(MessageConst.MSG_HEADER);
				responseBuffer.append(response.getMessageType());
				byte[] responseBytes = response.encode();
				responseBuffer.append(responseBytes.length);
				responseBuffer.append(responseBytes);
				responseBuffer.append(MessageConst.MSG_FOOTER);
			}
			else if (error != null)
			{
				if (error instanceof FailAckException)
				{
					FailAckException f = (FailAckException) error;
					if (f.getErrorCode() == 0)
					{
						responseBuffer.append(MessageConst.MSG_FAIL_ACK);
					}
					else
					{
						responseBuffer.append(MessageConst.MSG_FAIL_ACK_WITH_ERROR_CODE);
						responseBuffer.append(f.getErrorCode());
						if (f.isIncludeDetail())
						{
							responseBuffer.append((byte)1); // indicate next field present
							// Overlong detail is cut to 4091 characters plus "...", giving 4094
							// characters.
							if (f.getMessage().length() > MessageConst.MAX_FAIL_ACK_ERROR_LENGTH)
							{
								responseBuffer.append(f.getMessage().substring(0, 4091) + "...");
							}
							else
							{
								responseBuffer.append(f.getMessage());
							}
						}
						else
						{
							responseBuffer.append((byte)0);
						}
					}
				}
				else
				{
					responseBuffer.append(MessageConst.MSG_FAIL_ACK);
				}
			}
			else
			{
				responseBuffer.append(MessageConst.MSG_ACK_NO_RESPONSE);
			}
			byte[] data = responseBuffer.getBuffer(true);
			writeResponse(data);
		}
		catch (Throwable e)
		{
			// Any failure, including encode errors, surfaces as IOException; the finally block
			// returns the buffer to the pool in every case.
			throw new IOException(e);
		}
		finally
		{
			if (responseBuffer != null)
			{
				server.getxByteBufferPool().returnObject(responseBuffer);
			}
		}
	}
	
	private void writeResponse(byte[] data)
	throws IOException
	{
		if (DEBUG) logger.debug(logPrefix + "writeResponse() writing " + data.length + " byte(s) - " + XByteBuffer.toHexString(data, 0, data.length));
		try
		{
			ByteBuffer response = ByteBuffer.wrap(data);
			int total = 0;
			// A non-blocking channel may write fewer bytes than remain, or none, so writing
			// repeats until every byte is sent.
			while (total < data.length)
			{
				total += this.socketChannel.write(response);
			}
		}
		catch (Exception e)
		{
			// Write errors are logged and swallowed, so callers never learn that a reply was lost.
			logger.error(logPrefix + "Error writing ACK / FAIL_ACK / response", e);
		}
	}

	/**
	 * Returns any pending read buffer to the pool before closing the channel, so the connection
	 * holds no pooled buffer afterwards.
	 */
	public void close()
	throws IOException
	{
		if (DEBUG) logger.debug(logPrefix + "Closing worker");
		if (this.byteBuffer != null)
		{
			server.getxByteBufferPool().returnObject(this.byteBuffer);
			this.byteBuffer = null;
		}
		this.socketChannel.close();
	}

	public Counter getCounter()
	{
		return this.counter;
	}

	/**
	 * Identity semantics: two connections are equal only when they are the same object.
	 */
	@Override
	public int hashCode()
	{
		return super.hashCode();
	}

	@Override
	public boolean equals(Object o)
	{
		return super.equals(o);
	}
}
