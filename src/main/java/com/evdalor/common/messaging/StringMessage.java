/*
 * Carries text as message type -1 and registers itself with MessagingFactory on class load.
 * Equality and hashing go by the text, with a null string treated as empty.
 */
package com.evdalor.common.messaging;

import java.io.IOException;

/**
 * Wrapper class for String messages.
 */
public class StringMessage implements Message {

    static {
        MessagingFactory.INSTANCE.registerMessageType((byte) -1, StringMessage.class);
    }

    private String string;

    public StringMessage() {
    }

    public StringMessage(String string) {
        this.string = string;
    }

    @Override
    public byte getMessageType() {
        return (byte) -1;
    }

    @Override
    public boolean isStreamResponse() {
        return false;
    }

    @Override
    public void decode(byte[] encodedBytes, int offset, int length) throws IOException {
        // Uses the platform default charset, as encode does, so both ends must share it for
        // non-ASCII text to survive.
        this.string = new String(encodedBytes, offset, length);
    }

    @Override
    public byte[] encode() throws IOException {
        // Requires a non-null string, since getBytes on null throws NullPointerException.
        return string.getBytes();
    }


    @Override
    public int hashCode() {
        return string == null ? 0 : string.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StringMessage)) {
            return false;
        }
        // Comparing toString values makes a message holding null equal to one holding "", and
        // hashCode agrees, as both yield 0.
        return toString().equals(o.toString());
    }

    @Override
    public String toString() {
        return string == null ? "" : string;
    }
}
