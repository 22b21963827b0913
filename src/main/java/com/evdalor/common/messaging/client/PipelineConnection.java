package com.evdalor.common.messaging.client;

import com.evdalor.common.messaging.Message;

import java.io.IOException;

/**
 * Messages passed with equal hash values go through the same queue, keeping their order.
 */
@Deprecated
public interface PipelineConnection {
	
	/**
	 * Send a message.
	 * @param hashCode used for determining which queue the message is routed to.
	 */
	Message send(Message message, boolean ack, long hashCode) throws IOException;
	
	/**
	 * Close this connection.
	 */
	void close() throws IOException;

	/**
	 * Determine whether this connection has been closed.
	 */
	boolean isClosed();
	
}
