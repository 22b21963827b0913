/*
 * Checks member bookkeeping. MemberRegistry adds, looks up, lists and removes members by key. A
 * messaging Member has its payload split into topics and is keyed by address and port, and a null
 * payload gives an empty topic list. The second test has one thread add and remove members while
 * the test thread lists them; it passes as long as getAllMembers throws nothing in the meantime.
 */
package com.evdalor.common.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

import com.evdalor.common.messaging.MemberUtil;
import com.evdalor.common.messaging.TopicEncodingHelper;
import com.evdalor.common.server.xsocket.XSocketMemberImpl;

public class MembershipTest {

	@Test
	public void registryAndTopicLists() {
		MemberRegistry registry = new MemberRegistry();
		Member member = new XSocketMemberImpl();
		member.setId("127.0.0.1:4000");
		registry.addMember(member.getId(), member);
		assertSame(member, registry.getMember("127.0.0.1:4000"));
		assertEquals(1, registry.getAllMembers().size());
		registry.removeMember("127.0.0.1:4000");
		assertNull(registry.getMember("127.0.0.1:4000"));

		com.evdalor.common.messaging.Member m = new com.evdalor.common.messaging.Member(new byte[] { 127, 0, 0, 1 }, 4000);
		// The payload is UTF-8 with one non-ASCII topic. Splitting on the space must give two
		// topics with the accented one intact.
		m.setPayload("quotes trädes".getBytes(java.nio.charset.StandardCharsets.UTF_8));
		assertEquals(Arrays.asList("quotes", "trädes"), MemberUtil.getTopicList(m));
		assertEquals("127.0.0.1:4000", MemberUtil.makeKey(m));
		assertEquals(0, new TopicEncodingHelper().getTopicList((byte[]) null).size());
	}

	@Test
	public void registryListsWhileMembersChange() throws Exception {
		MemberRegistry registry = new MemberRegistry();
		Thread writer = new Thread(() -> {
			for (int i = 0; i < 20000; i++) {
				// Keys cycle through m0 to m499, and the removed key runs 250 ahead of the added
				// one, so the registry keeps roughly 250 members while its contents change on
				// every step.
				registry.addMember("m" + (i % 500), new XSocketMemberImpl());
				registry.removeMember("m" + ((i + 250) % 500));
			}
		});
		writer.start();
		while (writer.isAlive()) {
			registry.getAllMembers();
		}
		writer.join();
	}
}
