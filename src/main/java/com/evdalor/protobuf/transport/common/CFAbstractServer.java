package com.evdalor.protobuf.transport.common;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.util.NonCopyingByteArrayOutputStream;
import com.evdalor.nio.NioConnection;
import com.evdalor.protobuf.CFProtocolHelper;
import com.evdalor.protobuf.ProtoBufMessage;
import com.evdalor.protobuf.ProtoBufMessageConsumer;
import com.evdalor.protobuf.ProtoBufMessageDecoder;
import com.evdalor.protobuf.ProtoBufMessageFactory;
import com.evdalor.protobuf.ProtoBufOutputStream;
import com.evdalor.protobuf.ProtoBufResponseWriter;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class is used to do the actual communication with a named pipe
 * client. It reads and decodes messages and calls the application callback
 * supplied as a constructor argument.
 */
public abstract class CFAbstractServer implements Runnable {
  
  protected static final Logger logger = LoggerFactory.getLogger(CFAbstractServer.class);
  protected static final boolean DEBUG = logger.isDebugEnabled();
  
  protected ProtoBufResponseWriter protoBufResponseWriter;
  
  /**
   * This all-zero placeholder is only copied into each frame. The length is written into the
   * buffer's array, never into this one.
   */
  protected final byte[] responseMessageLength = new byte[4];
  protected final NonCopyingByteArrayOutputStream responseMessageBuffer = new NonCopyingByteArrayOutputStream(1024);
  
  /**
   * Replaced with a larger array when a request needs it, and never shrinks.
   */
  protected byte[] requestMessageBuffer = new byte[1024];
  
  protected ProtoBufMessageConsumer messageConsumer;
 
  protected InputStream is;
  protected OutputStream os;
  
  protected String logPrefix = "";
  
  /**
   * volatile so the run loop sees a change made from another thread.
   */
  protected volatile boolean active = true;
  
  protected int inputStreamBufferSize;
  protected int outputStreamBufferSize;
  
  /**
   * Taken once per instance. It is passed to the consumer with every request and again on close.
   */
  protected long connectionId = NioConnection.counter.increment();
  
  
  public CFAbstractServer(final ProtoBufMessageConsumer messageConsumer) {
    this.messageConsumer = messageConsumer;
    
    //
    // create this instance of ProtoBufResponseWriter once, it
    // will be used with every request
    //
    protoBufResponseWriter = new ProtoBufResponseWriter() {

      // A consumer may call this several times per request. Only a final response flushes, so
      // earlier ones may wait in os's buffer. Failures are logged, not thrown, so the consumer is
      // never told.
      public void write(final ProtoBufMessage responseMessage) {
        try {          
          responseMessageBuffer.reset();

          final byte[] intBuffer = new byte[4];

          // currently we require the first two bytes to be 0x0101 to indicate CF Protocol and version
          // CF Protocol is High byte, version is Low byte
          intBuffer[0] = 1;
          intBuffer[1] = 1;

          // next we write the final flag
          intBuffer[2] = responseMessage.isFinal() ? (byte) 1 : 0;

          // next we write a reserved byte
          intBuffer[3] = 0;

          responseMessageBuffer.write(intBuffer);

          // write the message type
          CFProtocolHelper.writeShort(intBuffer, 0, responseMessage.getMessageTypeID());
          responseMessageBuffer.write(intBuffer, 0, 2);

          // write a placeholder for the message length
          responseMessageBuffer.write(responseMessageLength);

          // encode the message directly into the outputstream
          responseMessage.write(new ProtoBufOutputStream(responseMessageBuffer));


          // zero copy, this exposes our internal byte array,
          // DO NOT MODIFY THIS BYTE ARRAY
          final byte[] messageBytes = responseMessageBuffer.getBuffer();

          // now write in the length of the message
          final int messageLength = responseMessageBuffer.length() - 10;
          // The length excludes the 10 header bytes. For example, a 40-byte body gives 50 buffered
          // bytes and the value 40 at offset 6.
          CFProtocolHelper.writeInt(messageBytes, 6, messageLength);

          if (DEBUG) {
            logger.debug(logPrefix + "Writing " + responseMessageBuffer.length() + " bytes");
          }

          // now write out the bytes to the wire
          os.write(messageBytes, 0, responseMessageBuffer.length());
          
          //
          // if this is the last response we should flush because there 
          // are no further responses to this request
          //
          if (responseMessage.isFinal()) {
            if (DEBUG) {
              logger.debug(logPrefix + "Flushing because this is the final response");
            }
            os.flush();
          }
        } catch (final Throwable e) {
          logger.error(logPrefix + "Failed to write response", e);
        }
      }
      
    };
  }
  
  public void start() {
  }
 
  /**
   * Serves requests until active is cleared or reading fails. EOFException counts as a normal
   * disconnect. Cleanup closes both streams, then the subclass, then notifies the consumer, each
   * guarded so one failure does not skip the rest.
   */
  public void run() {
    start();
    
    try {
      while (active) {
        processRequest();
      }
    } catch (final EOFException eofException) {
      logger.info(logPrefix + "Detected that client went away");
    } catch (final Throwable th) {
      logger.error(logPrefix + "Unhandled exception", th);
    } finally {
      try {
        is.close();
      } catch (final IOException ioe) {}
      try {
        os.close();
      } catch (final IOException ioe) {}
      try {
        close();
      } catch (final Exception closeException) {
        logger.error("Error closing connections", closeException);
      }
      try {
        messageConsumer.connectionClosed(connectionId);
      } catch (final Exception closeException) {
        logger.error("Error closing consumer", closeException);
      }
    }
  }

  protected void processRequest() throws Exception {
    
    // read the first 4 bytes
    final byte[] header = new byte[4];
    CFProtocolHelper.readBytes(is, header, 0, 4);

    // TODO: check the first two bytes are 0x0101

    final boolean finalRequestMessage = header[2] != 0;

    // read in the message type
    final short messageType = CFProtocolHelper.readShort(is);

    // read in the length of the message encoding
    final int messageLength = CFProtocolHelper.readInt(is);

    if (DEBUG) {
      logger.debug(logPrefix + "Reading request. Message length " + messageLength);
    }

    if (requestMessageBuffer.length < messageLength) {
      // 128 spare bytes let slightly larger later requests reuse the array. For example, a
      // 2000-byte request allocates 2128.
      requestMessageBuffer = new byte[messageLength + 128];
    }

    //
    // now read in the message itself
    //
    int offset = 0;
    while (offset < messageLength) {
      // Partial reads are normal, so keep reading until messageLength bytes are in.
      final int bytesRead = is.read(requestMessageBuffer, offset, messageLength - offset);
      if (bytesRead == -1) {
        throw new RuntimeException("EOF");
      }
      offset += bytesRead;
    }

    if (DEBUG) {
      logger.debug(logPrefix + "Decoding request containing " + messageLength + " byte(s)");
    }

    final ProtoBufMessage request = ProtoBufMessageFactory.INSTANCE.createMessage(messageType);
    
    final ProtoBufMessageDecoder decoder = new ProtoBufMessageDecoder();
    
    // A decode failure propagates out of processRequest and ends the run loop.
    decoder.decode(request, requestMessageBuffer, 0, messageLength);
    
    if (DEBUG) {
      logger.debug(logPrefix + "Request: " + request);
    }

    try {
      // A consumer failure is logged and stops the loop once this request returns. run then closes
      // the streams.
      messageConsumer.process(connectionId, request, protoBufResponseWriter);
    } catch (final Throwable th) {
      logger.error(logPrefix + "Failed to process request - terminating this named pipe server", th);
      active = false;
    }
  }
  
  protected abstract void close();

}
