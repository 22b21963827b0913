/*
 * Starts NioServer on a free port with a handler that answers each newline-terminated line with
 * its upper-case form, then talks to it over a plain socket and reads its stats. The server drives
 * the handler through processBuffer, which returns false while no full line is buffered. Once a
 * line is complete, the handler writes the reply and removes the consumed bytes. A second test
 * checks that stop is accepted on a server that never started, and that a failed bind leaves the
 * server STOPPED.
 */
package com.evdalor.nio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SocketChannel;

import org.junit.Test;

import com.evdalor.common.messaging.MessagingEchoTest;
import com.evdalor.common.util.NVPStringBuilder;

public class NioServerTest {

	/** answers each line with the line in upper case */
	static class UpperCaseHandler implements NioProtocolHandler {
		public void newConnection(NioConnection conn, SocketChannel channel) {}

		public void connectionClosed(NioConnection conn) {}

		public boolean processBuffer(NioConnection conn, NioByteBuffer buffer, NioResponseWriter writer) throws Exception {
			// Only the first getIndex() bytes of the buffer hold received data, so the string is
			// built from that range alone.
			String s = new String(buffer.getBuffer(), 0, buffer.getIndex());
			int end = s.indexOf('\n');
			if (end < 0) {
				// With no newline yet, for example when only "hel" has arrived, nothing is
				// consumed and false is returned.
				return false;
			}
			writer.write((s.substring(0, end).toUpperCase() + "\n").getBytes());
			// For "hello\n" end is 5, so the six bytes up to and including the newline are
			// dropped; any later bytes stay for the next call.
			buffer.deleteBefore(end + 1);
			return true;
		}
	}

	@Test
	public void answersAndCounts() throws Exception {
		int port = MessagingEchoTest.freePort();
		NioServer server = new NioServer("test", port, new NioServerConfig(), new UpperCaseHandler());
		server.start();
		Socket socket = new Socket("127.0.0.1", port);
		try {
			OutputStream out = socket.getOutputStream();
			out.write("hello\n".getBytes());
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			assertEquals("HELLO", in.readLine());

			// the message is counted once the handler returns, which may be just after the reply
			String stats = "";
			// At most 50 polls, 20 ms apart, so the wait is bounded at about a second, and the
			// loop stops as soon as the count shows.
			for (int i = 0; i < 50 && !stats.contains("messageCount=1"); i++) {
				NVPStringBuilder b = new NVPStringBuilder();
				server.getStats(b, 1000);
				stats = b.toString();
				Thread.sleep(20);
			}
			assertTrue(stats, stats.contains("numConn=1"));
			assertTrue(stats, stats.contains("messageCount=1"));
		} finally {
			server.stop();
		}
		// stop closes the client's connection
		assertEquals(-1, socket.getInputStream().read());
		socket.close();
	}

	@Test(timeout = 30000)
	public void failedStartAndStopBeforeStart() throws Exception {
		// A server that was never started must accept stop without throwing.
		new NioServer("unstarted", MessagingEchoTest.freePort(), new NioServerConfig(), new UpperCaseHandler()).stop();

		// Port 0 lets the system pick a free port, and keeping this socket open holds that port so
		// the server's bind fails.
		ServerSocket taken = new ServerSocket(0);
		NioServerConfig config = new NioServerConfig();
		// The test relies on this setting to make start throw when the given port cannot be bound.
		config.setFailIfNotSpecifiedPort(true);
		NioServer server = new NioServer("taken", taken.getLocalPort(), config, new UpperCaseHandler());
		try {
			server.start();
			fail("expected the bind to fail");
		} catch (RuntimeException expected) {
		}
		// After the failed start the state is STOPPED, and a further stop must still be accepted.
		assertEquals(NioServer.State.STOPPED, server.getState());
		server.stop();
		taken.close();
	}
}
