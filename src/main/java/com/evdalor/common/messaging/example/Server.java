/*
 * Example echo server: an NioServer, on port 4444 by default, whose consumer returns each received
 * message unchanged. Meanwhile the main thread prints server statistics every 15 seconds, forever.
 */
package com.evdalor.common.messaging.example;

import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.messaging.Message;
import com.evdalor.common.messaging.MessageConsumer;
import com.evdalor.common.messaging.server.NioServer;
import com.evdalor.common.util.NVPStringBuilder;
import com.evdalor.common.util.Sleep;

import java.io.File;

public class Server {

    public static void main(String[]args) throws Exception {

        int port = args.length < 1 ? 4444 : Integer.parseInt(args[0]);

        File propFile = new File("log.properties");
        if ( propFile.exists() ) {
            LoggerFactory.configure(propFile);
        }

        NioServer server = new NioServer("", port, 100, true, new MessageConsumer() {
            public Message process(Message m) throws Exception {
                // Returning the input as the result hands the same message back to the server as
                // the reply.
                return m;
            }
            public void close() throws Exception {}
        });
        server.start();

        int statsInterval = 15000;
        while (true) {
            Sleep.ms(statsInterval);
            NVPStringBuilder b = new NVPStringBuilder();
            // The same 15000 ms interval that was just slept is passed in with the builder, whose
            // text is then printed.
            server.getStats(b, statsInterval);
            System.out.println(b.toString());
            System.out.println("--------------");
        }

    }

}
