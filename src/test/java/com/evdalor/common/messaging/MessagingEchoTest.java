/*
 * Starts NioServer instances on free local ports and talks to them with each client class. The
 * first test uses a consumer that echoes messages and refuses string messages with a
 * FailAckException. It checks the echo, and the refusal reaching the client inside an IOException,
 * over BlockingClient, AsyncBlockingConnection and both pipeline connections. The second test
 * checks that the two frame encoders agree and that a frame with a negative length makes the
 * server close the socket. It also checks that unacked sends are delivered before close, and that
 * a second server on a taken port fails to start and stays stopped.
 */
package com.evdalor.common.messaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.evdalor.common.messaging.client.AsyncBlockingConnection;
import com.evdalor.common.messaging.client.AsyncPipelineConnection;
import com.evdalor.common.messaging.client.BlockingClient;
import com.evdalor.common.messaging.client.PipelineConnection;
import com.evdalor.common.messaging.client.SyncPipelineConnection;
import com.evdalor.common.messaging.common.IOHelper;
import com.evdalor.common.messaging.server.FailAckException;
import com.evdalor.common.messaging.server.NioServer;

public class MessagingEchoTest {

	public static int freePort() throws IOException {
		// Binding to port 0 lets the operating system pick a free port, which is read and then
		// released when the socket closes.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	public void echoAndFailAck() throws Exception {
		int port = freePort();
		NioServer server = new NioServer("test", port, 2, true, new MessageConsumer() {
			public Message process(Message m) throws Exception {
				if (m instanceof StringMessage) {
					// The error code 7 and the message text reach the client, where the catch
					// block below checks them on the exception's cause.
					throw new FailAckException((byte) 7, true, "refused " + m);
				}
				return m;
			}
			public void close() throws Exception {}
		});
		server.start();
		try {
			BlockingClient client = new BlockingClient();
			Member member = new Member(InetAddress.getLoopbackAddress().getAddress(), port);
			byte[] data = new byte[] { 1, 2, 3, 4, 5 };
			// The reply carries the echoed message, so its bytes must equal the ones sent.
			Message reply = client.send(member, new BinaryMessage(data), true);
			assertArrayEquals(data, ((BinaryMessage) reply).getData());

			try {
				client.send(member, new StringMessage("bad"), true);
				fail("expected a FailAckException");
			} catch (IOException e) {
				assertTrue(e.getCause() instanceof FailAckException);
				FailAckException fae = (FailAckException) e.getCause();
				assertEquals(7, fae.getErrorCode());
				assertTrue(fae.getMessage().contains("refused bad"));
			}

			// the other clients over the same server
			AsyncBlockingConnection async = new AsyncBlockingConnection("127.0.0.1", port);
			assertArrayEquals(data, ((BinaryMessage) async.sendAndReceive(new BinaryMessage(data), true)).getData());
			async.close();
			for (PipelineConnection pipeline : new PipelineConnection[] {
					new SyncPipelineConnection(2, member), new AsyncPipelineConnection(2, member) }) {
				// Every hash value from 0 to 2 must come back with the echoed bytes, over both
				// pipeline kinds.
				for (long hash = 0; hash < 3; hash++) {
					assertArrayEquals(data, ((BinaryMessage) pipeline.send(new BinaryMessage(data), true, hash)).getData());
				}
				pipeline.close();
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void framesUnackedSendsAndBindFailure() throws Exception {
		final AtomicInteger received = new AtomicInteger();
		MessageConsumer counter = new MessageConsumer() {
			public Message process(Message m) throws Exception {
				received.incrementAndGet();
				return null;
			}
			public void close() throws Exception {}
		};
		int port = freePort();
		NioServer server = new NioServer("frames", port, 2, true, counter);
		server.start();
		try {
			// a frame encoded into a byte buffer reads as one written to a stream
			byte type = new BinaryMessage().getMessageType();
			byte[] encoded = new byte[32];
			// encodeMessageBytes returns how many bytes it wrote, so only that prefix of the
			// 32-byte buffer is compared with the stream output.
			int length = IOHelper.encodeMessageBytes(encoded, 0, type, new byte[] { 9 }, false);
			ByteArrayOutputStream written = new ByteArrayOutputStream();
			IOHelper.writeMessageBytes(written, type, new byte[] { 9 }, false);
			assertArrayEquals(written.toByteArray(), Arrays.copyOf(encoded, length));

			// a frame whose length is negative: the server closes that connection
			byte[] frame = written.toByteArray();
			// Bytes 9 to 12 become ff ff ff 9c, which read as a big-endian int give -100 in the
			// length field. Only these 13 header bytes are sent.
			frame[9] = frame[10] = frame[11] = (byte) 0xff;
			frame[12] = (byte) -100;
			Socket socket = new Socket("127.0.0.1", port);
			socket.setSoTimeout(5000);
			socket.getOutputStream().write(frame, 0, 13);
			// A read returning -1 means the server closed the connection. The 5-second socket
			// timeout stops the test from hanging if it doesn't.
			assertEquals(-1, socket.getInputStream().read());
			socket.close();

			// messages sent without an ack still go out when the connection is closed
			AsyncBlockingConnection async = new AsyncBlockingConnection("127.0.0.1", port);
			for (int i = 0; i < 3; i++) {
				async.send(new BinaryMessage(new byte[] { 1 }), false);
			}
			async.close();
			// Delivery is asynchronous, so this polls up to 50 times at 100 ms, about 5 seconds,
			// for all three messages.
			for (int i = 0; i < 50 && received.get() < 3; i++) {
				Thread.sleep(100);
			}
			assertEquals(3, received.get());

			// the port is taken: start fails and leaves the second server stopped
			NioServer second = new NioServer("second", port, 1, true, counter);
			// With this set, the taken port makes start throw a RuntimeException.
			second.setFailIfNotSpecifiedPort(true);
			try {
				second.start();
				fail("expected the bind to fail");
			} catch (RuntimeException expected) {
			}
			assertEquals(NioServer.State.STOPPED, second.getState());
		} finally {
			server.stop();
		}
	}
}
