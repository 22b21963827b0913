/*
 * Exercises the request/response transports over TCP, a Unix domain socket and named pipes, using
 * the same server consumer and the same client check for each. The server consumer answers each
 * request with two frames, marking the last one with setFinal. sendMessage with a consumer is
 * expected to return the first reply and also pass every reply frame to that consumer. The TCP
 * test also checks that a read timeout set on the client fires when the server never answers. The
 * Unix socket and pipe servers each run on a helper thread for one accepted connection.
 */
package com.evdalor.protobuf.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.newsclub.net.unix.AFUNIXServerSocket;
import org.newsclub.net.unix.AFUNIXSocketAddress;

import com.evdalor.common.messaging.MessagingEchoTest;
import com.evdalor.protobuf.ProtoBufMessage;
import com.evdalor.protobuf.ProtoBufMessageConsumer;
import com.evdalor.protobuf.ProtoBufResponseWriter;
import com.evdalor.protobuf.TestMessage;
import com.evdalor.protobuf.transport.common.CFAbstractClient;
import com.evdalor.protobuf.transport.pipes.CFNamedPipeClient;
import com.evdalor.protobuf.transport.pipes.CFNamedPipeServer;
import com.evdalor.protobuf.transport.sockets.CFUnixSocketClient;
import com.evdalor.protobuf.transport.sockets.CFUnixSocketServer;
import com.evdalor.protobuf.transport.tcp.CFTCPClient;
import com.evdalor.protobuf.transport.tcp.CFTCPServer;

public class CFTransportTest {

  /** replies to a request with two frames: its text twice, then its number doubled (final) */
  static class TwoFrameConsumer implements ProtoBufMessageConsumer {
    public void process(long connectionId, ProtoBufMessage msg, ProtoBufResponseWriter writer) throws Exception {
      // The cast holds because every request in these tests is a TestMessage.
      TestMessage request = (TestMessage) msg;
      TestMessage first = new TestMessage();
      first.text = request.text + request.text;
      writer.write(first);
      TestMessage last = new TestMessage();
      last.number = request.number * 2;
      // Only the second frame is final, so the client must read past the first to collect both.
      last.setFinal(true);
      writer.write(last);
    }

    public void connectionClosed(long connectionId) {}
  }

  /** sends a request and checks both frames reach the client's consumer */
  static void checkRequest(CFAbstractClient client) throws Exception {
    final List<TestMessage> replies = new ArrayList<TestMessage>();
    TestMessage request = new TestMessage();
    // With number 21 and text "ab", the server's replies are "abab" and then 42.
    request.number = 21;
    request.text = "ab";
    request.setFinal(true);
    ProtoBufMessage first = client.sendMessage(request, new ProtoBufMessageConsumer() {
      public void process(long connectionId, ProtoBufMessage msg, ProtoBufResponseWriter writer) {
        replies.add((TestMessage) msg);
      }
      public void connectionClosed(long connectionId) {}
    });
    // The returned message is the first frame, while the consumer receives both frames, with the
    // final one last.
    assertEquals("abab", ((TestMessage) first).text);
    assertEquals(2, replies.size());
    assertEquals(42, replies.get(1).number);
    assertTrue(replies.get(1).isFinal());
  }

  @Test(timeout = 30000)
  public void tcp() throws Exception {
    int port = MessagingEchoTest.freePort();
    CFTCPServer server = new CFTCPServer(port, new TwoFrameConsumer());
    server.start();
    CFTCPClient client = new CFTCPClient("127.0.0.1", port);
    checkRequest(client);
    client.close();

    // a server that never answers: the read timeout set after connecting applies
    ServerSocket silent = new ServerSocket(0);
    client = new CFTCPClient("127.0.0.1", silent.getLocalPort());
    client.setReadTimeout(300);
    try {
      client.sendMessage(new TestMessage());
      fail("expected a read timeout");
    } catch (SocketTimeoutException expected) {
    }
    client.close();
    silent.close();
  }

  @Test
  public void unixSocket() throws Exception {
    File socketFile = new File(Files.createTempDirectory("cf").toFile(), "cf.sock");
    final AFUNIXServerSocket serverSocket = AFUNIXServerSocket.newInstance();
    serverSocket.bind(AFUNIXSocketAddress.of(socketFile));
    Thread acceptor = new Thread() {
      public void run() {
        try {
          // Only one connection is accepted, and run serves it on this thread until the client
          // goes.
          new CFUnixSocketServer(new TwoFrameConsumer(), serverSocket.accept(), 1024, 1024).run();
        } catch (Exception e) {
          // An exception here ends only the acceptor thread and does not by itself fail the test.
          throw new RuntimeException(e);
        }
      }
    };
    acceptor.start();
    CFUnixSocketClient client = new CFUnixSocketClient(socketFile);
    client.connect();
    checkRequest(client);
    client.close();
    // join waits at most 5 s so that a server still running does not hang the test.
    acceptor.join(5000);
    serverSocket.close();
  }

  @Test
  public void namedPipes() throws Exception {
    File pipeDir = Files.createTempDirectory("cf").toFile();
    // the client first knocks on a socket; the server side then serves the client's pipes
    final ServerSocket knock = new ServerSocket(0);
    // The array lets the acceptor thread reach the client that the main thread builds later. The
    // acceptor reads it only after the second accept, which connect() triggers after holder[0] is
    // set.
    final CFNamedPipeClient[] holder = new CFNamedPipeClient[1];
    Thread acceptor = new Thread() {
      public void run() {
        try {
          knock.accept().close(); // the connection made by CFTCPClient's constructor
          Socket s = knock.accept(); // the one made by CFNamedPipeClient.connect()
          s.close();
          new CFNamedPipeServer(new TwoFrameConsumer(), holder[0].getRequestPipe(), holder[0].getResponsePipe(), 1024, 1024).run();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    };
    acceptor.start();
    holder[0] = new CFNamedPipeClient(new CFTCPClient("127.0.0.1", knock.getLocalPort()), pipeDir);
    // The pipe files already exist once the client is constructed, before connect.
    assertTrue(holder[0].getRequestPipe().exists());
    holder[0].connect();
    checkRequest(holder[0]);
    holder[0].close();
    acceptor.join(5000);
    knock.close();
    // the server deletes the pipes when the client goes
    assertTrue(!holder[0].getRequestPipe().exists());
  }
}
