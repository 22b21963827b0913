/*
 * Holds the settings NioServer reads: the worker thread count and whether connections are pinned
 * to threads, the listening socket's receive buffer size, whether a failed bind is fatal, and an
 * initial message buffer size that goes with the config to each NioConnection.
 */
package com.evdalor.nio;

public class NioServerConfig {

    private int numWorkerThreads = 4;
    private int receiveBufferSize = 8192;
    private int initialMessageBufferSize = 1024;
    /**
     * True makes a failed bind throw; false lets the server try up to 100 successive ports.
     */
    private boolean failIfNotSpecifiedPort = true;
    /**
     * True gives each worker its own single-thread executor and routes each connection by id
     * modulo numWorkerThreads.
     */
    private boolean useWorkerThreadAffinity = false;

    public boolean isUseWorkerThreadAffinity() {
        return useWorkerThreadAffinity;
    }

    public void setUseWorkerThreadAffinity(boolean useWorkerThreadAffinity) {
        this.useWorkerThreadAffinity = useWorkerThreadAffinity;
    }

    public int getNumWorkerThreads() {
        return numWorkerThreads;
    }

    public void setNumWorkerThreads(int numWorkerThreads) {
        this.numWorkerThreads = numWorkerThreads;
    }

    public int getReceiveBufferSize() {
        return receiveBufferSize;
    }

    public void setReceiveBufferSize(int receiveBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
    }

    public int getInitialMessageBufferSize() {
        return initialMessageBufferSize;
    }

    public void setInitialMessageBufferSize(int initialMessageBufferSize) {
        this.initialMessageBufferSize = initialMessageBufferSize;
    }

    public boolean isFailIfNotSpecifiedPort() {
        return failIfNotSpecifiedPort;
    }

    public void setFailIfNotSpecifiedPort(boolean failIfNotSpecifiedPort) {
        this.failIfNotSpecifiedPort = failIfNotSpecifiedPort;
    }

}
