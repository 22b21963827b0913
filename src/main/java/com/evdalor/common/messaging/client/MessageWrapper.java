/*
 * Captures a message's type and encoded bytes at construction, together with a sequence number and
 * an ack flag, so later use works from this snapshot rather than the live message.
 */
package com.evdalor.common.messaging.client;

import com.evdalor.common.messaging.Message;

import java.io.IOException;

@Deprecated
public class MessageWrapper {

	int sequenceNumber;
	byte messageType;
	byte[] messageData;
	boolean ack;
	
	public MessageWrapper(int sequenceNumber, Message message, boolean ack) throws IOException {
		this.sequenceNumber = sequenceNumber;
		this.messageType = message.getMessageType();
		this.messageData = message.encode();
		this.ack = ack;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public byte getMessageType() {
		return messageType;
	}

	public byte[] getMessageData() {
		return messageData;
	}

	public boolean isAck() {
		return ack;
	}

}
