/*
 * Carries raw bytes as message type -2. It registers itself with MessagingFactory when the class
 * loads, so the factory can build an empty instance and fill it through decode.
 */
package com.evdalor.common.messaging;

import java.io.IOException;

/**
 * Wrapper class for byte array messages.
 */
public class BinaryMessage implements Message {

    static {
        MessagingFactory.INSTANCE.registerMessageType((byte) -2, BinaryMessage.class);
    }

    private byte[] data;

    public BinaryMessage() {
    }

    public BinaryMessage(byte[] data) {
        this.data = data;
    }

    @Override
    public byte getMessageType() {
        return (byte) -2;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public boolean isStreamResponse() {
        return false;
    }

    @Override
    public void decode(byte[] encodedBytes, int offset, int length) throws IOException {
        // Copies the range out, so the caller may reuse encodedBytes afterwards, as readers with a
        // shared receive buffer do.
        this.data = new byte[length];
        System.arraycopy(encodedBytes, offset, data, 0, length);
    }

    @Override
    public byte[] encode() throws IOException {
        // Returns the held array itself, or null if none was set.
        return data;
    }

    @Override
    public String toString() {
        return "BinaryMessage: " + (data == null ? "NULL" : data.length + " byte(s)");
    }

}
