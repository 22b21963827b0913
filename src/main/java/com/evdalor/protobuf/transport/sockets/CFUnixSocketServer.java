/*
 * Serves one socket connection that has already been accepted. The constructor wraps the socket's
 * streams in buffers of sizes chosen by the caller and stores them in the inherited is and os
 * fields for the base server logic. close() closes the socket itself and logs any IOException
 * instead of throwing it.
 */
package com.evdalor.protobuf.transport.sockets;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.protobuf.ProtoBufMessageConsumer;
import com.evdalor.protobuf.transport.common.CFAbstractServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Server for communicating with a local Unix Socket Client.  
 * 
 */
public class CFUnixSocketServer extends CFAbstractServer {

    private static final Logger logger = LoggerFactory.getLogger(CFUnixSocketServer.class);
    private static final boolean DEBUG = false;

    private Socket socket;

    public CFUnixSocketServer(ProtoBufMessageConsumer client, Socket socket, int inputBufferSize, int outputBufferSize) throws IOException {
        super(client);
        this.socket = socket;
        // open the socket streams for reading and writing
        is = new BufferedInputStream(socket.getInputStream(), inputBufferSize);
        os = new BufferedOutputStream(socket.getOutputStream(), outputBufferSize);
    }

    @Override
    protected void close() {
        try {
            socket.close();
        } catch (IOException e) {
            logger.error("", e);
        }

    }

}
