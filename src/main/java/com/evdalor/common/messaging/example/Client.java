/*
 * Command-line probe that sends one 512-byte message to a server every two minutes through a
 * BlockingClient and stops the process when a send is slow. main builds the message and client
 * once and reuses them on every pass. doTest resolves the target and resets the slowest time, and
 * doSingleTest times the send.
 */
package com.evdalor.common.messaging.example;

import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.messaging.BinaryMessage;
import com.evdalor.common.messaging.Member;
import com.evdalor.common.messaging.Message;
import com.evdalor.common.messaging.client.BlockingClient;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;

public class Client {

    public static void main(String args[]) throws Exception {

        // With no arguments it targets localhost:4444, which matches the example Server's default
        // port.
        String host = args.length < 1 ? "localhost" : args[0];
        int port = args.length < 2 ? 4444 : Integer.parseInt(args[1]);

        File propFile = new File("log.properties");
        if (propFile.exists()) {
            LoggerFactory.configure(propFile);
        }

        int messageSize = 512;
        Message m = new BinaryMessage(new byte[messageSize]);
        BlockingClient client = new BlockingClient();
        client.setMaxConnPerMember(25);
        client.setExpireTimeout(5000);

        while (true) {
            doTest(m, client, host, port);
            System.out.println("Sleeping ...");
            // A pause of 120000 ms means one send every two minutes; the loop ends only through
            // System.exit or an exception.
            Thread.sleep(120000L);
        }
    }

    private static long slowest = 0;

    private static void doTest(Message m, BlockingClient client, String host, int port) throws IOException {
        Member member = new Member(InetAddress.getByName(host).getAddress(), port);
        // The value is reset on each pass, so the slowest-so-far line covers only the current run.
        slowest = 0;
        doSingleTest(client, member, m);
    }

    private static void doSingleTest (BlockingClient client, Member member, Message m) throws IOException {
        long t1 = System.currentTimeMillis();
        client.send(member, m, true);
        long duration = System.currentTimeMillis() - t1;
        if (duration > slowest) {
            slowest = duration;
            System.out.println("Slowest query this run so far: " + slowest + " ms");
        }
        // A send that takes more than 500 ms ends the whole JVM with status -1 rather than
        // retrying.
        if (duration > 500L) {
            System.out.println("SLOW RESPONSE!! " + duration + "ms");
            System.exit(-1);
        }
    }

}
