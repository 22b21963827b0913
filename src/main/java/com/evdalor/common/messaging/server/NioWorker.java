/*
 * Handles one client connection of the NIO server: doRead pulls bytes from the socket channel into
 * a pooled XByteBuffer, and processBuffer cuts complete frames out of it, decodes each into a
 * Message and hands it to the MessageConsumer. A plain message gets at most one reply. A stream
 * message lets the consumer write any number of responses through a MessageStream, and closing
 * that stream sends a bare ack. Every reply starts with the request's sequence number and is built
 * in a second pooled buffer by writeResponse before it is written to the channel. The read buffer
 * is held only while unprocessed bytes remain, and close returns it to the pool and closes the
 * channel.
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

/**
 * Reads framed messages from a single client socket channel, passes them to the
 * message consumer and writes the responses back to the client.
 */
public class NioWorker
{
   private static final Logger logger = LoggerFactory.getLogger(NioWorker.class);

   /**
    * Read once when the class loads, so later changes to the logger level do not alter these
    * flags.
    */
   private static boolean TRACE = logger.isTraceEnabled();
   private static boolean DEBUG = logger.isDebugEnabled();

   /**
    * Borrowed from the server pool on the first read and kept only while it holds unprocessed
    * bytes; null otherwise.
    */
   private XByteBuffer byteBuffer;
   /**
    * Shared by all workers and advanced under the class lock in the constructor, so each worker
    * gets its own id for its log prefix.
    */
   private static int nextId = 1;
   private int id;
   private String logPrefix;
   private NioServer server;
   private SocketChannel socketChannel;
   private MessageConsumer messageConsumer;
   /**
    * When true, doRead returns after the first chunk whose bytes complete at least one message,
    * leaving further socket data for a later call.
    */
   private boolean stopAfterProcessingAtLeastOneMessage = true;
   /**
    * Incremented once at construction and once on every doRead call, and exposed through
    * getCounter.
    */
   private Counter counter = new Counter();
   private String clientHostName;

   /**
    * Constructor.
    * @param server The server that owns this worker
    * @param name An identifier used in log messages
    * @param socketChannel The socket channel to be used to communicate with the client
    * @param key The selection key of the socket channel
    * @param messageConsumer The message consumer that will be used for processing messages from this client
    * @param clientHostName The host name of the client
    * @throws IOException declared for callers
    */
   public NioWorker(NioServer server, String name, SocketChannel socketChannel, SelectionKey key,
         MessageConsumer messageConsumer, String clientHostName) throws IOException
   {
      this.server = server;
      this.socketChannel = socketChannel;
      this.messageConsumer = messageConsumer;
      this.clientHostName = clientHostName;

      counter.increment();

      // Workers can be built on different threads, so the read and increment of the static counter
      // are locked to keep two workers from receiving the same id.
      synchronized (NioWorker.class) {
         this.id = nextId++;
      }

      // This is just used for logging
      logPrefix = "[" + name + "] [NioWorker #" + id + "] [Client " + clientHostName + "] ";

      if (TRACE) {
         logger.trace(logPrefix + "Created new NIO worker");
      }
   }

   /**
    * Reads what the channel has into the preallocated prebb, appends each chunk to byteBuffer and
    * processes any complete frames after every chunk. The loop ends when read returns 0, when it
    * returns -1 for end of stream, or after a message is processed with the stop flag set. An
    * emptied buffer goes back to the pool, and at end of stream the worker and channel are closed.
    */
   public void doRead(ByteBuffer prebb) throws IOException
   {
      counter.increment();

      // The pooled buffer is reset right after borrowing so no bytes from an earlier user remain;
      // a pool failure surfaces as an IOException.
      if (byteBuffer == null) {
         try {
            byteBuffer = (XByteBuffer) server.getxByteBufferPool().borrowObject(true);
            byteBuffer.reset();
         }
         catch (Exception e) {
            throw new IOException("Failed to borrow XByteBuffer from pool", e);
         }
      }

      // use preallocated buffer to read from socket
      prebb.clear();
      int nBytes;
      while ((nBytes = socketChannel.read(prebb)) > 0) {
         if (TRACE) {
            logger.trace(logPrefix + "Read " + nBytes + " byte(s) from socket");
         }

         // The byte and message counters live on the server and are updated by every worker, so
         // each update holds the shared monitor.
         synchronized (server.monitor) {
            server.bytesReadCounter += nBytes;
         }

         // flip buffer for reading
         prebb.flip();
         // Only nBytes are appended from the flipped prebb, which is then cleared so the next read
         // fills it from the start.
         byteBuffer.append(prebb, nBytes);
         prebb.clear();

         // process the buffer
         boolean processed = processBuffer();
         if (processed && stopAfterProcessingAtLeastOneMessage) {
            break;
         }
      }
      // An index of 0 means every frame was consumed, so the buffer goes back to the pool; a
      // partial frame keeps the buffer across calls.
      if (byteBuffer.getIndex() == 0) {
         server.getxByteBufferPool().returnObject(byteBuffer);
         byteBuffer = null;
      }

      // A negative count is end of stream from the client; a break after processing leaves nBytes
      // positive, so the connection stays open.
      if (nBytes < 0) {
         if (TRACE) {
            logger.trace(logPrefix + "Closing socket channel on EOF");
         }
         close();
         if (byteBuffer != null) {
            server.getxByteBufferPool().returnObject(byteBuffer);
            byteBuffer = null;
         }
         socketChannel.close();
      }
   }

   /**
    * Consumes complete frames from the start of byteBuffer until too few bytes remain, deleting
    * each handled frame so the next one begins at offset 0. Returns true if at least one frame was
    * dispatched. A bad header, length or footer throws IOException.
    */
   private boolean processBuffer() throws IOException
   {
      boolean ret = false;

      // a frame is: 3 byte header, 4 byte sequence number, 1 byte ack flag, 1 byte type,
      // 4 byte length, payload, 3 byte footer
      for (;;) {
         if (byteBuffer.getIndex() < 12) {
            break;
         }
         if (TRACE) {
            logger.trace(logPrefix + "processBuffer(pos=" + byteBuffer.getIndex() + ")");
         }
         
         byte[] messageBytes = byteBuffer.getBuffer();

         // check header
         if (messageBytes[0] != MessageConst.MSG_HEADER[0] || messageBytes[1] != MessageConst.MSG_HEADER[1] || messageBytes[2] != MessageConst.MSG_HEADER[2])
         {
            logger.warn(logPrefix + "bad header");
            throw new IOException("bad header");
         }

         // Header is bytes 0-2, sequence number bytes 3-6, ack flag byte 7 (1 means an ack is
         // wanted), type byte 8 and payload length bytes 9-12.
         int sequenceNumber = IOHelper.readInt(messageBytes, 3);
         boolean ackRequired = messageBytes[7] == 1;
         byte messageType = messageBytes[8];

         int messageLength = IOHelper.readInt(messageBytes, 9);

         if (TRACE) {
            logger.trace(logPrefix + "expecting " + messageLength + " bytes");
         }
         // A length outside 0..MAX_MESSAGE_LENGTH closes the worker before throwing, since the end
         // of the frame cannot be located.
         if (messageLength < 0 || messageLength > MessageConst.MAX_MESSAGE_LENGTH) {
            logger.warn(logPrefix + "bad message length " + messageLength);
            close();
            throw new IOException("bad message length " + messageLength);
         }

         // The frame is 13 header bytes plus the payload plus 3 footer bytes; for a 5 byte payload
         // the frame ends at 21, with the payload in bytes 13-17 and the footer in bytes 18-20.
         int startOfNextMessage = 16 + messageLength;
         // If fewer bytes have arrived, the loop stops and the partial frame waits in the buffer
         // for the next doRead.
         if (byteBuffer.getIndex() >= startOfNextMessage) {
            if (messageBytes[startOfNextMessage - 3] != MessageConst.MSG_FOOTER[0] || messageBytes[startOfNextMessage - 2] != MessageConst.MSG_FOOTER[1] || messageBytes[startOfNextMessage - 1] != MessageConst.MSG_FOOTER[2]) {
               logger.warn(logPrefix + "bad footer");
               byteBuffer.dump();              
               throw new IOException("bad footer");
            }

            ret = true;
            synchronized (server.monitor) {
               server.messagesReadCounter++;
            }
            // The frame is dispatched before deleteBefore shifts the buffer, since decoding reads
            // straight from messageBytes.
            doProcessMessage(sequenceNumber, ackRequired, messageType, messageBytes, messageLength);

            if (TRACE) {
               logger.trace(logPrefix + "Deleting bytes before " + startOfNextMessage);
            }

            byteBuffer.deleteBefore(startOfNextMessage);
            continue;
         } else {
            if (TRACE) {
               logger.trace(logPrefix + "message not complete yet");
            }

            // incomplete message; stop processing
            break;
         }
      }

      return ret;
   }

   private void doProcessMessage(int sequenceNumber, boolean ackRequired, byte messageType,
         byte[] messageBytes, int messageLength) throws IOException
   {
      // The payload starts right after the 13 byte header laid out in processBuffer.
      _doProcessMessage(sequenceNumber, ackRequired, messageType, messageBytes,
            13, messageLength);
   }

   private void _doProcessMessage(int sequenceNumber, boolean ackRequired, byte messageType,
         byte[] temp, int offset, int messageLength) throws IOException
   {
      // The factory picks the Message class from the type byte; isStreamResponse on the decoded
      // message decides whether the consumer answers once or through a stream.
      Message message = MessagingFactory.INSTANCE.createMessage(messageType);
      message.decode(temp, offset, messageLength);

      if (message.isStreamResponse()) {
         processStreamMessage(sequenceNumber, ackRequired, message);
      }
      else {
         processMessage(sequenceNumber, ackRequired, message);
      }
   }

   /**
    * Runs the consumer synchronously and turns any exception into a FAIL_ACK error. When the
    * client asked for no ack, nothing is written, so both the response and the error are dropped
    * after any logging.
    */
   private void processMessage(int sequenceNumber, boolean ackRequired, Message message) throws IOException
   {
      if (TRACE) {
         logger.trace(logPrefix + "processMessage(seq=" + sequenceNumber + "); message=" + message);
      }

      Message response = null;
      Throwable error = null;

      try {
         response = messageConsumer.process(message);
      }
      catch (FailAckException fae) {
         if (logger.isDebugEnabled()) {
            logger.debug(logPrefix + "Returning FAIL_ACK due to FailAckException", fae);
         }
         error = fae;
      }
      catch (Throwable t) {
         logger.error(logPrefix + "Returning FAIL_ACK due to exception: " + t);
         error = t;
      }
      if (ackRequired) {
         writeResponse(sequenceNumber, ackRequired, response, error);
      }
   }

   /**
    * Gives the consumer a MessageStream tied to this request's sequence number, so it may write
    * several responses before calling close. If the consumer throws, a FAIL_ACK is written
    * whatever ackRequired says. A consumer that is not a MessageStreamConsumer fails the cast, and
    * the Throwable catch turns that into a FAIL_ACK too.
    */
   private void processStreamMessage(final int sequenceNumber, final boolean ackRequired, Message message) throws IOException
   {
      if (TRACE) {
         logger.trace(logPrefix + "processStreamMessage(seq=" + sequenceNumber + "); message=" + message);
      }

      // Shadows the static flag with the logger's current setting.
      boolean DEBUG = logger.isDebugEnabled();

      Throwable error = null;

      try {
         // Both methods synchronize on the stream, so responses written from several threads do
         // not interleave on the socket, and nothing is written after close.
         MessageStream stream = new MessageStream() {
            private boolean closed;

            @Override
            public synchronized void write(Message response) throws IOException
            {
               if (!closed) {
                  if (TRACE) {
                     logger.trace(logPrefix + "Writing message to stream: " + response);
                  }
                  writeResponse(sequenceNumber, ackRequired, response, null);
               }
            }

            @Override
            public synchronized void close() throws IOException
            {
               if (!closed) {
                  // Closing sends a reply with neither response nor error, which writeResponse
                  // encodes as MSG_ACK_NO_RESPONSE; once closed is set, later writes are ignored.
                  writeResponse(sequenceNumber, ackRequired, null, null);
                  closed = true;
               }
            }
         };

         ((MessageStreamConsumer) messageConsumer).process(message, stream);
      }
      catch (FailAckException fae) {
         if (DEBUG) {
            logger.debug(logPrefix + "Returning FAIL_ACK due to FailAckException", fae);
         }
         error = fae;
      }
      catch (Throwable t) {
         logger.error(logPrefix + "Returning FAIL_ACK due to exception: " + t);
         error = t;
      }
      if (error != null) {
         writeResponse(sequenceNumber, ackRequired, null, error);
      }
   }

   /**
    * Builds one reply: the sequence number followed by exactly one of a framed response (ack type,
    * header, message type, length, encoded bytes, footer), a FAIL_ACK variant when error is set,
    * or a bare ack. A response takes precedence over an error. Any failure is rethrown as
    * IOException, and the borrowed buffer is returned to the pool in every case.
    */
   private void writeResponse(int sequenceNumber, boolean ackRequired, Message response, Throwable error) throws IOException
   {
      XByteBuffer responseBuffer = null;
      try {
         responseBuffer = (XByteBuffer) server.getxByteBufferPool().borrowObject(true);
         responseBuffer.reset();

         if (TRACE) {
            logger.trace(logPrefix + "writeResponse(seq=" + sequenceNumber + "): " + response);
         }

         // set sequence number
         responseBuffer.append(sequenceNumber);
         if (response != null) {
            // set ack response header
            responseBuffer.append(MessageConst.MSG_ACK_RESPONSE);

            // set response message
            responseBuffer.append(MessageConst.MSG_HEADER);
            responseBuffer.append(response.getMessageType());

            byte[] responseBytes = response.encode();
            responseBuffer.append(responseBytes.length);
            responseBuffer.append(responseBytes);

            responseBuffer.append(MessageConst.MSG_FOOTER);
         }
         else if (error != null) {
            // set fail ack header
            if (error instanceof FailAckException) {
               FailAckException fp = ((FailAckException) error);
               if (fp.getErrorCode() == 0) {
                  responseBuffer.append(MessageConst.MSG_FAIL_ACK);
               }
               else {
                  responseBuffer.append(MessageConst.MSG_FAIL_ACK_WITH_ERROR_CODE);
                  responseBuffer.append(fp.getErrorCode());
                  if (fp.isIncludeDetail()) {
                     // error with detail
                     responseBuffer.append((byte) 1);
                     // Texts longer than MAX_FAIL_ACK_ERROR_LENGTH are cut to their first 4091
                     // characters followed by "...".
                     if (fp.getMessage().length() > MessageConst.MAX_FAIL_ACK_ERROR_LENGTH) {
                        responseBuffer.append(fp.getMessage().substring(0, 4091) + "...");
                     }
                     else {
                        responseBuffer.append(fp.getMessage());
                     }
                  }
                  else {
                     // no detail
                     responseBuffer.append((byte) 0);
                  }
               }
            }
            else {
               // Other exceptions carry no code or detail, so the client sees only a plain
               // FAIL_ACK.
               responseBuffer.append(MessageConst.MSG_FAIL_ACK);
            }
         }
         else {
            // nothing; just an ack
            responseBuffer.append(MessageConst.MSG_ACK_NO_RESPONSE);
         }

         byte[] data = responseBuffer.getBuffer(true);
         writeResponse(data);
      }
      catch (Throwable ce) {
         throw new IOException(ce);
      }
      finally {
         if (responseBuffer != null) {
            server.getxByteBufferPool().returnObject(responseBuffer);
         }
      }
   }

   /**
    * A socket channel write can accept only part of the buffer, so writing repeats until the
    * running total reaches the array length. Errors are logged and not rethrown, so a failed write
    * does not stop message processing.
    */
   private void writeResponse(byte[] data) throws IOException
   {
      if (TRACE) {
         logger.trace(logPrefix + "writeResponse() writing " + data.length + " byte(s) - "
               + XByteBuffer.toHexString(data, 0, data.length));
      }

      try {
         ByteBuffer response = ByteBuffer.wrap(data);

         int total = 0;
         while (total < data.length) {
            total += socketChannel.write(response);
         }
      }
      catch (Exception e) {
         logger.error(logPrefix + "Error writing ACK / FAIL_ACK / response", e);
      }
   }

   /**
    * Returns any held read buffer to the pool before closing the channel, so the buffer is not
    * left borrowed.
    */
   public void close() throws IOException
   {
      if (DEBUG) {
         logger.debug(logPrefix + "Closing worker");
      }

      if (byteBuffer != null) {
         server.getxByteBufferPool().returnObject(byteBuffer);
         byteBuffer = null;
      }
      socketChannel.close();
   }

   public Counter getCounter()
   {
      return counter;
   }

   /**
    * Identity equality and hashing are kept, so each worker is a distinct key even when its fields
    * match another's.
    */
   @Override
   public int hashCode()
   {
      return super.hashCode();
   }

   @Override
   public boolean equals(Object obj)
   {
      return super.equals(obj);
   }
}
