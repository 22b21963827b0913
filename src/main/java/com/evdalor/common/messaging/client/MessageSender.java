package com.evdalor.common.messaging.client;

import com.evdalor.common.messaging.Message;

import java.io.IOException;

/**
 * Sends messages over a connection.
 */
@Deprecated
public interface MessageSender {

	/**
	 * Send a message.
	 * @param ack Whether to request a 2-way ACK from the server.
	 * @return The returned message, otherwise null.
	 * @throws IOException If the message cannot be sent.
	 */
	Message send(Message message, boolean ack) throws IOException;
	
	/**
	 * Close the connection.
	 */
	void close() throws IOException;
	
}
