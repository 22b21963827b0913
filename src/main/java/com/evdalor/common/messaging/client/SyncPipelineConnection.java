/*
 * Spreads messages to one server across a fixed set of blocking connections, each with its own
 * single-thread executor. The caller's hash code picks the lane, so messages with the same hash go
 * through one thread and connection in order. Acked sends block the caller until that lane's
 * thread has the reply; unacked sends are queued, and their failures are only logged. Close stops
 * new sends, gives each lane up to a second to drain, then closes every connection.
 */
package com.evdalor.common.messaging.client;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.messaging.Member;
import com.evdalor.common.messaging.Message;
import com.evdalor.common.util.NamedThreadFactory;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * An implementation of a pipelined connection.
 */
@Deprecated
public class SyncPipelineConnection implements PipelineConnection {
	
	private static final Logger logger = LoggerFactory.getLogger(SyncPipelineConnection.class);
	private static final boolean TRACE = logger.isTraceEnabled();

	private BlockingConnection[] conn;
	private ExecutorService[] exec;
	private String server;
	private int port;
	/**
	 * Volatile so a close on one thread is seen by threads calling send.
	 */
	private volatile boolean closed;
	
	/**
	 * numConnections must be at least 1; with 0, the modulo in send throws ArithmeticException.
	 */
	public SyncPipelineConnection(int numConnections, Member m) throws IOException {
		this(numConnections, m.getHostName(), m.getPort());
	}
	
	public SyncPipelineConnection(int numConnections, final String server, final int port) throws IOException {
		this.server = server;
		this.port = port;
		logger.trace("Creating new pipelined connection to " + server + ":" + port);
		conn = new BlockingConnection[numConnections];
		exec = new ExecutorService[numConnections];
		for (int i = 0; i < conn.length; i++) {
			conn[i] = new BlockingConnection(server, port);
			// Each connection connects eagerly, so a failed connect aborts the constructor.
			conn[i].connect();
			String threadName = "PipelineConnection-"
				+ server + ":" + port + "-" + i;
			exec[i] = Executors.newSingleThreadExecutor(new NamedThreadFactory(threadName));
		}
	}
	
	@Override
	public Message send(final Message m, final boolean ack, long hashCode) throws IOException {
		if (closed) {
			throw new IOException("Connection has been closed");
		}
		final byte messageType = m.getMessageType();
		final byte[] messageData = m.encode();
		if (hashCode < 0) {
			hashCode = Math.abs(hashCode);
		}
		// Example: a hash code of -7 with 3 connections becomes 7, and 7 % 3 selects lane 1.
		final int index = (int)(hashCode % conn.length);
		if (ack) {
			Callable<Message> callable = new Callable<Message>() {
				@Override
				public Message call() throws Exception {
					try {
						return doSend(messageType, messageData, ack, index);
					} catch (Exception e) {
						throw e;
					} catch (Throwable th) {
						throw new RuntimeException(th);
					}
				}
			};
			FutureTask<Message> task = new FutureTask<Message>(callable);
			// Close sets lanes to null, so a send racing with close sees null here.
			ExecutorService theExec = exec[index];
			if (theExec == null) {
				throw new IOException("Connection has been closed");
			}
			theExec.execute(task);
			try {
				// Blocks until the lane thread finishes; an IOException from the connection is
				// rethrown unwrapped, and other causes are wrapped.
				return task.get();
			} catch (InterruptedException e) {
				throw new IOException(e);
			} catch (ExecutionException e) {
				Throwable cause = e.getCause();
				if (cause instanceof IOException) {
					throw (IOException)cause;
				}
				throw new IOException(cause);
			}
		} else {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						// BlockingConnection flushes only acked sends, so these bytes may wait in
						// its buffer until flush() or a later acked send on the same lane.
						doSend(messageType, messageData, ack, index);
					} catch (Throwable e) {
						logger.warn("Failed to send message " + m + " to " + server + ":" + port, e);
					}
				}
			};
			exec[index].execute(runnable);
			return null;
		}
	}
	
	/**
	 * Pushes out buffered unacked data on every lane; BlockingConnection.flush is synchronized, so
	 * it does not interleave with a lane thread's send.
	 */
	public void flush() throws IOException {
		if (closed) {
			throw new IOException("Connection has been closed");
		}
		for (int i = 0; i < conn.length; i++) {
			conn[i].flush();
		}
	}

	private Message doSend(byte messageType, byte[] messageData, boolean ack, int index) throws IOException {
		return conn[index].send(messageType, messageData, ack);
	}

	@Override
	public void close() throws IOException {
		if (closed) {
			return;
		}
		closed = true;
		// queued sends run before their connection is closed
		for (int i = 0; i < conn.length; i++) {
			exec[i].shutdown();
		}
		for (int i = 0; i < conn.length; i++) {
			try {
				// Waits at most one second per lane; an interrupt is ignored, and the connection
				// is closed either way.
				exec[i].awaitTermination(1000, TimeUnit.MILLISECONDS);
			} catch (InterruptedException ie) {
				;
			}
			conn[i].close();
			// Clearing the slots makes later sends fail instead of reusing closed connections.
			conn[i] = null;
			exec[i] = null;
		}
	}
	
	@Override
	public boolean isClosed() {
		return closed;
	}

	/**
	 * Closes the lanes if the object is collected while still open, ignoring IO errors.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			close();
		} catch (IOException e) {
			;
		}
		super.finalize();
	}

}
