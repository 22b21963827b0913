package com.evdalor.protobuf.transport.pipes;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.protobuf.ProtoBufMessageConsumer;
import com.evdalor.protobuf.transport.common.CFAbstractServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Server for communicating with a local Named Pipes Client. A named pipe can only be used for data
 * transfer in one direction, so a Named Pipes Client creates a pair of named pipes - one of transfer
 * data and parameters to the server, and one for the server to transfer data and return values back.
 */
public class CFNamedPipeServer extends CFAbstractServer {

    protected static final Logger logger = LoggerFactory.getLogger(CFNamedPipeServer.class);
    protected static final boolean DEBUG = logger.isDebugEnabled();

    private File requestPipe;
    private File responsePipe;

    /**
     * Leaves both pipe files null, so run() and close() need the pipe-taking constructor.
     */
    public CFNamedPipeServer(ProtoBufMessageConsumer messageConsumer) {
        super(messageConsumer);
    }

    public CFNamedPipeServer(ProtoBufMessageConsumer client, File requestPipe, File responsePipe,
            int inputStreamBufferSize, int outputStreamBufferSize) throws IOException {
        super(client);
        this.requestPipe = requestPipe;
        this.responsePipe = responsePipe;
        this.inputStreamBufferSize = inputStreamBufferSize;
        this.outputStreamBufferSize = outputStreamBufferSize;
        
        logPrefix = "[NamedPipeServer #"+connectionId+"] ";
    }
    
    /**
     * Each open blocks until the client opens the other end. Request is opened for reading before
     * response for writing, the same order the client uses; reversing it on one side deadlocks
     * both.
     */
    @Override
    public void run() {
        /**
         * This code opens the Pipes, then super.run() begins decoding the ProtoBuf requests
         * arriving over the stream.
         */
        try {
            // Setup streams to named pipes
            if (DEBUG)
                logger.debug(logPrefix + "Connecting to request named pipe "
                             + requestPipe.getAbsolutePath() + "; bufferSize=" + inputStreamBufferSize);
            is = new BufferedInputStream(new FileInputStream(requestPipe), inputStreamBufferSize);
            if (DEBUG)
                logger.debug(logPrefix + "Connected to request named pipe "
                             + requestPipe.getAbsolutePath());
            
            if (DEBUG)
                logger.debug(
                    logPrefix + "Connecting to response named pipe " + responsePipe.getAbsolutePath() +
                            "; bufferSize=" + outputStreamBufferSize);
            os = new BufferedOutputStream(new FileOutputStream(responsePipe), outputStreamBufferSize);
            if (DEBUG)
                logger.debug(logPrefix + "Connected to response named pipe "
                             + responsePipe.getAbsolutePath());
            
        } catch (FileNotFoundException e) {
            // run() cannot throw checked exceptions, so a missing pipe file ends the thread with
            // an unchecked one before any request is decoded.
            throw new RuntimeException(e);
        }
        super.run();
    }

    /**
     * Cleanup named pipes
     */
    @Override
    protected void close() {
        // Clean up named pipes
        if (requestPipe.exists() == true) {
            // A failed delete is reported only if a fresh lookup of the path still finds the file,
            // so a pipe already removed by the client is not logged.
            if (requestPipe.delete() == false) {
                if (new File(requestPipe.getAbsolutePath()).exists() == true) {
                    logger.warn(logPrefix + "Failed to delete " + requestPipe.getAbsolutePath());
                }
            }  
        }
        if (responsePipe.exists() == true) {
            if (responsePipe.delete() == false) {
                if (new File(responsePipe.getAbsolutePath()).exists() == true) {
                    logger.warn(logPrefix + "Failed to delete " + responsePipe.getAbsolutePath());
                }
            }   
        }
    }
}
