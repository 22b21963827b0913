/*
 * Consumer that can also answer a request by writing replies to a MessageStream.
 */
package com.evdalor.common.messaging;

public interface MessageStreamConsumer extends MessageConsumer {
    public void process(Message req, MessageStream out) throws Exception;
}
