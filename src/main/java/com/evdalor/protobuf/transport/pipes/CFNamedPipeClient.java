package com.evdalor.protobuf.transport.pipes;

import com.evdalor.common.instrumentation.Counter;
import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.util.CommandRunner;
import com.evdalor.common.util.ProcessUtil;
import com.evdalor.protobuf.transport.common.CFAbstractClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Client for communicating with a local Named Pipes Server. A named pipe can only be used for data
 * transfer in one direction, so a Named Pipes Client creates a pair of named pipes - one of transfer
 * data and parameters to the server, and one for the server to transfer data and return values back.
 */
public class CFNamedPipeClient extends CFAbstractClient {
    protected static final Logger logger = LoggerFactory.getLogger(CFNamedPipeClient.class);
    protected static final boolean DEBUG = logger.isDebugEnabled();
    protected static final Counter namedPipeCounter = new Counter();
    /**
     * Stays 0 when the current PID cannot be read, so pipe names then carry 0 where the PID would
     * be.
     */
    protected static int pid = 0;
    protected CFAbstractClient socketClient;
    protected File pipeDir;
    
    static {
        try {
            pid = Integer.parseInt(ProcessUtil.getCurrentPID());
        }catch(IOException ex) {
            logger.error("", ex);
        }
    }
    File responsePipe;
    File requestPipe;
    
    /** Used for creating unique pipe names */
    long pipeNum;

    public CFNamedPipeClient(CFAbstractClient socketClient, File pipeDir) throws IOException {
        this.socketClient = socketClient;
        this.pipeDir = pipeDir;
        
        try {
            // The per-process number together with the PID keeps pipe names apart, e.g. PID 1234
            // and number 7 give osp_request_1234_7.fifo.
            pipeNum = namedPipeCounter.increment();
            // Create named pipe files
            requestPipe = new File(pipeDir, "osp_request_" + pid + "_" + pipeNum + ".fifo");
            responsePipe = new File(pipeDir, "osp_response_" + pid + "_" + pipeNum + ".fifo");
            
            
            logger.info("Creating named pipe " + requestPipe.getAbsolutePath());
            CommandRunner.runCommand("mkfifo "+requestPipe);
            logger.info("Creating named pipe " + responsePipe.getAbsolutePath());
            CommandRunner.runCommand("mkfifo "+responsePipe);
        } catch (InterruptedException e) {
            // An interrupted mkfifo surfaces as an IOException, so callers handle one checked
            // exception type.
            throw new IOException("Failed to create named pipes", e);
        }
    }

    public File getResponsePipe() {
        return responsePipe;
    }

    public File getRequestPipe() {
        return requestPipe;
    }

    /**
     * Opening a FIFO blocks until the other end opens it. The request pipe is opened for writing
     * before the response pipe for reading, matching the server's order; swapping either side
     * deadlocks both.
     */
    @Override
    public void connect() throws IOException {       
        // Connect over the socket first.
        socketClient.connect();
        
        // Close the socket connection
        socketClient.close();
        
        // open the pipes for reading and writing
        os = new BufferedOutputStream(new FileOutputStream(requestPipe), 4096);
        is = new BufferedInputStream(new FileInputStream(responsePipe), 4096);

    }

    /**
     * Only valid after connect(), which sets both streams.
     */
    @Override
    public void close() throws IOException {
        is.close();
        os.close();
    }
}
