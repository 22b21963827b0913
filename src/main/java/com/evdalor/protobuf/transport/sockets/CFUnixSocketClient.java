/*
 * Connects to a Unix domain socket at a file path using the junixsocket AFUNIXSocket class, and
 * exposes the connection through the inherited is and os fields as 4 KB buffered streams. The
 * constructor only stores the path; connect() opens the socket and must run before close(), which
 * closes both streams.
 */
package com.evdalor.protobuf.transport.sockets;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.protobuf.transport.common.CFAbstractClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;

import org.newsclub.net.unix.AFUNIXSocket;
import org.newsclub.net.unix.AFUNIXSocketAddress;

/**
 * Client for communicating with a Unix Socket Server. 
 */
public class CFUnixSocketClient extends CFAbstractClient {
    protected static final Logger logger = LoggerFactory.getLogger(CFUnixSocketClient.class);
    protected static final boolean DEBUG = logger.isDebugEnabled();

    private File socketFile = null;

    public CFUnixSocketClient(File socketFile) throws IOException {
        this.socketFile = socketFile;        
    }
    
    @Override
    public void connect() throws IOException {
        // Each connect() call creates a new socket. The socket object is not kept, so after this
        // method it is reachable only through the two streams.
        AFUNIXSocket sock = AFUNIXSocket.newInstance();
        sock.connect(new AFUNIXSocketAddress(socketFile));
        os = new BufferedOutputStream(sock.getOutputStream(), 4*1024);
        is = new BufferedInputStream(sock.getInputStream(), 4*1024);       
    }

    @Override
    public void close() throws IOException {
        is.close();
        os.close();
    }
    

}
