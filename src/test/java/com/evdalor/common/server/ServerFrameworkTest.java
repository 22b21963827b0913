/*
 * Starts one XSocket server on a free loopback port before any test runs, then drives the server
 * framework both through it and in-process. The tests send XML and protocol-buffer requests on a
 * raw blocking connection, send the same health check through a pooled connection manager, call
 * the invocation proxy with TestServiceFactory, exercise BlazeDS session handling and query an NIO
 * socket server. The static port and the prebuilt HEALTH_CHECK wrapper are the only state the
 * tests share. Echo replies carry the sent text plus the session's login state, as the assertions
 * show.
 */
package com.evdalor.common.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xsocket.connection.BlockingConnection;
import org.xsocket.connection.IBlockingConnection;

import com.evdalor.common.messaging.BinaryMessage;
import com.evdalor.common.messaging.MessagingEchoTest;
import com.evdalor.common.server.blazeds.BlazeDSXmlContentHandler;
import com.evdalor.common.server.nameserver.ManagementMessagesProto.HealthCheckRequestMessage;
import com.evdalor.common.server.nameserver.NameserverAction;
import com.evdalor.common.server.nameserver.NameserverMessageType;
import com.evdalor.common.server.nio.NioSocketServer;
import com.evdalor.common.server.service.ProtocolBufInvocationProxy;
import com.evdalor.common.server.service.ResultMessageProtos.SuccessResult;
import com.evdalor.common.server.service.ServerMessageType;
import com.evdalor.common.server.service.ServerProtocolBufMessageWrapperProtos.ServerProtocolBufMessageWrapper;
import com.evdalor.common.server.util.ConnectionUtil;
import com.evdalor.common.server.util.MessageUtil;
import com.evdalor.common.server.xsocket.XSocketPooledConnectionManagerImpl;
import com.evdalor.common.server.xsocket.XSocketServer;
import com.google.protobuf.Message;

public class ServerFrameworkTest {

	/**
	 * Set once in startServer; only the tests that talk to the XSocket server read it.
	 */
	static int port;

	/**
	 * A health-check request already wrapped in the server envelope, with action, message type and
	 * the serialized empty request as payload. The proxy and NIO tests send it as is, without
	 * MessageUtil's framing.
	 */
	static final ServerProtocolBufMessageWrapper HEALTH_CHECK = ServerProtocolBufMessageWrapper.newBuilder()
		.setAction(NameserverAction.HEALTHCHECK).setMessageType(NameserverMessageType.HEALTHCHECKREQUESTMESSAGE)
		.setPayload(HealthCheckRequestMessage.newBuilder().build().toByteString()).build();

	@BeforeClass
	public static void startServer() throws Exception {
		port = MessagingEchoTest.freePort();
		// Started once for the whole class and never stopped here, so the server stays up until
		// the JVM ends.
		new XSocketServer().startServer("test", null, "127.0.0.1", null, port, "testProtocolHandler", 60000, 60000);
	}

	@Test
	public void xmlAndProtocolBufRequestsOverXSocket() throws Exception {
		IBlockingConnection bc = new BlockingConnection("127.0.0.1", port);
		// The é checks that non-ASCII text survives the round trip in both directions.
		ConnectionUtil.writeXMLMessage(bc, "<echo>h\u00e9llo</echo>");
		// The reply framing as read here is a 0 byte, then a 1 byte, then an int length followed
		// by that many bytes of string.
		assertEquals(0, bc.readByte());
		assertEquals(1, bc.readByte());
		String reply = bc.readStringByLength(bc.readInt());
		assertTrue(reply, reply.contains("<success type=\"h\u00e9llo:anonymous\""));

		// The same socket then carries a protocol-buffer request, so one connection serves both
		// message kinds.
		MessageUtil.sendPBMessage(bc, NameserverAction.HEALTHCHECK, NameserverMessageType.HEALTHCHECKREQUESTMESSAGE,
			HealthCheckRequestMessage.newBuilder().build());
		assertEquals("health-check", ((SuccessResult) MessageUtil.readPBResultMessage(bc, SuccessResult.class)).getType());
		bc.close();
	}

	@Test
	public void pooledConnectionRoundTripAndDocuments() throws Exception {
		// Connections borrowed through this manager are handed back with returnConnection once
		// their reply is read.
		XSocketPooledConnectionManagerImpl manager = new XSocketPooledConnectionManagerImpl("127.0.0.1", port, 2);
		IBlockingConnection bc = MessageUtil.sendPBMessage(manager, NameserverAction.HEALTHCHECK,
			NameserverMessageType.HEALTHCHECKREQUESTMESSAGE, HealthCheckRequestMessage.newBuilder().build());
		Message result = MessageUtil.readPBResultMessage(bc, SuccessResult.class);
		assertTrue(result instanceof SuccessResult);
		manager.returnConnection(bc);

		// These two checks need no server; they pin the exact XML that MessageUtil builds for an
		// error and for a receipt.
		assertTrue(MessageUtil.createErrorDocument("1010", "invalid", "unsupported-message-type")
			.contains("<error code=\"1010\" type=\"invalid\"><unsupported-message-type /></error>"));
		assertTrue(MessageUtil.createMessageReceipt("order", "u-1").contains("<receipt type=\"order\" uuid=\"u-1\""));
	}

	@Test
	public void invocationProxyReturnsReplies() throws Exception {
		ProtocolBufInvocationProxy proxy = new ProtocolBufInvocationProxy();
		proxy.setServiceFactory(new TestServiceFactory());
		// Calls the service in-process with no socket; the proxy answers with a list of wrapped
		// replies, here exactly one SUCCESSRESULT whose payload decodes to a SuccessResult.
		List<ServerProtocolBufMessageWrapper> replies = proxy.invokeService(HEALTH_CHECK);
		assertEquals(1, replies.size());
		assertEquals(ServerMessageType.SUCCESSRESULT, replies.get(0).getMessageType());
		assertEquals("health-check", SuccessResult.parseFrom(replies.get(0).getPayload()).getType());
	}

	@Test
	public void blazeDsSessionsAreCreatedAndReused() throws Exception {
		BlazeDSXmlContentHandler handler = new BlazeDSXmlContentHandler();
		// A null session ID with a login request; the handler's last reply carries the new session
		// ID between sessionID tags, which the next lines cut out.
		List<String> replies = handler.process(null, "<login user=\"flex\"/>");
		String last = replies.get(replies.size() - 1);
		assertTrue(last, last.startsWith("<sessionID>"));
		String sessionID = last.substring("<sessionID>".length(), last.indexOf("</sessionID>"));

		// Reusing that ID finds the logged-in session, so the echo ends in :known and comes back
		// as a single reply with no new session ID.
		replies = handler.process(sessionID, "<echo>again</echo>");
		assertEquals(replies.toString(), 1, replies.size());
		assertTrue(replies.toString(), replies.get(0).contains("again:known"));
		// An empty ID is treated like having no session, so the echo comes back :anonymous.
		replies = handler.process("", "<echo>new</echo>");
		assertTrue(replies.toString(), replies.get(0).contains("new:anonymous"));
	}

	@Test
	public void nioSocketServerAnswersProtocolBufRequests() throws Exception {
		// The NIO server takes the test factory directly; run must return before the client can
		// connect, and the client then targets port 8090.
		NioSocketServer server = new NioSocketServer(new TestServiceFactory());
		server.run();
		com.evdalor.common.messaging.client.BlockingConnection conn = new com.evdalor.common.messaging.client.BlockingConnection("127.0.0.1", 8090);
		// The raw wrapper bytes travel in a BinaryMessage; the reply is expected to be non-null
		// and to hold another serialized wrapper.
		BinaryMessage reply = (BinaryMessage) conn.send(new BinaryMessage(HEALTH_CHECK.toByteArray()), true);
		assertNotNull(reply);
		ServerProtocolBufMessageWrapper wrapper = ServerProtocolBufMessageWrapper.parseFrom(reply.getData());
		assertEquals("health-check", SuccessResult.parseFrom(wrapper.getPayload()).getType());
		conn.close();
	}
}
