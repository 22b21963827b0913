/*
 * Outgoing channel that accepts messages one at a time and closes.
 */
package com.evdalor.common.messaging;

import java.io.IOException;

public interface MessageStream {
    public void write(Message msg) throws IOException;
    public void close() throws IOException;
}
