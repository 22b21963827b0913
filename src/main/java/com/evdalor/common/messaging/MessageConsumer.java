package com.evdalor.common.messaging;

/**
 * This interface defines a contract for incoming messages. All message consumer
 * implementations must implement this interface.
 *
 */
public interface MessageConsumer {

    /**
     * Handles one incoming message and returns a message as the result.
     */
    Message process(Message m) throws Exception;

    void close() throws Exception;
}
