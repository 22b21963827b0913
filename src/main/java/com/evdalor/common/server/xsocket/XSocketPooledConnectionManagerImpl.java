/*
 * Keeps a bounded pool of blocking connections to one fixed address and port and lends them out.
 * The pool's lifecycle opens a new BlockingConnection on demand, closes it on destroy and accepts
 * every pooled connection as valid. Callers borrow with getBlockingConnection and must give each
 * connection back through returnConnection or drop it through destroyConnection.
 */
package com.evdalor.common.server.xsocket;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.pool.DefaultObjectPool;
import com.evdalor.common.pool.ObjectLifecycle;
import com.evdalor.common.pool.ObjectPool;
import com.evdalor.common.pool.ObjectPoolConfig;

import org.xsocket.connection.BlockingConnection;
import org.xsocket.connection.IBlockingConnection;

public class XSocketPooledConnectionManagerImpl implements
		XSocketConnectionManager {

	Logger logger = LoggerFactory
			.getLogger(XSocketPooledConnectionManagerImpl.class);

	private ObjectPool pool = null;

	private String address = null;
	private int port = 0;

	public XSocketPooledConnectionManagerImpl(final String address,
			final int port, int maxSize) {

		// The lifecycle captures the constructor's address and port, so later setAddress or
		// setPort calls do not change where new connections go.
		ObjectLifecycle lifecycle = new ObjectLifecycle() {

			@Override
			public Object create() throws Exception {
				return new BlockingConnection(address, port);
			}

			@Override
			public void destroy(Object o) throws Exception {
				((IBlockingConnection) o).close();
			}

			@Override
			public boolean validate(Object o) throws Exception {
				return true;
			}

		};

		this.address = address;
		this.port = port;

		pool = new DefaultObjectPool("XSocketPooledConnection", lifecycle,
				new ObjectPoolConfig(maxSize));

	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	public IBlockingConnection getBlockingConnection() {
		IBlockingConnection bc = null;

		// Returns null without touching the pool when the address is unset or the port is below 1;
		// callers must check for null.
		if (address == null || port < 1) {
			logger.error("getBlockingConnection error: The address and port are required.");
			return null;
		}

		try {
			bc = (IBlockingConnection) pool.borrowObject();
		} catch (Exception e) {
			logger.error("getBlockingConnection error", e);
			return null;
		}

		return bc;
	}

	public void returnConnection(IBlockingConnection bc) {
		if (bc != null) {
			pool.returnObject(bc);
		}
	}

	public void destroyConnection(IBlockingConnection bc) {
		if (bc == null) {
			return;
		}
		try {
			// Exceptions from removal are ignored, so the caller gets no sign of a failure.
			pool.removeObject(bc);
		} catch (Exception e) {
		}
	}

}
