package com.evdalor.common.messaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

import com.evdalor.common.messaging.client.AsyncBlockingConnection;
import com.evdalor.common.messaging.client.AsyncPipelineConnection;
import com.evdalor.common.messaging.client.BlockingClient;
import com.evdalor.common.messaging.client.PipelineConnection;
import com.evdalor.common.messaging.client.SyncPipelineConnection;
import com.evdalor.common.messaging.server.FailAckException;
import com.evdalor.common.messaging.server.NioServer;

public class MessagingEchoTest {

	public static int freePort() throws IOException {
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
				for (long hash = 0; hash < 3; hash++) {
					assertArrayEquals(data, ((BinaryMessage) pipeline.send(new BinaryMessage(data), true, hash)).getData());
				}
				pipeline.close();
			}
		} finally {
			server.stop();
		}
	}
}
