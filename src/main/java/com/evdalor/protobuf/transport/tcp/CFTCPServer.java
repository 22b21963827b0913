/*
 * Deprecated TCP server that does not read requests from inherited streams. start() first runs the
 * base start(), then builds an NIO server with a ProtoBufProtocolHandler that wraps the message
 * consumer and starts it. Any failure is rethrown as a RuntimeException. run() calls start() and
 * then blocks in join().
 */
package com.evdalor.protobuf.transport.tcp;

import com.evdalor.nio.NioServer;
import com.evdalor.nio.NioServerConfig;
import com.evdalor.protobuf.ProtoBufMessageConsumer;
import com.evdalor.protobuf.ProtoBufProtocolHandler;
import com.evdalor.protobuf.transport.common.CFAbstractServer;

@Deprecated
public class CFTCPServer extends CFAbstractServer {
    
    private NioServer server;
    private int port;
    /**
     * Read only when start() builds the NIO config, so it must be set before start() to take
     * effect.
     */
    private int numWorkerThreads = 10;

    public CFTCPServer(int port, ProtoBufMessageConsumer client) {
        super(client);
        this.port = port;
    }
    
    public void setNumWorkerThreads(int numWorkerThreads) {
        this.numWorkerThreads = numWorkerThreads;
    }

    @Override
    protected void close() {
        
    }

    @Override
    public void run() {
        // the NIO server reads the requests: there is no stream for the inherited loop
        start();
        server.join();
    }

    @Override
    public void start() {
        super.start();
        try {
            NioServerConfig nioServerConfig = new NioServerConfig();
            nioServerConfig.setNumWorkerThreads(numWorkerThreads);
            server = new NioServer("TBD", port, nioServerConfig, new ProtoBufProtocolHandler(messageConsumer));
            server.start();
        } catch (Exception ex) {
            throw new RuntimeException("Failed to start NIO server", ex);
        }
    }

}
