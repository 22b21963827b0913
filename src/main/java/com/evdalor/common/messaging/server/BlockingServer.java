/*
 * Accepts connections on fixed port 1234 and gives each one its own thread. Each thread reads
 * framed messages in a loop, checks their markers and length, discards the data, and replies with
 * the three-byte MSG_ACK_NO_RESPONSE when the frame asks for an ACK. The connection ends at the
 * first malformed frame, EOF or I/O error, when the handler closes its socket.
 */
package com.evdalor.common.messaging.server;

import com.evdalor.common.messaging.common.IOHelper;
import com.evdalor.common.messaging.common.MessageConst;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Simple blocking IO server that reads messages on one thread per
 * connection and acknowledges them.
 */
public class BlockingServer {

    ServerSocket socket;

    public BlockingServer() throws IOException {

    }

    /**
     * Binds, then blocks in the accept loop, and returns only if accept or a socket call throws.
     */
    public void run() throws IOException {

        socket = new ServerSocket(1234);
        socket.setReceiveBufferSize(43800);

        Socket s;
        while ((s = socket.accept()) != null) {
            s.setSendBufferSize(25188);
            s.setReceiveBufferSize(43800);
            if (s != null) {
                System.out.println("Got new connection, launching thread");
                new Thread(new SocketHandler(s)).start();
            }
        }

    }

    class SocketHandler implements Runnable {

        Socket socket;

        SocketHandler(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                // The 9-byte header this handler expects is three marker bytes, an ACK flag byte,
                // a type byte and a big-endian 4-byte length. The data buffer is reused for every
                // frame.
                byte[] header = new byte[9];
                byte[] footer = new byte[3];
                byte[] message = new byte[16384];

                InputStream is = socket.getInputStream();
                OutputStream os = socket.getOutputStream();

                while (true) {

                    int messageLength;
                    boolean ackRequired;
                    byte messageType;

                    // get header, length and type
                    IOHelper.read(is, header, 0, 9);
                    if (header[0] == MessageConst.MSG_HEADER[0]
                        && header[1] == MessageConst.MSG_HEADER[1]
                        && header[2] == MessageConst.MSG_HEADER[2]) {
                        ackRequired = header[3] == (byte) 1;
                        messageType = header[4];
                        int ch1 = header[5];
                        int ch2 = header[6];
                        int ch3 = header[7];
                        int ch4 = header[8];
                        // Big-endian decode: bytes 00 00 01 00 give 256, and a set top bit makes
                        // the int negative, which the check below rejects.
                        messageLength = ((ch1 & 0xFF) << 24) + ((ch2 & 0xFF) << 16) + ((ch3 & 0xFF) << 8) + ((ch4 & 0xFF) << 0);
                    } else {
                        throw new IOException("bad header");
                    }
                    // A negative length, or one above 16384, throws before any data is read,
                    // because the fixed buffer cannot hold it.
                    if (messageLength < 0 || messageLength > message.length) {
                        throw new IOException("bad message length: " + messageLength);
                    }

                    // read message data field
                    IOHelper.read(is, message, 0, messageLength);

                    // check end of message marker.
                    IOHelper.read(is, footer, 0, 3);
                    if (!(footer[0] == MessageConst.MSG_FOOTER[0]
                        && footer[1] == MessageConst.MSG_FOOTER[1]
                        && footer[2] == MessageConst.MSG_FOOTER[2])) {
                        throw new IOException("bad footer");
                    }
                    // Flushing sends the three ACK bytes out at once instead of leaving them in a
                    // stream buffer.
                    if (ackRequired) {
                        os.write(MessageConst.MSG_ACK_NO_RESPONSE);
                        os.flush();
                    }
                }
            } catch (Throwable e) {
                // Any failure, including a bad marker or length, closes the socket and ends this
                // connection's thread; errors from close are ignored.
                System.out.println("Error: " + e);
                try {
                    socket.close();
                } catch (IOException e1) {
                }
            }
        }
    }

}
