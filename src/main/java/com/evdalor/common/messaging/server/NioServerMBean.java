package com.evdalor.common.messaging.server;

/**
 * Management interface of the NIO based messaging server.
 */
public interface NioServerMBean {

	public String getName();

	public int getPort();

	/** Specifies the minimum number of messages received before an acknowledgement is sent */
	public int getMinAckBatchSize();

	/**
	 * NioServer always returns false.
	 */
	public boolean isEnableAckBatching();

	public NioServer.State getState();

}
