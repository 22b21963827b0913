/*
 * Client side of a pipelined request/reply protocol over one TCP socket. send writes each message
 * under a fresh sequence number into an 8 KB output buffer, flushing only when an acknowledgement
 * is wanted. A single background thread loops over read, which decodes each reply frame and files
 * it in responseMap under its sequence number. getResponse blocks callers on that map until their
 * reply arrives or readTimeout passes. The lock on this orders sequence numbers with socket
 * writes, and monitor guards the active flag. Any failure on the read thread closes the whole
 * connection.
 */
package com.evdalor.common.messaging.client;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.messaging.Message;
import com.evdalor.common.messaging.MessagingFactory;
import com.evdalor.common.messaging.common.IOHelper;
import com.evdalor.common.messaging.common.MessageConst;
import com.evdalor.common.util.NamedThreadFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Deprecated
public class AsyncBlockingConnection {
    private static final Logger logger = LoggerFactory.getLogger(AsyncBlockingConnection.class);
    /**
     * Captured once at class load, so changing the log level later does not switch trace output.
     */
    private static final boolean TRACE = logger.isTraceEnabled();
    /**
     * A single reader thread, so replies are consumed strictly in arrival order.
     */
    private final ExecutorService execRead = Executors.newSingleThreadExecutor(
            new NamedThreadFactory("AsyncBlockingConnection-Read"));
    private String server;
    private int port;
    private Socket socket;
    private InputStream is;
    private OutputStream os;
    private boolean closed;
    private int minBatchSizeBytes = 1400;
    private int queueMaxWaitTime = 10;
    /**
     * Incremented before use, so the first message sent gets sequence number 1.
     */
    private int nextSequenceNo;
    /**
     * Reused scratch buffers for the fixed-size reply fields: the 4-byte sequence number, the
     * 3-byte ack code, 2 bytes of error code and flag, and the 4-byte error text length.
     */
    private final byte[] seq = new byte[4];
    private final byte[] ack = new byte[3];
    private final byte[] failAckInfoBuffer = new byte[2];
    private final byte[] failAckMsgLengthBuffer = new byte[4];
    /**
     * Grows on demand in read, up to MessageConst.MAX_FAIL_ACK_ERROR_LENGTH + 1 bytes, and is kept
     * for later replies.
     */
    private byte[] failAckMsgBuffer = new byte[1024];
    private boolean active = true;
    /**
     * In milliseconds. It serves as the socket read timeout, fixed when connect runs, and as the
     * longest wait in getResponse, which reads it on each call.
     */
    private int readTimeout = 5000;
    private final Object monitor = new Object();
    private String logPrefix = "";

    /**
     * Replies by sequence number, each holding ACK, FAIL_ACK or a decoded Message. Entries leave
     * when getResponse takes them.
     */
    private final Map<Integer, Object> responseMap = new HashMap<Integer, Object>();
    /**
     * Sentinels compared by identity, so no real reply can be mistaken for them.
     */
    private static final Object ACK = "ACK";
    private static final Object FAIL_ACK = "FAIL_ACK";

    public AsyncBlockingConnection(String server, int port) throws IOException {
        this.server = server;
        this.port = port;
        connect();
        // start read thread
        execRead.execute(new Runnable() {
            @Override
            public void run() {
                // Runs until close clears active. A socket read timeout only means no reply came
                // within readTimeout, and the loop tries again.
                while (isActive()) {
                    try {
                        AsyncBlockingConnection.this.read();
                    } catch (SocketTimeoutException ste) {
                        continue;
                    } catch (Throwable e) {
                        logger.warn("Stopping read thread: " + e.getMessage());
                        try {
                            AsyncBlockingConnection.this.close();
                        } catch (IOException e1) {
                            logger.error("Error", e1);
                        }
                        break;
                    }
                }
            }
        });
    }

    public boolean isActive() {
        synchronized (monitor) {
            return active;
        }
    }

    public void setActive(boolean active) {
        synchronized (monitor) {
            this.active = active;
        }
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getMinBatchSizeBytes() {
        return minBatchSizeBytes;
    }

    public void setMinBatchSizeBytes(int minBatchSizeBytes) {
        this.minBatchSizeBytes = minBatchSizeBytes;
    }

    public int getQueueMaxWaitTime() {
        return queueMaxWaitTime;
    }

    public void setQueueMaxWaitTime(int queueMaxWaitTime) {
        this.queueMaxWaitTime = queueMaxWaitTime;
    }

    /**
     * Synchronized on this like send and close, so nothing is written while the socket is being
     * replaced.
     */
    private synchronized void connect() throws IOException {
        if (socket != null) {
            try {
                socket.close();
                socket = null;
            } catch (Throwable th) {
                logger.warn("Error closing before re-connect");
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug(logPrefix + "Connecting...");
        }
        socket = new Socket(server, port);
        socket.setKeepAlive(true);
        socket.setTcpNoDelay(true);
        // Lets the blocking read wake up regularly, so the loop can recheck isActive.
        socket.setSoTimeout(readTimeout);
        is = new BufferedInputStream(socket.getInputStream(), 8192);
        // Writes collect in the 8 KB buffer and reach the socket only when it fills, when send
        // flushes for an ack, or on close.
        os = new BufferedOutputStream(new NoFlushOutputStream(socket.getOutputStream()), 8192);
        if (logger.isDebugEnabled()) {
            logger.debug(logPrefix + "Connected OK");
        }
    }

    public synchronized void close() throws IOException {
        // Clearing active stops the read loop at its next check. shutdown does not interrupt the
        // running task, but closing the socket makes a blocked read fail and end the loop.
        closed = true;
        setActive(false);
        execRead.shutdown();
        if (socket != null) {
            try {
                os.close(); // sends the messages still buffered, then closes the socket
                socket.close();
            } catch (IOException e) {
                logger.error("Error closing socket", e);
            }
            socket = null;
            is = null;
            os = null;
        }

    }

    /**
     * @param message Message object
     * @param ack     true to request a response and flush the message immediately
     * @return sequence number for response
     * @throws java.io.IOException all exceptions are propagated
     */
    public int send(Message message, boolean ack) throws IOException {
        int sequenceNo;
        synchronized (this) {
            if (os == null) {
                throw new IOException("Cannot send message because connection has been closed");
            }
            // The number is taken and the frame written under one lock, so frames reach the stream
            // in sequence order and never interleave.
            sequenceNo = ++nextSequenceNo;
            IOHelper.writeMessageBytes(os, sequenceNo, message.getMessageType(), message.encode(), ack);
            // Without ack, the frame may wait in the buffer for a later flush, so several small
            // messages can go out together.
            if (ack) {
                os.flush();
            }
        }
        if (TRACE) {
            logger.trace("send() sequenceNo=" + sequenceNo + "; message: " + message);
        }
        return sequenceNo;
    }

    public Message sendAndReceive(Message message, boolean ack) throws IOException {
        // With ack false, returns null at once without waiting. With ack true, blocks in
        // getResponse, which turns ACK into null and FAIL_ACK into an IOException.
        int sequenceNo = send(message, ack);
        if (!ack) {
            return null;
        }
        Object obj = getResponse(sequenceNo);
        if (obj == ACK) {
            return null;
        }
        if (obj == FAIL_ACK) {
            throw new IOException("FAIL_ACK");
        }
        return (Message) obj;
    }

    /**
     * Reads one reply frame: a 4-byte sequence number and a 3-byte ack code, then whatever that
     * code carries. A code matching none of the four known ones stores nothing.
     */
    private void read() throws IOException {
        //read sequence number
        IOHelper.read(is, seq, 0, 4);
        int sequenceNumber = IOHelper.readInt(seq);
        IOHelper.read(is, ack, 0, 3);
        if (IOHelper.ackEquals(ack, MessageConst.MSG_ACK_NO_RESPONSE)) {
            if (TRACE) {
                logger.trace(logPrefix + "Got ACK");
            }
            storeResponse(sequenceNumber, ACK);
        } else if (IOHelper.ackEquals(ack, MessageConst.MSG_ACK_RESPONSE)) {
            if (TRACE) {
                logger.trace(logPrefix + "Got ACK (With response data)");
            }
            storeResponse(sequenceNumber, readResponse());
        } else if (IOHelper.ackEquals(ack, MessageConst.MSG_FAIL_ACK)) {
            if (TRACE) {
                logger.trace(logPrefix + "Got FAIL_ACK");
            }
            storeResponse(sequenceNumber, FAIL_ACK);
        } else if (IOHelper.ackEquals(ack, MessageConst.MSG_FAIL_ACK_WITH_ERROR_CODE)) {
            // Byte 0 is the error code. Byte 1 set to 1 means a length-prefixed error text
            // follows.
            IOHelper.read(is, failAckInfoBuffer, 0, 2);
            StringBuilder b = new StringBuilder();
            b.append("FAIL_ACK (").append(server).append(":").append(port).append(")");
            if (failAckInfoBuffer[1] == 1) {
                // read error
                IOHelper.read(is, failAckMsgLengthBuffer, 0, 4);
                int messageLength = IOHelper.readInt(failAckMsgLengthBuffer);
                if (messageLength > 0) {
                    // Example: with the 1024-byte buffer and a 2000-byte text within the limit, a
                    // 2001-byte buffer replaces it and stays for later replies.
                    if (messageLength > failAckMsgBuffer.length) {
                        // grow buffer
                        if (messageLength > MessageConst.MAX_FAIL_ACK_ERROR_LENGTH) {
                            throw new IOException("FAIL_ACK message exceeds " + MessageConst.MAX_FAIL_ACK_ERROR_LENGTH + " bytes");
                        }
                        failAckMsgBuffer = new byte[messageLength + 1];
                    }
                    IOHelper.read(is, failAckMsgBuffer, 0, messageLength);
                    b.append(" - ").append(new String(failAckMsgBuffer, 0, messageLength));
                }
            }
            String errorMessage = b.toString();
            byte errorCode = failAckInfoBuffer[0];
            if (TRACE) {
                logger.trace(logPrefix + "Got FAIL_ACK_WITH_ERROR_CODE; errorCode=" + Integer.toHexString(errorCode) + "; message=" + errorMessage);
            }
            // Error code and text appear only in trace output, and the waiting caller sees a plain
            // FAIL_ACK.
            storeResponse(sequenceNumber, FAIL_ACK);
        }
    }

    /**
     * Reused frame buffers. The header holds 3 marker bytes, the type byte and a 4-byte body
     * length read from offset 4, and the footer holds 3 marker bytes. message keeps its largest
     * size for later bodies.
     */
    private final byte[] header = new byte[9];
    private final byte[] footer = new byte[9];
    private byte[] message = new byte[8192];

    /**
     * Reads a response message into reusable byte buffers
     */
    private Message readResponse() throws IOException {
        // read header
        IOHelper.read(is, header, 0, 8);
        if (header[0] == MessageConst.MSG_HEADER[0] &&
                header[1] == MessageConst.MSG_HEADER[1] &&
                header[2] == MessageConst.MSG_HEADER[2]) {
            // read message type and length
            byte messageType = header[3];
            int messageLength = IOHelper.readInt(header, 4);
            // A negative length cannot be a body size, so the frame counts as corrupt.
            if (messageLength < 0) {
                throw new IOException("bad message length");
            }
            // read message
            readMessage(messageLength);
            // read footer
            IOHelper.read(is, footer, 0, 3);
            if (footer[0] == MessageConst.MSG_FOOTER[0] &&
                    footer[1] == MessageConst.MSG_FOOTER[1] &&
                    footer[2] == MessageConst.MSG_FOOTER[2]) {
                // decode must copy what it keeps, because the next reply overwrites message. An
                // unregistered type throws a RuntimeException, which the read loop handles like
                // any error by closing the connection.
                Message m = MessagingFactory.INSTANCE.createMessage(messageType);
                m.decode(message, 0, messageLength);
                return m;
            } else {
                throw new IOException("bad footer");
            }
        } else {
            throw new IOException("bad header");
        }
    }

    /**
     * Reads a message body into the reusable buffer, growing it as data arrives
     */
    private void readMessage(int length) throws IOException {
        // Example: with an 8192-byte buffer and length 20000, it reads 8192, grows to 16384 and
        // reads 8192 more, then grows to min(32768, 20000) = 20000 and reads the last 3616. The
        // long arithmetic keeps the doubling from overflowing int.
        byte[] buf = message;
        int read = 0;
        while (read < length) {
            if (read == buf.length) {
                // grow size of message buffer
                buf = Arrays.copyOf(buf, (int) Math.min((long) buf.length * 2, (long) length));
            }
            int chunk = Math.min(buf.length, length) - read;
            // Counts each chunk as fully read, so IOHelper.read must fill the whole range or
            // throw.
            IOHelper.read(is, buf, read, chunk);
            read += chunk;
        }
        message = buf;
    }

    private void storeResponse(int sequenceNo, Object response) {
        if (TRACE) {
            logger.trace("storeResponse(" + sequenceNo + ", " + response + ")");
        }
        synchronized (responseMap) {
            responseMap.put(sequenceNo, response);
            // notifyAll wakes every waiter, because each may wait for a different sequence number
            // and rechecks its own key.
            responseMap.notifyAll();
        }
    }

    public Object getResponse(int sequenceNo) throws IOException {
        long startWait = System.currentTimeMillis();
        long wait;
        synchronized (responseMap) {
            // Elapsed time is rechecked after each wake-up, so wake-ups for other replies do not
            // stretch the total wait far past readTimeout.
            while ((wait = System.currentTimeMillis() - startWait) < readTimeout) {
                Object ret = responseMap.get(sequenceNo);
                if (ret != null) {
                    // Removing the entry stops the map from growing with replies already handed
                    // out.
                    responseMap.remove(sequenceNo);
                    if (ret == ACK) {
                        return null;
                    }
                    if (ret == FAIL_ACK) {
                        throw new IOException("FAIL_ACK");
                    }
                    return ret;
                }
                try {
                    // An interrupt is logged and waiting resumes, and the loop condition still
                    // ends it after readTimeout.
                    responseMap.wait(readTimeout);
                } catch (InterruptedException e) {
                    logger.warn("getResponse() " + e);
                }
            }
        }
        throw new IOException("Timed out after waiting " + wait + " ms for response " + sequenceNo);
    }

    public boolean isClosed() {
        return closed;
    }


    /**
     * Output stream that passes writes through but ignores flush() calls
     */
    protected class NoFlushOutputStream extends OutputStream {
        private OutputStream os;

        public NoFlushOutputStream(OutputStream os) {
            this.os = os;
        }

        @Override
        public void write(int b) throws IOException {
            os.write(b);
        }

        @Override
        public void write(byte[] bytes) throws IOException {
            os.write(bytes);
        }

        @Override
        public void write(byte[] bytes, int offset, int length) throws IOException {
            os.write(bytes, offset, length);
        }

        /**
         * BufferedOutputStream still pushes its bytes through write before calling flush here, so
         * ignoring flush only stops it going further down the chain.
         */
        @Override
        public void flush() throws IOException {
            //NOOP
        }

        @Override
        public void close() throws IOException {
            // Close passes through, so closing the buffered stream closes the socket stream too.
            os.close();
        }
    }
}
