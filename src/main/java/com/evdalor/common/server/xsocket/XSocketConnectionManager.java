package com.evdalor.common.server.xsocket;

import org.xsocket.connection.IBlockingConnection;

/**
 * 
 * Interface for a connection manager to get and return connections in an
 * optimized fashion.
 *
 */
public interface XSocketConnectionManager {

	/**
	 * The address and port say where the managed connections are opened.
	 */
	public void setAddress(String address);

	public String getAddress();

	public void setPort(int port);

	public int getPort();

	/**
	 * Get a IBlockingConnection from a pool. Make sure to pass it to the
	 * returnConnection() method before throwing it out of scope.
	 * 
	 * @return
	 */
	public IBlockingConnection getBlockingConnection();

	/**
	 * Return this connection to the pool. It can be re-used or be destroyed.
	 * 
	 * @param bc
	 */
	public void returnConnection(IBlockingConnection bc);

	/**
	 * Takes the connection out of the pool instead of making it available again, unlike
	 * returnConnection.
	 */
	public void destroyConnection(IBlockingConnection bc);

}
