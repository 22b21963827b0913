package com.evdalor.common.messaging;

import java.io.IOException;

/**
 * Defines a common interface for all objects that send and receive messages.
 */
public interface Message {

    /** All messages must be uniquely identified with the same byte. */
    byte getMessageType();

    /**
     * Construct a message from binary data.
     */
    void decode(byte[] encodedBytes, int offset, int length) throws IOException;

    /**
     * Must return bytes that decode() of the same type turns back into the same content.
     */
    byte[] encode() throws IOException;

    /** Used to flag a stream response message */
    boolean isStreamResponse();

}
