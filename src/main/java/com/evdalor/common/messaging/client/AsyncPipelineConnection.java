/*
 * Spreads requests over a fixed array of AsyncBlockingConnection objects to one server, each with
 * its own socket and read thread. A caller-supplied hash always picks the same connection, so
 * related requests share one, and without a hash the connections are used in turn.
 */
package com.evdalor.common.messaging.client;

import com.evdalor.common.messaging.Member;
import com.evdalor.common.messaging.Message;

import java.io.IOException;

/**
 * Pool of connections to one server. Requests with the same hash code
 * are sent over the same connection.
 */
@Deprecated
public class AsyncPipelineConnection implements PipelineConnection {

    private String server;
    private int port;
    private AsyncBlockingConnection[] conn;
    private int next = 0;
    private boolean closed;

    public AsyncPipelineConnection(int numConnections, Member m) throws IOException {
        this(numConnections, m.getHostName(), m.getPort());
    }

    public AsyncPipelineConnection(int numConn, String server, int port) throws IOException {
        this.server = server;
        this.port = port;        
        // numConn must be at least 1, since with 0 connections both send methods fail on the
        // modulo or the index.
        conn = new AsyncBlockingConnection[numConn];
        for (int i = 0; i < conn.length; i++) {
            conn[i] = new AsyncBlockingConnection(server, port);
        }
    }

    @Override
    public Message send(Message m, boolean ack, long hashCode) throws IOException {
        // Example with 4 connections and hash -7: -7 % 4 = -3, abs gives 3, so index 3. Taking the
        // remainder before abs keeps even Long.MIN_VALUE in range.
        if (hashCode < 0) {
            hashCode = Math.abs(hashCode % conn.length);
        }
        int index = (int) (hashCode % conn.length);
        return conn[index].sendAndReceive(m, ack);
    }

    public Message send(Message m, boolean ack) throws IOException {
        int index;
        synchronized (this) {
            // next is shared between threads, hence the lock. It wraps to 0, so indexes cycle
            // through 0..n-1.
            index = next++;
            if (next == conn.length) {
                next = 0;
            }
        }
        return conn[index].sendAndReceive(m, ack);
    }

    @Override
    public void close() throws IOException {
        for (int i = 0; i < conn.length; i++) {
            conn[i].close();
        }
        closed = true;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public String toString() {
        return getClass().getName() + " (" + server + ":" + port + ")";
    }
}
