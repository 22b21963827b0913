package com.evdalor.protobuf.transport.common;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.util.NonCopyingByteArrayOutputStream;
import com.evdalor.protobuf.CFProtocolHelper;
import com.evdalor.protobuf.ProtoBufMessage;
import com.evdalor.protobuf.ProtoBufMessageConsumer;
import com.evdalor.protobuf.ProtoBufMessageDecoder;
import com.evdalor.protobuf.ProtoBufMessageFactory;
import com.evdalor.protobuf.ProtoBufOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base for blocking CF protocol clients. Subclasses supply is and os. The request and response
 * buffers are reused by every call, so one instance must not send from two threads at once.
 */
public abstract class CFAbstractClient {

  protected static final Logger logger = LoggerFactory.getLogger(CFAbstractClient.class);
  protected static final boolean DEBUG = logger.isDebugEnabled();

  protected InputStream is;
  protected OutputStream os;

  private final NonCopyingByteArrayOutputStream requestBuffer =
      new NonCopyingByteArrayOutputStream(1024);
  private final byte[] messageLengthPlaceholder = new byte[4];
  
  private byte[] responseBuffer = new byte[1024];

  public abstract void connect() throws IOException;

  public abstract void close() throws IOException;

  protected CFAbstractClient() throws IOException {
  }

  public void sendMessageNoResponse(final ProtoBufMessage message) throws IOException {
    sendMessage(message, null, false);
  }

  public ProtoBufMessage sendMessage(final ProtoBufMessage message) throws IOException {
    return sendMessage(message, null, true);
  }

  public ProtoBufMessage sendMessage(final ProtoBufMessage message,
      final ProtoBufMessageConsumer messageConsumer) throws IOException {
    return sendMessage(message, messageConsumer, true);
  }

  /**
   * Frame layout: a 4-byte header (1, 1, final flag, reserved), a 2-byte message type, a 4-byte
   * body length, then the body. When expectResponse is false this returns null without reading
   * anything.
   */
  protected
      ProtoBufMessage
      sendMessage(final ProtoBufMessage message,
          final ProtoBufMessageConsumer messageConsumer, final boolean expectResponse)
          throws IOException {

    if (DEBUG) {
      logger.debug("sendMessage(" + message + ")");
    }

    // The buffer is reused, so without this reset the previous frame would be sent ahead of this
    // one.
    requestBuffer.reset();

    final byte[] intBuffer = new byte[4];

    // currently we require the first two bytes to be 0x0101 to indicate CF Protocol and version
    // CF Protocol is High byte, version is Low byte
    intBuffer[0] = 1;
    intBuffer[1] = 1;

    // next we write the final flag
    intBuffer[2] = message.isFinal() ? (byte) 1 : 0;

    // next we write a reserved byte
    intBuffer[3] = 0;

    requestBuffer.write(intBuffer);

    // write the message type
    CFProtocolHelper.writeShort(intBuffer, 0, message.getMessageTypeID());
    requestBuffer.write(intBuffer, 0, 2);

    // write a placeholder for the message length
    requestBuffer.write(messageLengthPlaceholder);

    // encode the message directly into the outputstream
    try {
      // Any encoding failure, checked or not, surfaces as IOException. Nothing has been written to
      // os at that point.
      message.write(new ProtoBufOutputStream(requestBuffer));
    } catch (final Exception e) {
      throw new IOException(e);
    }

    // zero copy, this exposes our internal byte array,
    // DO NOT MODIFY THIS BYTE ARRAY
    final byte[] bytes = requestBuffer.getBuffer();

    // now write in the length of the message
    final int messageLength = requestBuffer.length() - 10;
    // The length counts only the body after the 10 header bytes. It overwrites the zero
    // placeholder, so it must come after encoding. For example, a 25-byte body gives 35 buffered
    // bytes and writes 25 at offset 6.
    CFProtocolHelper.writeInt(bytes, 6, messageLength);

    if (DEBUG) {
      logger.debug("Writing " + requestBuffer.length() + " bytes to socket");
    }

    // now write out the bytes to the wire
    os.write(bytes, 0, requestBuffer.length());
    // Flush before reading, or the request could sit in the stream buffer while we block waiting
    // for the reply.
    os.flush();

    return expectResponse ? readResponses(messageConsumer) : null;
  }

  /**
   * Reads frames until one carries the final flag and returns only the first. Each frame goes to
   * the consumer when one is given. Without a consumer, later frames are decoded and dropped.
   */
  protected ProtoBufMessage readResponses(final ProtoBufMessageConsumer messageConsumer)
      throws IOException {
    if (DEBUG) {
      logger.debug("readResponses() BEGIN");
    }

    ProtoBufMessage firstResponse = null;
    ProtoBufMessage response;

    do {
      // read the first 4 bytes
      final byte[] header = new byte[4];
      CFProtocolHelper.readBytes(is, header, 0, 4);

      // TODO: check the first two bytes are 0x0101

      final boolean isFinal = header[2] != 0;

      // read in the message type
      final short messageTypeID = CFProtocolHelper.readShort(is);

      // read in the length of the message encoding
      final int messageLength = CFProtocolHelper.readInt(is);

      if (DEBUG) {
        logger.debug("Reading response. Message type: " + messageTypeID + ", length "
            + messageLength + ", final=" + isFinal);
      }

      // The buffer grows to the largest body seen and never shrinks. Bytes past messageLength are
      // stale, but decoding is bounded by messageLength.
      if (responseBuffer.length < messageLength) {
        responseBuffer = new byte[messageLength];
      }

      //
      // now read in the message itself
      //
      int offset = 0;
      // read may return fewer bytes than asked, so loop until the whole body is in.
      while (offset < messageLength) {
        final int bytesRead = is.read(responseBuffer, offset, messageLength - offset);
        if (bytesRead == -1) {
          throw new RuntimeException("EOF");
        }
        offset += bytesRead;
      }

      if (DEBUG) {
        logger.debug("Decoding response containing " + messageLength + " byte(s)");
      }

      response = ProtoBufMessageFactory.INSTANCE.createMessage(messageTypeID);

      if (firstResponse == null) {
        firstResponse = response;
      }

      final ProtoBufMessageDecoder decoder = new ProtoBufMessageDecoder();

      try {
        decoder.decode(response, responseBuffer, 0, messageLength);
      } catch (final Exception e) {
        throw new IOException(e);
      }

      // The final flag comes from the frame header, not the body, so it is set after decoding.
      response.setFinal(isFinal);

      if (messageConsumer != null) {
        if (DEBUG) {
          logger.debug("readResponses() END passing message to consumer: " + firstResponse);
        }
        try {
          messageConsumer.process(0L, response, null);
        } catch (final Exception e) {
          throw new RuntimeException(e);
        }
      }

    } while (!response.isFinal());
    
    if (DEBUG) {
      logger.debug("Read final message");
    }

    if (DEBUG) {
      logger.debug("readResponses() END returning " + firstResponse);
    }

    return firstResponse;
  }
}
