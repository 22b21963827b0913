/*
 * Splits a connection's byte stream into request frames and frames replies. Each frame has a
 * 10-byte header, with a final flag in byte 2, a big-endian type ID in bytes 4-5 and a big-endian
 * body length in bytes 6-9. The protocol buffer body follows. processBuffer decodes each complete
 * frame into a message from ProtoBufMessageFactory and passes it to the consumer, with a writer
 * that frames replies the same way. Every reply on a connection reuses the one byte buffer created
 * for it in newConnection.
 */
package com.evdalor.protobuf;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.util.NonCopyingByteArrayOutputStream;
import com.evdalor.nio.NioByteBuffer;
import com.evdalor.nio.NioConnection;
import com.evdalor.nio.NioProtocolHandler;
import com.evdalor.nio.NioResponseWriter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class ProtoBufProtocolHandler implements NioProtocolHandler {

    private static final Logger logger = LoggerFactory.getLogger(ProtoBufProtocolHandler.class);
    private ProtoBufMessageConsumer messageConsumer;

    public ProtoBufProtocolHandler(ProtoBufMessageConsumer messageConsumer) {
        this.messageConsumer = messageConsumer;
    }

    public void newConnection(final NioConnection conn, SocketChannel channel) throws Exception {
        conn.setUserObject(new NonCopyingByteArrayOutputStream());
    }

    public void connectionClosed(final NioConnection conn) throws Exception {
        conn.setUserObject(null);
        messageConsumer.connectionClosed(conn.getId());
    }

    public boolean processBuffer(final NioConnection connection, final NioByteBuffer byteBuffer, final NioResponseWriter responseWriter) throws Exception {

        boolean ret = false;
        final int MESSAGE_HEADER_LENGTH = 10;

        // Headers are read at offset 0 on each pass, which relies on deleteBefore moving the next
        // frame to the start of the buffer.
        while (byteBuffer.getIndex() >= MESSAGE_HEADER_LENGTH) {

            // header:
            byte[] messageBytes = byteBuffer.getBuffer();
            boolean finalMessage = messageBytes[2] != 0;
            short messageTypeID = CFProtocolHelper.readShort(messageBytes, 4);
            int messageLength = CFProtocolHelper.readInt(messageBytes, 6);
            if (logger.isTraceEnabled()) {
                logger.trace("messageTypeID = " + messageTypeID + ", messageLength = " + messageLength);
            }
            // A negative length stops processing and leaves the bytes in the buffer.
            if (messageLength < 0) {
                break;
            }
            // Keeps MESSAGE_HEADER_LENGTH + messageLength from overflowing int.
            if (messageLength > Integer.MAX_VALUE - MESSAGE_HEADER_LENGTH) {
                throw new IOException("Invalid message length " + messageLength);
            }
            int startOfNextMessage = MESSAGE_HEADER_LENGTH + messageLength;

            // An incomplete body breaks out to wait for more data, and ret is true only if an
            // earlier frame in this call was handled.
            if (byteBuffer.getIndex() >= startOfNextMessage) {

                ret = true;
                try {
                    // decode message
                    ProtoBufMessageDecoder decoder = new ProtoBufMessageDecoder();
                    ProtoBufMessage requestMessage = ProtoBufMessageFactory.INSTANCE.createMessage(messageTypeID);
                    decoder.decode(requestMessage, messageBytes, MESSAGE_HEADER_LENGTH, messageLength);

                    ProtoBufResponseWriter protoBufResponseWriter = new ProtoBufResponseWriter() {

                        public void write(ProtoBufMessage responseMessage) {
                            try {
                                // write response out to NIO layer...

                                // set up header
                                byte[] intBuffer = new byte[4];
                                int messageIndex = 0;
                                NonCopyingByteArrayOutputStream bos = (NonCopyingByteArrayOutputStream) connection.getUserObject();
                                bos.reset();

                                intBuffer[0] = 1;
                                intBuffer[1] = 1;
                                intBuffer[2] = responseMessage.isFinal() ? (byte) 1 : (byte) 0;
                                intBuffer[3] = 0;

                                bos.write(intBuffer);

                                CFProtocolHelper.writeShort(intBuffer, 0, responseMessage.getMessageTypeID());
                                bos.write(intBuffer, 0, 2);

                                // Four more bytes make the body start at offset 10; they still
                                // hold the type and flag bytes and are overwritten with the real
                                // length below.
                                bos.write(intBuffer); // dummy data for length

                                messageIndex += MESSAGE_HEADER_LENGTH;

                                // write protobuf message
                                responseMessage.write(new ProtoBufOutputStream(bos));

                                // set length
                                byte[] buffer = bos.getBuffer();
                                // For a 7-byte body the stream holds 17 bytes, giving 17 - 10 = 7,
                                // written at offset 6.
                                int messageLength = bos.length() - messageIndex;
                                CFProtocolHelper.writeInt(buffer, 6, messageLength);

                                responseWriter.write(new ByteBuffer[]{ByteBuffer.wrap(buffer, 0, bos.length())});

                            } catch (Exception e) {
                                // Failures are logged and not rethrown, so the consumer's write
                                // call does not see them.
                                logger.error("failed to write response", e);
                            }
                        }
                    };

                    // call message handler
                    messageConsumer.process(connection.getId(), requestMessage, protoBufResponseWriter);

                } catch (Throwable th) {
                    // Any failure, including an unknown type ID, comes out as an IOException, and
                    // the finally block still drops the frame from the buffer.
                    throw new IOException("Failed to process message", th);
                } finally {
                    byteBuffer.deleteBefore(startOfNextMessage);
                }
            } else {
                break;
            }
        }
        return ret;
    }
}
