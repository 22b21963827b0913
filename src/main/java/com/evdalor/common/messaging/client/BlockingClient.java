/*
 * Sends encoded messages to destination members over pooled blocking connections, keeping one
 * lazily created pool per member in a shared map. Each send looks up or builds the member's pool,
 * borrows a connection, writes the message, flushes when no ack is awaited, and then returns the
 * connection to the pool. Any failure closes the borrowed connection and removes it from the pool
 * before rethrowing as an IOException. The pool size and expiry settings are read only when a
 * member's pool is first built, and the read timeout is read each time a pooled connection is
 * created, so setters affect only pools or connections made afterwards.
 */
package com.evdalor.common.messaging.client;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.messaging.Member;
import com.evdalor.common.messaging.Message;
import com.evdalor.common.messaging.MessageStream;
import com.evdalor.common.pool.DefaultObjectPool;
import com.evdalor.common.pool.ObjectLifecycle;
import com.evdalor.common.pool.ObjectPool;
import com.evdalor.common.pool.ObjectPoolConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A class to send messages to destination members.
 * Maintains a connection pool per member.
 */
@Deprecated
public class BlockingClient {

	private static final Logger logger = LoggerFactory.getLogger(BlockingClient.class);
	/**
	 * Captured once when the class loads, so turning on trace logging later does not enable these
	 * trace messages.
	 */
	private static final boolean TRACE = logger.isTraceEnabled();
	
	/**
	 * Guarded by synchronizing on the map itself in getPool; holds one pool per distinct member,
	 * compared by the member's equals and hashCode.
	 */
	private final Map<Member, ObjectPool> map = new HashMap<Member, ObjectPool>();
	
	private int maxConnPerMember = 25;
	/**
	 * Milliseconds; handed to each new connection as its socket read timeout while waiting for
	 * acks.
	 */
	private int readTimeout = 10000;
	private int expireTimeout = 60000;
	private boolean retryOnFailure = true;
	
	public void setExpireTimeout(int expireTimeout) {
		this.expireTimeout = expireTimeout;
	}

	public boolean isRetryOnFailure() {
		return retryOnFailure;
	}

	public void setRetryOnFailure(boolean retryOnFailure) {
		this.retryOnFailure = retryOnFailure;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public void setMaxConnPerMember(int maxConnPerMember) {
		this.maxConnPerMember = maxConnPerMember;
	}

	/**
	 * Returns the response message when an ack is required and the server replies with data;
	 * otherwise returns null.
	 */
	public Message send(Member dest, Message message, boolean ackRequired) throws IOException {
		return _send(dest, message, ackRequired, null);
	}

	/**
	 * Streaming variant: every response for this send is written into the stream, so nothing is
	 * returned.
	 */
	public void send(Member dest, Message message, boolean ackRequired,
			MessageStream stream) throws IOException {
		_send(dest, message, ackRequired, stream);
	}

	
	private Message _send(Member dest, Message message, boolean ackRequired,
			MessageStream stream) throws IOException {
		if (dest == null) {
			throw new IOException("Cannot send message to NULL member");
		}
		Message ret = null;
		BlockingConnection conn = null;
		long startTime = TRACE ? System.currentTimeMillis() : 0L;
		ObjectPool pool = getPool(dest);
		try {
			conn = (BlockingConnection) pool.borrowObject();
			if (TRACE) {
				long duration = System.currentTimeMillis() - startTime;
				logger.trace("Took " + duration + " ms to get pooled connection to " + dest.getHostName() + ":" + dest.getPort());
			}
			byte[] data = message.encode();
			if (stream != null) {
				conn.send(message.getMessageType(), data, ackRequired, stream);
			} else {
				ret = conn.send(message.getMessageType(), data, ackRequired);
			}
			// When an ack is required, the connection has already flushed before reading the
			// reply; without an ack the bytes may still sit in its buffered output, so they are
			// flushed here before the connection goes back to the pool.
			if (!ackRequired) {
				conn.flush();
			}
			// Reached only on success; a failed connection is removed from the pool instead of
			// being returned.
			pool.returnObject(conn);
			return ret;
		} catch (IOException ioe) {
			closeBadConn(conn, pool);
			throw ioe;
		} catch (Exception e) {
			closeBadConn(conn, pool);
			throw new IOException(e);
		}
	}

	/**
	 * Closes the connection and drops it from the pool so it is never handed out again; a close
	 * error is only logged, and removal still happens.
	 */
	private void closeBadConn(BlockingConnection conn, ObjectPool pool) {
		if (conn != null) {
			try {
				conn.close();
			} catch (IOException e) {
				logger.error("Error closing connection", e);
			}
			pool.removeObject(conn);
		}
	}

	private ObjectPool getPool(Member member) {
		ObjectPool ret;
		// Holding the lock across lookup and creation keeps two threads from building two pools
		// for the same member.
		synchronized (map) {
			ret = map.get(member);
			if (ret == null) {
				ret = createConnectionPool(member);
				map.put(member, ret);
			}
		}
		return ret;
	}
	
	private ObjectPool createConnectionPool(final Member member) {
		ObjectLifecycle objectLifecycle = new ObjectLifecycle() {
			@Override
			public Object create() throws Exception {
				if (TRACE) {
					logger.trace("Creating new BlockingConnection for " + member);
				}
				BlockingConnection blockingConnection = new BlockingConnection(member.getHostName(), member.getPort());
				blockingConnection.setAckReadTimeout(readTimeout);
				// Retry is turned off so that a failure surfaces to _send, which then discards the
				// connection rather than reusing it.
				blockingConnection.setRetryOnFailure(false);
				blockingConnection.connect();
				return blockingConnection;
			}
			public void destroy(Object object) throws Exception {
				if (TRACE) {
					logger.trace("Destroying " + object);
				}
				BlockingConnection conn = (BlockingConnection) object;
				conn.close();
			}
			// Every pooled connection passes validation, so broken connections leave the pool only
			// through closeBadConn.
			public boolean validate(Object object) throws Exception {
				return true;
			}
		};
		if (TRACE) {
			logger.trace("Creating new object pool for connections to " + member);
		}
		ObjectPoolConfig config = new ObjectPoolConfig();
		config.setMaxActive(maxConnPerMember);
		config.setExpireTimeout(expireTimeout);
		ObjectPool ret = new DefaultObjectPool(member.toString(), objectLifecycle, config);
		return ret;
	}

}
