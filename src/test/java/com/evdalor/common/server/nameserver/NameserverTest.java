/*
 * Boots a nameserver and its admin server on free loopback ports, starts the shared ServerContext
 * with both, then exercises the nameserver over real sockets and through its database tables. The
 * tests cover registration and topic lookup with NameServerClient, a refused registration,
 * concurrent lookups on one client, IP-ACL checks on server authentication, health checks,
 * round-robin allocation by type code, the ping frame and the error for an unhandled action. The
 * port, the default IPAddressACL, ServerMemberManager and the DAO tables are shared across tests.
 * Rows a test inserts stay for later ones, so most tests derive member ports, topics or type codes
 * from a fresh free port.
 */
package com.evdalor.common.server.nameserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xsocket.connection.BlockingConnection;
import org.xsocket.connection.IBlockingConnection;

import com.evdalor.common.master.dao.DbsServerMemberAllocationControlDao;
import com.evdalor.common.master.dao.DbsServerMemberDao;
import com.evdalor.common.master.dto.DbsServerMember;
import com.evdalor.common.master.dto.DbsServerMemberAllocationControl;
import com.evdalor.common.master.factory.DaoFactory;
import com.evdalor.common.messaging.Member;
import com.evdalor.common.messaging.MessagingEchoTest;
import com.evdalor.common.server.nameserver.ManagementMessagesProto.AuthMessage;
import com.evdalor.common.server.nameserver.ManagementMessagesProto.InfoMessage;
import com.evdalor.common.server.nameserver.ManagementMessagesProto.LookupServerMemberRequestMessage;
import com.evdalor.common.server.nameserver.ManagementMessagesProto.ServerMemberInfoListMessage;
import com.evdalor.common.server.nameserver.ManagementMessagesProto.MechanismType;
import com.evdalor.common.server.nameserver.ManagementMessagesProto.ServerMemberLookupMethod;
import com.evdalor.common.server.service.ResultMessageProtos.ErrorResult;
import com.evdalor.common.server.service.ResultMessageProtos.SuccessResult;
import com.evdalor.common.server.service.ServerContext;
import com.evdalor.common.server.util.MessageUtil;
import com.evdalor.common.server.xsocket.XSocketServer;
import com.evdalor.common.spring.SpringContext;
import com.evdalor.common.util.acl.IPAddressACL;

public class NameserverTest {

	/**
	 * Port of the nameserver; the admin server's port is not kept.
	 */
	static int port;

	/** starts the nameserver and its admin server as XSocketServer.main does */
	@BeforeClass
	public static void startNameserver() throws Exception {
		port = MessagingEchoTest.freePort();
		XSocketServer server = new XSocketServer();
		// Both servers are created and started before ServerContext.start receives them.
		server.startServer("nameserver", null, "127.0.0.1", "127.0.0.1", port, "protocolHandler", 60000, 60000);
		XSocketServer admin = new XSocketServer();
		admin.startServer("nameserver_admin", null, "127.0.0.1", "127.0.0.1", MessagingEchoTest.freePort(), "adminProtocolHandler", 60000, 60000);
		((ServerContext) SpringContext.getDefault().getContext().getBean(XSocketServer.SERVERCONTEXT)).start(server, admin);
		// A fixed half-second pause, not a readiness signal, so the servers and context can settle
		// before the first test connects.
		Thread.sleep(500);
	}

	@Test
	public void registerAndLookupByTopic() throws Exception {
		int memberPort = MessagingEchoTest.freePort();
		// memberPort is reused in the member, its topics and its name, so its rows cannot collide
		// with other tests' rows.
		NameServerClient client = new NameServerClient("127.0.0.1", "127.0.0.1", memberPort, "127.0.0.1", port);
		client.init();
		Member member = new Member(new byte[] { 127, 0, 0, 1 }, memberPort);
		member.setDomain("test".getBytes());
		// The payload is a space-separated topic list, "quotes<port>" and "trades", which is why
		// two topic rows are expected below.
		member.setPayload(("quotes" + memberPort + " trades").getBytes());
		client.register(member, "member-" + memberPort);

		// The member row is keyed by "ip:port", so searching by memberId finds the row just
		// registered.
		DbsServerMember row = DaoFactory.createDbsServerMemberDao().findWhereMemberIdEquals("127.0.0.1:" + memberPort).get(0);
		assertEquals(2, DaoFactory.createDbsServerMemberTopicDao().findWhereMemberNoEquals(row.getMemberNo()).size());

		// Looking up domain "test" with the port-specific topic returns only this member, equal to
		// the one registered including its domain bytes.
		List<Member> found = client.lookup("test", "quotes" + memberPort);
		assertEquals(1, found.size());
		assertEquals(member, found.get(0));
		assertEquals("test", new String(found.get(0).getDomain()));
	}

	@Test
	public void refusedRegistrationAndConcurrentLookups() throws Exception {
		int memberPort = MessagingEchoTest.freePort();
		NameServerClient client = new NameServerClient("127.0.0.1", "127.0.0.1", memberPort, "127.0.0.1", port);
		Member member = new Member(new byte[] { 127, 0, 0, 1 }, memberPort);
		member.setDomain("test".getBytes());
		member.setPayload(("shared" + memberPort).getBytes());
		// register is expected to throw a RuntimeException when the database refuses the row, not
		// to return as if registration succeeded.
		try {
			// the name is longer than the member_name column
			client.register(member, "member-with-a-name-that-does-not-fit-in-the-member-name-column-" + memberPort);
			fail("a refused registration must not pass as registered");
		} catch (RuntimeException expected) {
		}
		// The same member registers under a name that fits, so the refused attempt left nothing
		// that blocks it.
		client.register(member, "member-" + memberPort);

		// two threads share the client's one connection
		ExecutorService exec = Executors.newFixedThreadPool(2);
		Future<Integer> found = null;
		Future<Integer> missing = null;
		// Each round submits one lookup that must find the member and one for a topic nobody
		// registered, then waits for both. Over 20 rounds the two lookups get many chances to
		// interleave on the client's shared connection, and a mixed-up reply would surface as a
		// wrong count.
		for (int i = 0; i < 20; i++) {
			final String topic = "shared" + memberPort;
			final String other = "nothing" + memberPort + "-" + i;
			found = exec.submit(() -> client.lookup("test", topic).size());
			missing = exec.submit(() -> client.lookup("test", other).size());
			// The 10-second bound turns a hung reply into a failure instead of stalling the suite.
			assertEquals(1, (int) found.get(10, TimeUnit.SECONDS));
			assertEquals(0, (int) missing.get(10, TimeUnit.SECONDS));
		}
		exec.shutdown();
	}

	@Test
	public void serversOutsideTheAclAreNotAuthorized() throws Exception {
		IBlockingConnection bc = new BlockingConnection("127.0.0.1", port);
		AuthMessage auth = AuthMessage.newBuilder().setType(MechanismType.SERVERAUTH).setUsername("127.0.0.1:1").build();
		IPAddressACL.getDefault().removeEntry("127.0.0.0/8");
		try {
			MessageUtil.sendPBMessage(bc, NameserverAction.AUTHENTICATESERVER, NameserverMessageType.AUTHMESSAGE, auth);
			ErrorResult error = (ErrorResult) MessageUtil.readPBResultMessage(bc, ErrorResult.class);
			assertEquals(NameserverErrorCodes.USERNOTAUTHORIZED, error.getCode());
		} finally {
			IPAddressACL.getDefault().addEntry("127.0.0.0/8");
		}
		// The same message on the same connection now succeeds, which also shows the earlier error
		// left the connection open.
		MessageUtil.sendPBMessage(bc, NameserverAction.AUTHENTICATESERVER, NameserverMessageType.AUTHMESSAGE, auth);
		assertTrue(MessageUtil.readPBResultMessage(bc, SuccessResult.class) instanceof SuccessResult);
		bc.close();
	}

	@Test
	public void healthCheckClosesItsConnection() throws Exception {
		// A listening socket with backlog 1 stands in for a member. The check connects and returns
		// true before accept is called here, so its connection waits in the backlog.
		ServerSocket member = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		assertTrue(ServerMemberManager.getDefault().performServerMemberHealthCheck("127.0.0.1", member.getLocalPort()));
		Socket accepted = member.accept();
		accepted.setSoTimeout(5000);
		InputStream in = accepted.getInputStream();
		// This loop ends only when the check has closed its side; the 5000 ms timeout turns a
		// connection left open into a SocketTimeoutException that fails the test.
		while (in.read() != -1) {
			// the request, then the end of the stream once the check closes its connection
		}
		accepted.close();
		member.close();
	}

	@Test
	public void roundRobinByTypeCode() throws Exception {
		// One type code per run, in the range 1000 to 20999, derived from the nameserver port so
		// that repeated runs against the same database usually get codes of their own.
		short typeCode = (short) (1000 + port % 20000);
		DbsServerMemberDao memberDao = DaoFactory.createDbsServerMemberDao();
		// Two member numbers per type code; for example, typeCode 1234 gives 902468 and 902469.
		// Doubling keeps the pairs of neighbouring codes apart.
		int[] memberNos = new int[] { 900000 + typeCode * 2, 900001 + typeCode * 2 };
		for (int memberNo : memberNos) {
			// Only missing rows are inserted, so a rerun against a database that already holds
			// them reuses them.
			if (memberDao.findByPrimaryKey(memberNo) == null) {
				DbsServerMember m = new DbsServerMember();
				m.setMemberNo(memberNo);
				m.setMemberId("rr-" + memberNo);
				m.setTypeCode(typeCode);
				m.setIpAddress("127.0.0.1");
				m.setPublicIpAddress("127.0.0.1");
				m.setRole("TBD");
				m.setPort(port); // the nameserver answers the health check itself
				m.setStatusCode(1);
				memberDao.insert(m);
			}
		}
		DbsServerMemberAllocationControlDao controlDao = DaoFactory.createDbsServerMemberAllocationControlDao();
		// Adds an allocation control row for the type code, numbered the same, only when none
		// exists yet.
		if (controlDao.findWhereTypeCodeEquals(typeCode).isEmpty()) {
			DbsServerMemberAllocationControl control = new DbsServerMemberAllocationControl();
			control.setAllocationControlNo(typeCode);
			control.setTypeCode(typeCode);
			controlDao.insert(control);
		}

		IBlockingConnection bc = new BlockingConnection("127.0.0.1", port);
		LookupServerMemberRequestMessage request = LookupServerMemberRequestMessage.newBuilder()
			.setLookupMethod(ServerMemberLookupMethod.ROUNDROBINBYTYPE).setTypeCode(typeCode).build();
		// Two lookups in a row must give two different rr- members, and a third wraps back to the
		// first, as expected with the two members inserted above.
		String first = lookupOne(bc, request);
		String second = lookupOne(bc, request);
		assertTrue(first + " " + second, !first.equals(second));
		assertTrue(first.startsWith("rr-") && second.startsWith("rr-"));
		assertEquals(first, lookupOne(bc, request));
		bc.close();
	}

	/**
	 * Sends one round-robin lookup and returns the id of the first member in the reply; a reply
	 * with no members would make getServerMemberList(0) throw.
	 */
	private static String lookupOne(IBlockingConnection bc, LookupServerMemberRequestMessage request) throws Exception {
		MessageUtil.sendPBMessage(bc, NameserverAction.LOOKUPSERVERMEMBERLIST, NameserverMessageType.LOOKUPSERVERMEMBERREQUESTMESSAGE, request);
		ServerMemberInfoListMessage list = (ServerMemberInfoListMessage) MessageUtil.readPBResultMessage(bc, ServerMemberInfoListMessage.class);
		return list.getServerMemberList(0).getServerMemberId();
	}

	@Test
	public void pingThenRequestOnOneConnection() throws Exception {
		Socket socket = new Socket("127.0.0.1", port);
		OutputStream out = socket.getOutputStream();
		DataInputStream in = new DataInputStream(socket.getInputStream());
		// The ping frame as used here is a 0 byte, a -1 byte and a zero int, six bytes in all, and
		// the server echoes the same six bytes.
		out.write(new byte[] { 0, -1, 0, 0, 0, 0 });
		byte[] pong = new byte[6];
		in.readFully(pong);
		assertArrayEquals(new byte[] { 0, -1, 0, 0, 0, 0 }, pong);
		socket.close();

		// after a ping the connection serves requests
		IBlockingConnection bc = new BlockingConnection("127.0.0.1", port);
		// The same frame written piece by piece on an xSocket connection; the pong is read back in
		// parts, then an ordinary request follows on that connection.
		bc.write((byte) 0);
		bc.write((byte) -1);
		bc.write(0);
		assertEquals(0, bc.readByte());
		assertEquals(-1, bc.readByte());
		assertEquals(0, bc.readInt());
		MessageUtil.sendPBMessage(bc, NameserverAction.GETIPADDRESS, NameserverMessageType.INFOMESSAGE, InfoMessage.newBuilder().build());
		InfoMessage info = (InfoMessage) MessageUtil.readPBResultMessage(bc, InfoMessage.class);
		// The first field's value is the loopback address the test connected from.
		assertEquals("127.0.0.1", info.getField(0).getValue());
		bc.close();
	}

	@Test
	public void unknownActionAnsweredWithError() throws Exception {
		IBlockingConnection bc = new BlockingConnection(InetAddress.getLoopbackAddress(), port);
		// This action is sent to the nameserver port, which does not handle it.
		// readPBResultMessage is given InfoMessage but returns an ErrorResult, so the cast and the
		// INVALIDACTION code check the error path.
		MessageUtil.sendPBMessage(bc, NameserverAction.GETSERVERMEMBERINFOLIST, NameserverMessageType.INFOMESSAGE, InfoMessage.newBuilder().build());
		ErrorResult error = (ErrorResult) MessageUtil.readPBResultMessage(bc, InfoMessage.class);
		assertEquals(NameserverErrorCodes.INVALIDACTION, error.getCode());
		bc.close();
	}
}
