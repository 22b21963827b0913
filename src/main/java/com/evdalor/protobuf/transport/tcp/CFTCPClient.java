/*
 * Opens a TCP connection to a host and port and exposes it through buffered streams held in the
 * inherited fields. The constructor connects at once, so every instance starts connected. close()
 * nulls the socket and both streams, so connect() must be called again before reuse. isClosed()
 * treats a null socket and a closed socket the same way.
 */
package com.evdalor.protobuf.transport.tcp;

import com.evdalor.protobuf.transport.common.CFAbstractClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

public class CFTCPClient extends CFAbstractClient {
    private String host;
    private int port;
    /**
     * Read timeout in milliseconds, passed to setSoTimeout. Zero, the default, makes reads block
     * indefinitely.
     */
    private int readTimeout;
    private static final int sendBufferSize = 16384;
    private Socket socket;

    public CFTCPClient(String host, int port) throws IOException {
        this.host = host;
        this.port = port;
        connect();
    }
    
    /**
     * The value is stored for later connect() calls. If a socket already exists, it is also
     * applied to that socket immediately.
     */
    public void setReadTimeout(int readTimeout) throws IOException {
        this.readTimeout = readTimeout;
        if (socket != null) {
            socket.setSoTimeout(readTimeout);
        }
    }

    @Override
    public void connect() throws IOException {
        socket = new Socket(host, port);
        socket.setKeepAlive(true);
        socket.setTcpNoDelay(true);
        socket.setSoTimeout(readTimeout);
        socket.setSendBufferSize(sendBufferSize);
        
        // Small read buffer, larger write buffer matching the socket send buffer
        is = new BufferedInputStream(socket.getInputStream(), 1024); 
        os = new BufferedOutputStream(socket.getOutputStream(), sendBufferSize);
    }

    @Override
    public void close() throws IOException {
        if (socket != null && socket.isClosed() == false) {
            socket.close();
        }
        socket = null;
        os = null;
        is = null;
    }
    
    public boolean isClosed() {
        return (socket == null || socket.isClosed() == true);
    }
}
