/*
 * Accepts TCP clients on a non-blocking listening channel, with one selector thread that accepts
 * clients and hands each readable connection to a worker thread. start() opens and binds the
 * channel, submits run() to a single-thread executor and then waits until the selector thread
 * moves the shared state from STARTING to RUNNING or STOPPED. stop() sets STOPPING and waits for
 * the selector loop to close the channel and every tracked connection and set STOPPED, then shuts
 * the executors down. While a worker reads a connection, that connection's read interest is
 * switched off, then restored with a selector wakeup, so each connection is read by one worker at
 * a time. State and the read counters share one monitor lock, the connection set has its own lock,
 * and getStats reports and then resets the read counts.
 */
package com.evdalor.nio;

import com.evdalor.common.instrumentation.Instrumentor;
import com.evdalor.common.instrumentation.Timer;
import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.util.NVPStringBuilder;
import com.evdalor.common.util.NamedThreadFactory;
import com.evdalor.common.util.Sleep;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class NioServer implements Runnable {

    private final static Logger logger = LoggerFactory.getLogger(NioServer.class);

    /**
     * Number of one-second sleeps between housekeeping passes.
     */
    private final static int HOUSEKEEPING_INTERVAL_SECONDS = 60;

    private NioServerConfig config;
    private int port;
    private Instrumentor instr;
    private Timer processMessageTimer;

    public enum State {
        NOT_STARTED("NOT_STARTED"),
        STOPPED("STOPPED"),
        STARTING("STARTING"),
        RUNNING("RUNNING"),
        STOPPING("STOPPING");

        private String description;

        private State(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return super.toString();
        }

    }

    /**
     * Read and written only under monitor through getState and setState; it is how callers, the
     * selector thread and the housekeeping thread see each other's progress.
     */
    private State state = State.NOT_STARTED;
    private ServerSocketChannel serverChannel;
    private final ExecutorService statsExec = Executors.newSingleThreadExecutor(new NamedThreadFactory("NioServer-Stats"));
    private final ExecutorService serverExec = Executors.newSingleThreadExecutor(new NamedThreadFactory("NioServer-Exec"));
    private final ExecutorService housekeepingExec = Executors.newSingleThreadExecutor(new NamedThreadFactory("NioServer-Housekeeping"));
    /**
     * Only one of workerExecPool and workerExecArray is created, chosen by
     * isUseWorkerThreadAffinity; the other stays null.
     */
    private ExecutorService workerExecPool;
    private ExecutorService[] workerExecArray;
    /**
     * Guarded by its own lock, not monitor; newChannel adds to it and connectionClosed removes
     * from it.
     */
    private final Set<NioConnection> connections = new HashSet<NioConnection>();
    NioProtocolHandler protocolHandler;
    protected long bytesReadCounter;
    protected long bytesWrittenCounter;
    protected long messagesReadCounter;
    /**
     * Guards state and the byte and message counters.
     */
    protected final Object monitor = new Object();
    private String name;
    private String logPrefix;

    /**
     * The housekeeping thread starts here, before start() is called, and loops until state becomes
     * STOPPED; stop() on a server that was never started sets STOPPED so that thread can end.
     */
    public NioServer(String name, int port, NioServerConfig config, NioProtocolHandler protocolHandler) throws Exception {

        this.name = name;
        this.port = port;
        this.config = config;
        this.protocolHandler = protocolHandler;

        if (config.isUseWorkerThreadAffinity()) {
            // create a thread pool for consumer threads with affinity
            workerExecArray = new ExecutorService[config.getNumWorkerThreads()];
            for (int i=0; i < workerExecArray.length; i++) {
                // Thread names count from 1, e.g. with 4 threads they run from
                // "NioServer-Worker-1-of-4" to "NioServer-Worker-4-of-4".
                workerExecArray[i] = Executors.newSingleThreadExecutor(new NamedThreadFactory("NioServer-Worker-"+(i+1)+"-of-"+config.getNumWorkerThreads()));
            }
        } else {
            // create a regular thread pool of consumer threads
            workerExecPool = Executors.newFixedThreadPool(config.getNumWorkerThreads(), new NamedThreadFactory("NioServer-WorkerPool"));
        }

        instr = Instrumentor.getInstrumentor("NioServer:" + name);
        processMessageTimer = instr.getTimer("processMessage");

        this.logPrefix = "[" + name + "] ";

        // start housekeeping pass
        housekeepingExec.execute(new Runnable() {
            public void run() {
                while (getState() != State.STOPPED) {
                    try {
                        housekeeping();
                    } catch (Throwable t) {
                        logger.warn("Housekeeping failed", t);
                    } finally {
                        // Sleeping in one-second steps and checking the state each time lets the
                        // loop end within about a second of STOPPED rather than after the whole
                        // interval.
                        for (int i = 0; i < HOUSEKEEPING_INTERVAL_SECONDS; i++) {
                            if (getState() != State.STOPPED) {
                                Sleep.ms(1000);
                            }
                        }
                    }
                }
            }
        });

    }

    protected void recordBytesRead(int n) {
        synchronized(monitor) {
            bytesReadCounter += n;
        }
    }

    protected void recordMessageRead() {
        synchronized(monitor) {
            messagesReadCounter++;
        }
    }

    protected void recordBytesWritten(int n) {
        synchronized(monitor) {
            bytesWrittenCounter += n;
        }
    }

    /**
     * Reading and zeroing the read counters in one monitor block means each call reports counts
     * since the previous call, with no increment lost between the read and the reset; interval is
     * only echoed into the output.
     */
    public void getStats(NVPStringBuilder b, long interval) {

        String prefix = "NioServer:" + name;

        b.append(prefix + ":interval", interval);

        synchronized(connections) {
            b.append(prefix + ":numConn", connections.size());
        }

        if (processMessageTimer != null) {
            b.append(prefix + ":stats", processMessageTimer.toCSV(true));
        }

        b.append(prefix + ":threads", config.getNumWorkerThreads());

        long byteCount;
        long messageCount;

        synchronized (monitor) {
            byteCount = bytesReadCounter;
            messageCount = messagesReadCounter;
            bytesReadCounter = 0;
            messagesReadCounter = 0;
        }

        b.append(prefix + ":messageCount", messageCount);
        b.append(prefix + ":byteCount", byteCount);

    }

    private void housekeeping() {
    }

    public Timer getProcessMessageTimer() {
        return processMessageTimer;
    }

    public String getName() {
        return name;
    }

    private void setState(State state) {
        logger.debug(logPrefix + "Changing state to " + state);
        synchronized(monitor) {
            this.state = state;
        }
    }

    public State getState() {
        State state;
        synchronized(monitor) {
            state = this.state;
        }
        return state;
    }

    /**
     * If createServerSocketChannel throws, state is already STOPPED and the exception reaches the
     * caller before any thread is submitted.
     */
    public void start() throws Exception {
        setState(State.STARTING);
        serverChannel = createServerSocketChannel();
        serverExec.execute(this);
        // Polls every 250 ms: _run sets RUNNING once the channel is registered, and run sets
        // STOPPED if _run throws, which leads to the exception below.
        while (getState() == State.STARTING) {
            Sleep.ms(250);
        }
        if (getState() != State.RUNNING) {
            throw new RuntimeException("Server failed to start");
        }
    }

    /**
     * When failIfNotSpecifiedPort is false, a failed bind moves on to the next port for up to 100
     * attempts, e.g. starting at 9000 with 9000 and 9001 taken it binds 9002 and port then holds
     * 9002, which getPort reports. Any other failure logs, marks the server STOPPED, closes the
     * partly opened channel and throws.
     */
    public ServerSocketChannel createServerSocketChannel() {
        ServerSocketChannel serverChannel = null;
        try {
            serverChannel = ServerSocketChannel.open();
            ServerSocket serverSocket = serverChannel.socket();
            // Both options are set before bind so they apply to the listening socket; accepted
            // sockets inherit the receive buffer size.
            serverSocket.setReceiveBufferSize(config.getReceiveBufferSize());
            serverSocket.setReuseAddress(true);
            // attempt to bind port
            int i = 0;
            while (i < 100) {
                try {
                    serverSocket.bind(new InetSocketAddress(port));
                    logger.info(logPrefix + "Listening on port " + port);
                    break;
                } catch (IOException e) {
                    if (config.isFailIfNotSpecifiedPort()) {
                        throw new RuntimeException("Failed to bind to specified port " + port, e);
                    }
                    // try next port
                    if (logger.isDebugEnabled()) logger.debug(logPrefix + "Failed to bind to port " + port);
                    port++;
                    i++;
                }
            }
            // A channel must be non-blocking before _run can register it with a selector.
            serverChannel.configureBlocking(false);
            return serverChannel;
        } catch (Exception e) {
            logger.error(logPrefix + "Error starting server", e);
            setState(State.STOPPED);
            if (serverChannel != null) {
                try {
                    serverChannel.close();
                } catch (IOException closeError) {
                    logger.warn(logPrefix + "Error closing server channel", closeError);
                }
            }
            throw new RuntimeException("Server failed to start", e);
        }
    }

    /**
     * Returns only once the selector thread has set STOPPED, or after stop() on a server that was
     * never started.
     */
    public void join() {
        while (getState() != State.STOPPED) {
            Sleep.ms(250);
        }
    }

    public int getPort() {
        return port;
    }

    /**
     * A NOT_STARTED server goes straight to STOPPED and returns without touching the executors;
     * later calls after STOPPED return at once.
     */
    public void stop() throws Exception {

        if (getState() == State.NOT_STARTED) {
            setState(State.STOPPED);
        }
        if (getState() == State.STOPPED) {
            return;
        }

        // set state to stopping
        setState(State.STOPPING);

        // wait for server thread to stop
        while (getState() == State.STOPPING) {
            // _run leaves its loop within one select timeout of seeing STOPPING, closes the
            // channel and connections, then sets STOPPED, which ends this wait.
            Sleep.ms(250);
        }

        // shutdown thread pools
        serverExec.shutdown();
        statsExec.shutdown();
        // A null pool means the affinity array was created instead.
        if (workerExecPool != null) {
            workerExecPool.shutdown();
        } else {
            for (ExecutorService exec : workerExecArray) {
                exec.shutdown();
            }
        }

        // wait for thread pools to finish
        if (!serverExec.awaitTermination(5000L, TimeUnit.MILLISECONDS)) {
            logger.error("Timed out waiting for server thread to terminate");
        }
        // Each executor gets its own 5-second wait, so a slow shutdown can take up to 5 s per
        // executor, including each affinity worker.
        if (!statsExec.awaitTermination(5000L, TimeUnit.MILLISECONDS)) {
            logger.error("Timed out waiting for stats thread to terminate");
        }
        if (workerExecPool != null) {
            if (!workerExecPool.awaitTermination(5000L, TimeUnit.MILLISECONDS)) {
                logger.error("Timed out waiting for worker threads to terminate");
            }
        } else {
            for (ExecutorService exec : workerExecArray) {
                if (!exec.awaitTermination(5000L, TimeUnit.MILLISECONDS)) {
                    logger.error("Timed out waiting for worker threads to terminate");
                }
            }
        }

    }

    /**
     * Entry point of the selector thread, submitted by start().
     */
    public void run() {
        try {
            _run();
        } catch (Exception e) {
            // the server thread has ended: let start(), join() and stop() see it
            setState(State.STOPPED);
            // Rethrowing ends the serverExec task with the cause attached.
            throw new RuntimeException("", e);
        }
    }

    private void _run() throws Exception {
        // RUNNING is set only after the accept registration succeeds, which is what releases
        // start().
        Selector selector = Selector.open();
        serverChannel.register(selector, SelectionKey.OP_ACCEPT);
        setState(State.RUNNING);
        while (getState() == State.RUNNING) {
            // The one-second timeout bounds how long the loop takes to see STOPPING when no I/O
            // arrives.
            selector.select(1000);
            Iterator<SelectionKey> it = selector.selectedKeys().iterator();
            while (it.hasNext()) {
                try {
                    SelectionKey key = it.next();
                    // The checks are separate ifs, so a key ready for several operations is
                    // handled for each of them.
                    if (key.isAcceptable()) {
                        newChannel(selector, key);
                    }
                    if (key.isConnectable()) {
                        SocketChannel sc = (SocketChannel) key.channel();
                        sc.finishConnect();
                    }
                    if (key.isReadable()) {
                        processRequests(key);
                    }
                } catch (Exception e) {
                    // one connection's failure must not stop the server
                    logger.error(logPrefix + "Error handling selection key", e);
                } finally {
                    // The selector never removes keys from its selected set by itself; without
                    // this the same key would be returned again on the next pass.
                    it.remove();
                }
            }
        }
        if (logger.isDebugEnabled()) logger.debug(logPrefix + "Closing socket");
        serverChannel.socket().close();
        if (logger.isDebugEnabled()) logger.debug(logPrefix + "Closing channel");
        serverChannel.close();

        // Iterating a copy lets each close run without holding the connections lock and keeps the
        // loop valid if the set changes meanwhile, as connectionClosed does when it removes an
        // entry.
        List<NioConnection> temp = new ArrayList<NioConnection>();
        synchronized(connections) {
            for (NioConnection worker : connections) {
                temp.add(worker);
            }
        }
        for (NioConnection worker : temp) {
            try {
                worker.close();
            } catch (Exception e) {
                logger.warn("Error stopping worker: " + e);
            }
        }
        // Set last, so stop() and join() return only after the channel and every tracked
        // connection have been closed.
        setState(State.STOPPED);
    }

    private void newChannel(Selector selector, SelectionKey key) throws Exception {

        ServerSocketChannel server = (ServerSocketChannel) key.channel();
        SocketChannel channel = server.accept();
        Socket socket = channel.socket();
        // TCP_NODELAY turns off Nagle's algorithm so small writes go out without waiting to be
        // batched.
        socket.setTcpNoDelay(true);
        channel.configureBlocking(false);
        NioConnection conn = new NioConnection(this, config, channel, protocolHandler);
        // The connection is attached to its key so processRequests can get it back from
        // key.attachment().
        channel.register(selector, SelectionKey.OP_READ, conn);
        synchronized(connections) {
            connections.add(conn);
        }
        // The handler hears of the connection only after it is registered and tracked.
        protocolHandler.newConnection(conn, channel);
    }

    /**
     * Removing a connection that is not in the set leaves the set unchanged.
     */
    void connectionClosed(NioConnection conn) {
        synchronized(connections) {
            connections.remove(conn);
        }
    }

    private String formatIpAddress(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i < b.length; i++) {
            if (i > 0) {
                sb.append(".");
            }
            int value = 0xff & b[i];
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * Runs on the selector thread; the read itself is done later on a worker thread.
     */
    protected void processRequests(final SelectionKey key) throws Exception {

        final NioConnection conn = (NioConnection) key.attachment();

        // clear OP_READ bit
        key.interestOps(key.interestOps() & ~SelectionKey.OP_READ);

        // Clearing OP_READ before the handoff stops the selector from reporting this key again
        // while a worker is still reading; doProcessRequests sets the bit back when it finishes.
        Runnable r = new Runnable() {
            public void run() {
                doProcessRequests(conn, key);
            }
        };

        if (config.isUseWorkerThreadAffinity()) {
            // The connection id picks a fixed worker, e.g. id 10 with 4 threads goes to index 2,
            // so every read of one connection runs on the same thread in order; the pool instead
            // uses any free thread.
            workerExecArray[conn.getId() % config.getNumWorkerThreads()].execute(r);
        } else {
            workerExecPool.execute(r);
        }

    }

    /**
     * Runs on a worker thread.
     */
    private void doProcessRequests(NioConnection conn, SelectionKey key) {
        try {
            conn.doRead();
        } catch (Throwable e) {
            logger.error("Error reading or processing request", e);
            // if it was an I/O error then do not re-activate this client
            if (e instanceof IOException) {
                try {
                    logger.info("Closing connection after IOException");
                    conn.close();
                    try {
                        protocolHandler.connectionClosed(conn);
                    } catch (Throwable e1) {
                        logger.error("Error", e1);
                    }
                    // Clearing conn stops the finally block from turning reads back on for a
                    // connection that is now closed.
                    conn = null;
                } catch (IOException e1) {
                    logger.warn("Error closing connection", e1);
                }
            }
        } finally {
            // reset the OP_READ bit
            if (conn != null) {
                try {
                    key.interestOps(key.interestOps() | SelectionKey.OP_READ);

                    // having set the interest op, the wakup method is called to wake up
                    // the server thread so that it can now check the state of the keys
                    // and so be aware of interest in this message.
                    key.selector().wakeup();
                } catch (CancelledKeyException e) {
                    // The key was cancelled while the worker ran, e.g. because its channel was
                    // closed, so the connection is closed and the handler told, as after an I/O
                    // error.
                    try {
                        logger.info("Closing connection after CancelledKeyException");
                        conn.close();
                        try {
                            protocolHandler.connectionClosed(conn);
                        } catch (Throwable e1) {
                            logger.error("Error closing connection", e1);
                        }
                    } catch (IOException e1) {
                        logger.warn("Error closing connection", e1);
                    }

                }
            }
        }

    }

}
