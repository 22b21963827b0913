package com.evdalor.common.messaging.server;

import com.evdalor.common.instrumentation.Instrumentor;
import com.evdalor.common.instrumentation.Timer;
import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.messaging.BinaryMessage;
import com.evdalor.common.messaging.MessageConsumer;
import com.evdalor.common.messaging.StringMessage;
import com.evdalor.common.messaging.common.XByteBuffer;
import com.evdalor.common.pool.AbstractObjectLifecycle;
import com.evdalor.common.pool.DefaultObjectPool;
import com.evdalor.common.pool.ObjectLifecycle;
import com.evdalor.common.pool.ObjectPool;
import com.evdalor.common.pool.ObjectPoolConfig;
import com.evdalor.common.util.MBeanHelper;
import com.evdalor.common.util.NVPStringBuilder;
import com.evdalor.common.util.NamedThreadFactory;
import com.evdalor.common.util.Sleep;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * NIO Server
 */
public class NioServer implements NioServerMBean, Runnable {

	private static final Logger logger = LoggerFactory.getLogger(NioServer.class);

	/**
	 * Both flags are read once when the class loads, so changing the log level at runtime does not
	 * affect statements guarded by them.
	 */
	private static boolean DEBUG = logger.isDebugEnabled();
	private static boolean TRACE = logger.isTraceEnabled();

	/** time period to perform housekeeping duties */
	private static final int HOUSEKEEPING_INTERVAL_SECONDS = 60;
	
	private Instrumentor instr;
	private Timer processMessageTimer;

	public static enum State {
		NOT_STARTED,
		STOPPED,
		STARTING,
		RUNNING,
		STOPPING;
		String description;
		State() {
			this.description = super.toString();
		}
		State(String description) {
			this.description = description;
		}
		public String toString() {
			return description;
		}
	}
	/**
	 * Guarded by monitor; read and written only through getState and setState.
	 */
	private State state = State.NOT_STARTED;
	
	private int port;

	/**
	 * Used both as the socket receive buffer size and as the capacity of each pooled direct read
	 * buffer.
	 */
	private int receiveBufferSize = 16 * 1024;

	private ObjectPool nioReceiverBufferPool;

	// TCP acknowledgement batching
	private int minAckBatchSize = 1;

	private boolean failIfNotSpecifiedPort;

	private ServerSocketChannel serverChannel;

	// the stats and IO threads
	private final ExecutorService statsExec;
	private final ExecutorService serverExec;

	private final ExecutorService housekeepingExec;
	
	// the thread pool for processing inbound messages
	private ExecutorService workerExecPool;
	private ExecutorService[] workerExec;

	// a list of the connected channels
	private final List<NioConnection> workers = new ArrayList<NioConnection>();

	/**
	 * Touched only by the housekeeping thread, so it is not synchronized.
	 */
	private final List<NioConnection> expiredWorkers = new ArrayList<NioConnection>();
	
	private MessageConsumer messageConsumer;
	
	/**
	 * Guarded by monitor and reset to zero by every getStats call.
	 */
	protected long bytesReadCounter;
	protected long messagesReadCounter;
	// a lock for access to the traffic counters
	protected final Object monitor = new Object();

	private String name; // for tracing/debug/logging
	private String logPrefix;

	private ObjectPool xByteBufferPool;

	private int numWorkerThreads;

	/**
	 * Creates server that listens on a port and for each incoming connection creates a NioConnection instance to monitor it.
	 * <P>
	 * @param numWorkerThreads is the number of threads to use to handle message processing
	 * @param messageConsumer is the consumer for messages received over this connection
	 */
	public NioServer(String name, int port, int numWorkerThreads, boolean useWorkerThreadAffinity, MessageConsumer messageConsumer) {
		this.name = name;
		this.port = port;

		this.numWorkerThreads = numWorkerThreads;

		this.messageConsumer = messageConsumer;

		statsExec = Executors.newSingleThreadExecutor(new NamedThreadFactory("NioServer-" + name + "-Stats"));
		serverExec = Executors.newSingleThreadExecutor(new NamedThreadFactory("NioServer-" + name + "-Exec"));
		housekeepingExec = Executors.newSingleThreadExecutor(new NamedThreadFactory("NioServer-" + name + "-Housekeeping"));

		if (useWorkerThreadAffinity) {
			// create a separate executor for each worker
			workerExec = new ExecutorService[numWorkerThreads];
			for (int i=0; i < workerExec.length; i++) {
				// Thread numbers are 1-based, e.g. the first of 4 threads is
				// "NioServer-Worker-1-of-4".
				int workerNum = i + 1;
				workerExec[i] = Executors.newSingleThreadExecutor(new NamedThreadFactory("NioServer-Worker-" + workerNum + "-of-" + numWorkerThreads));
			}
		} else {
			// create a fixed thread pool for processing messages
			workerExecPool = Executors.newFixedThreadPool(numWorkerThreads, new NamedThreadFactory("NioServer-WorkerPool"));
		}

		instr = Instrumentor.getInstrumentor("NioServer:" + name);
		processMessageTimer = instr.getTimer("processMessage");
		
		logPrefix = "[" + name + "] ";

		MBeanHelper.register(this, "NioServer-" + name, "NioServer");

		// initialise message classes
		new BinaryMessage();
		new StringMessage();
		
		// create buffer pool (for use by workers)
		ObjectPoolConfig poolConfig = new ObjectPoolConfig();
		// Both pools share this config, so at most numWorkerThreads read buffers are out at once.
		poolConfig.setMaxActive(numWorkerThreads); // max buffers we are likely to ever need 
		xByteBufferPool = new DefaultObjectPool("NioServer-"+name+"-XByteBufferPool", new AbstractObjectLifecycle() {
			public Object create() throws Exception {
				return new XByteBuffer(8192);
			}
		}, poolConfig);

		// create ByteBuffer pool (for use by reader)
		ObjectLifecycle objectLifecycle = new AbstractObjectLifecycle() {
			// The size is read when each buffer is created, so setReceiveBufferSize only affects
			// buffers created later.
			public Object create() throws Exception {
				// allocate as a direct buffer
				return new WrappedByteBuffer(ByteBuffer.allocateDirect(receiveBufferSize));
			}
		};
		nioReceiverBufferPool = new DefaultObjectPool("NioServer-" + name + "-RcvBufPool", objectLifecycle, poolConfig);

		// schedule housekeeping runnable
		housekeepingExec.execute(new Runnable() {
			public void run() {
				// This loop also runs before start(), while the state is NOT_STARTED, and exits
				// only once the state is STOPPED.
				while(getState() != State.STOPPED) {
					try {
						housekeeping();
					} catch (Throwable e1) {
						logger.warn("Housekeeping failed", e1);
					} finally {
						// sleep till it's time for housekeeping again
						for (int sec = 0; sec < HOUSEKEEPING_INTERVAL_SECONDS; sec++) {
							if (getState() != State.STOPPED) {
								Sleep.ms(1000);
							} else {
								break;
							}
						}
					}
				}
			}
		});
	}

	/**
	 * The message and byte counts cover only the period since the previous call, because reading
	 * them also resets them.
	 */
	public void getStats(NVPStringBuilder b, long interval) {
		String prefix = "NioServer:" + name;
		b.append(prefix + ":interval", interval);
		synchronized (workers) {
			b.append(prefix + ":numConn", workers.size());
		}
		if (processMessageTimer != null) {
			b.append(prefix + ":stats", processMessageTimer.toCSV(true));
		}
		b.append(prefix + ":threads", numWorkerThreads);
		long byteCount;
		long messageCount;
		synchronized (monitor) {
			byteCount = this.bytesReadCounter;
			messageCount = this.messagesReadCounter;
			bytesReadCounter = 0L;
			messagesReadCounter = 0L;
		}
		b.append(prefix + ":messageCount", messageCount);
		b.append(prefix + ":byteCount", byteCount);
		b.append(prefix + ":workerBufPool", xByteBufferPool.getStats().toString());
		b.append(prefix + ":serverBufPool", nioReceiverBufferPool.getStats().toString());
	}

	/**
	 * Housekeeping task (invoked on separate thread)
	 * Logs connections that have had no activity since the previous run.
	 */
	private void housekeeping() {
		// reset() returns the count since the previous run, so zero means the connection was idle
		// for the whole interval.
		expiredWorkers.clear();
		synchronized(workers) {
			for (NioConnection worker : workers) {
				if (worker.getCounter().reset() == 0) {
					expiredWorkers.add(worker);
				}
			}
		}
		if (expiredWorkers.size() > 0) {
			logger.info("Detected " + expiredWorkers.size() + " connection(s) that have been inactive for " + HOUSEKEEPING_INTERVAL_SECONDS + " seconds (but NOT closing them)");
		}
	}
	
	public Timer getProcessMessageTimer() {
		return processMessageTimer;
	}

	public boolean isFailIfNotSpecifiedPort() {
		return failIfNotSpecifiedPort;
	}

	public void setFailIfNotSpecifiedPort(boolean failIfNotSpecifiedPort) {
		this.failIfNotSpecifiedPort = failIfNotSpecifiedPort;
	}

	public String getName() {
		return name;
	}
	
	public ObjectPool getxByteBufferPool() {
		return xByteBufferPool;
	}

	/**
	 * Sets the TCP socket receive buffer size (also the size of the pooled read buffers).
	 */
	public void setReceiveBufferSize(int receiveBufferSize) {
		this.receiveBufferSize = receiveBufferSize;
	}

	public int getMinAckBatchSize() {
		return minAckBatchSize;
	}

	public void setMinAckBatchSize(int minAckBatchSize) {
		this.minAckBatchSize = minAckBatchSize;
	}

	/** always false */ 
	public boolean isEnableAckBatching() {
		return false;
	}

	/** has no effect; ACK batching is never enabled */
	public void setEnableAckBatching(boolean enableAckBatching) {
	}

	private void setState(State state) {
		logger.debug(logPrefix + "Changing state to " + state);
		synchronized (monitor) {
			this.state = state;
		}
	}

	public State getState() {
		synchronized (monitor) {
			return state;
		}
	}

	/**
	 * Invoked by an external mechanism to begin a new server
	 */
	public void start() throws Exception {
		// Blocks until the server thread leaves STARTING, then fails unless that thread reached
		// RUNNING.
		setState(State.STARTING);
		try {
			// open the server channel
			serverChannel = ServerSocketChannel.open();
			ServerSocket serverSocket = serverChannel.socket();
			serverSocket.setReceiveBufferSize(receiveBufferSize);
			// Bind the server socket to the specified port, trying following ports if it is taken
			for (int i=0; i < 100; i++) {
				try {
					serverSocket.bind(new InetSocketAddress(port));
					logger.info(logPrefix + "Listening on port " + port);
					break;
				} catch (IOException e) {
					if (failIfNotSpecifiedPort) {
						throw new RuntimeException("Failed to bind to specified port " + port, e);
					} else {
						if (logger.isDebugEnabled()) {
							logger.debug(logPrefix + "Failed to bind to port " + port);
						}
						// The field is advanced, so getPort returns the port actually tried last.
						port++;
					}
				}
			}
			// non-blocking mode
			serverChannel.configureBlocking(false);

		} catch (Exception e) {
			logger.error(logPrefix + "Error starting server", e);
			setState(State.STOPPED);
			if (serverChannel != null) {
				serverChannel.close();
			}
			throw new RuntimeException("Server failed to start", e);
		}
		serverExec.execute(this);
		while (getState() == State.STARTING) {
			Sleep.ms(250);
		}
		if (getState() != State.RUNNING) {
			throw new RuntimeException("Server failed to start");
		}
	}

	public int getPort() {
		return port;
	}

	/**
	 * Blocks until the server thread notices STOPPING and sets STOPPED, then waits up to 5 seconds
	 * for each executor. The housekeeping loop ends on its own once STOPPED is seen.
	 */
	public void stop() throws Exception {
		if (getState() == State.STOPPED) {
			return;
		}
		setState(State.STOPPING);
		while (getState() == State.STOPPING) {
			Sleep.ms(250);
		}
		serverExec.shutdown();
		statsExec.shutdown();
		if (workerExecPool != null) {
			workerExecPool.shutdown();
		}
		if (workerExec != null) {
			for (ExecutorService worker : workerExec) {
				worker.shutdown();
			}
		}
		if (!serverExec.awaitTermination(5000, TimeUnit.MILLISECONDS)) {
			logger.error("Timed out waiting for server thread to terminate");
		}
		if (!statsExec.awaitTermination(5000, TimeUnit.MILLISECONDS)) {
			logger.error("Timed out waiting for stats thread to terminate");
		}
		if (workerExecPool != null && !workerExecPool.awaitTermination(5000, TimeUnit.MILLISECONDS)) {
			logger.error("Timed out waiting for worker threads to terminate");
		}
		if (workerExec != null) {
			for (ExecutorService worker : workerExec) {
				if (!worker.awaitTermination(5000, TimeUnit.MILLISECONDS)) {
					logger.error("Timed out waiting for worker thread to terminate");
				}
			}
		}
		// Closed last, after worker threads have had time to finish and return their buffers.
		nioReceiverBufferPool.close();
	}

	/**
	 * Server exec thread
	 */
	public void run() {
		try {
			_run();
		} catch (Throwable th) {
			// handle any type of error
			logger.error("Unhandled exception", th);
		} finally {
			// Sets STOPPED even after an error, so the waiting loops in start and stop always end.
			setState(State.STOPPED);
		}
	}

	private void _run() throws Exception {
		// create a new selector
		Selector selector = Selector.open();
		// register the server channel with the selector. The interest(in NIO terms) is to be notified of incoming connection
		serverChannel.register(selector, SelectionKey.OP_ACCEPT);
		setState(State.RUNNING);
		
		// Bounds how long a stop request can go unnoticed while no traffic arrives.
		int selectWait = 1000;
		logger.info(logPrefix + "Using select wait timeout of " + selectWait);

		// keep selecting until asked to stop
		while (getState() == State.RUNNING) {
			// wait for events
			int n = selector.select(selectWait);
			// select also returns 0 after a wakeup() from a worker re-enabling OP_READ.
			if (n == 0) {
				// nothing selected
				continue;
			}
			// get an iterator over the set of selected keys, on which events occurred
			Iterator<SelectionKey> it = selector.selectedKeys().iterator();
			// process each key at a time
			while (it.hasNext()) {
				SelectionKey selectionKey = it.next();
				try {
					if (selectionKey.isAcceptable()) { // accept the new client connection on this channel
						newChannel(selector, selectionKey);
					}
					if (selectionKey.isReadable()) {
						// incoming message
						readDataFromSocket(selectionKey);
					}
				} catch (Exception e) {
					// one connection's failure must not stop the server
					logger.error(logPrefix + "Error handling selection key", e);
				} finally {
					// remove the current key
					it.remove();
				}
			}
		}

		if (DEBUG) {logger.debug(logPrefix + "Closing socket");}
		serverChannel.socket().close();
		if (DEBUG) {logger.debug(logPrefix + "Closing channel");}
		serverChannel.close();

		// stop workers

		// copy the list so the lock on workers is not held while closing
		List<NioConnection> temp = new ArrayList<NioConnection>();
		synchronized (workers) {
			for (NioConnection worker : workers) {
				temp.add(worker);
			}
		}
		for (NioConnection worker : temp) {
			try {
				worker.close();
			} catch(Exception e) {
				logger.warn(logPrefix + "Error stopping worker: " + e);
			}
		}
		setState(State.STOPPED);
	}

	/**
	 * IO thread
	 */
	private void newChannel(Selector selector, SelectionKey key) throws Exception {
		// For an accept to be pending the channel must be a server socket channel.
		ServerSocketChannel server = (ServerSocketChannel) key.channel(); // get the channel of this client where this event has occurred
		SocketChannel channel = server.accept(); // Accept that connection. Now we have TCP level connection with the client
		Socket socket = channel.socket();
		// Disables Nagle's algorithm so that small messages are sent at once.
		socket.setTcpNoDelay(true);
		registerChannel(selector, key, channel, SelectionKey.OP_READ);
	}

	/**
	 * IO thread
	 */
	protected void registerChannel(Selector selector, SelectionKey key, SelectableChannel channel, int ops) throws Exception {
		// A non-blocking accept returns null when no connection is pending.
		if (channel == null) {
			return;
		}
		if (logger.isDebugEnabled()) {logger.debug(logPrefix + "registerChannel()");}
		// set the new channel non-blocking
		channel.configureBlocking(false);
		// create worker and attach it to the socket, so that it can be used to dispatch the request
		NioConnection worker = new NioConnection(this, name, (SocketChannel)channel, key, messageConsumer);
		// Added before registering, so the worker is already listed when its first read fires.
		synchronized (workers) {
			workers.add(worker);
		}
		// register new channel to the selector
		channel.register(selector , ops, worker);
	}

	/**
	 * IO thread
	 */
	protected void readDataFromSocket(final SelectionKey key) throws Exception {
		// channel is ready for reading
		final NioConnection nioConn = (NioConnection) key.attachment();

		// unregister for OP_READ interest since this socket is handled by the worker thread
		key.interestOps(key.interestOps() & ~SelectionKey.OP_READ);

		Runnable r = new Runnable() {
			public void run() {
				// read data from the channel into a pooled buffer
				WrappedByteBuffer buf = null;
				long start = processMessageTimer.start();
				try {
					// Blocks while all pooled buffers are in use, which limits the number of
					// concurrent reads.
					buf = (WrappedByteBuffer) nioReceiverBufferPool.borrowObject(true); // blocking
					nioConn.doRead(buf.getByteBuffer(), key);
				} catch (IOException io) {
					logger.error(logPrefix + "Error reading channel: " + io.getMessage());
				} catch (Exception e) {
					logger.error(logPrefix + "Error reading channel", e);
				} finally {
					processMessageTimer.finish(start);

					// finished with this buffer
					nioReceiverBufferPool.returnObject(buf);

					// all processing on this buffer finished, re-register interest
					try {
						key.interestOps(key.interestOps() | SelectionKey.OP_READ);
						// Without the wakeup, a selector already blocked in select would pick up
						// the new interest only after its timeout.
						key.selector().wakeup();
					} catch (CancelledKeyException e) {
						if (logger.isDebugEnabled()) {logger.debug(logPrefix + "Channel closed by peer: " + e);}
						// need to cleanup
						try {
							removeWorker(nioConn);
							nioConn.close();
						} catch (IOException ee) {
							logger.warn(logPrefix + "Error closing nioConn instance", ee) ;
						}
					}
				}
			}
		};

		if (workerExecPool != null) {
			workerExecPool.execute(r);
		} else {
			// A connection always maps to the same thread, so its messages are processed in order.
			// For example, id 7 with 4 threads uses index 3.
			int workerIndex = nioConn.getId() % workerExec.length;
			ExecutorService worker = workerExec[workerIndex];
			worker.execute(r);
		}
	}

	protected void removeWorker(NioConnection worker) {
		synchronized(workers) {
			// Logs an error when the connection is not in the list, e.g. if it was removed twice.
			if (!workers.remove(worker)) {
				logger.error(logPrefix + "Failed to remove worker instance");
			}
		}
	}

	/**
	 * Used to track ByteBuffers allocated within the pool
	 */
	static int nextId = 0;
	class WrappedByteBuffer {
		int id;
		ByteBuffer byteBuffer;
		WrappedByteBuffer(ByteBuffer byteBuffer) {
			this.byteBuffer = byteBuffer;
			synchronized (WrappedByteBuffer.class) {
				id = ++nextId;
			}
		}
		public ByteBuffer getByteBuffer() {
			return byteBuffer;
		}
		/**
		 * Identity is based on the id alone. ByteBuffer's own equals compares the remaining
		 * content, which changes as data is read.
		 */
		public int hashCode() {
			return id;
		}
		public boolean equals(Object obj) {
			if (obj == null || !(obj instanceof WrappedByteBuffer)) {
				return false;
			}
			return id == ((WrappedByteBuffer)obj).id;
		}
	}
}
