/*
 * Tests ModelHelper and the model classes over the master database, with an IDGeneratorImpl that
 * keeps its counters in the dbs_auto_increment table through a Spring DriverManagerDataSource. The
 * ID test checks that a counter starts at 1 and restarts after reset, and that a name too long for
 * the counter column is refused on every call. The model tests check that equality goes by key.
 * They then take one member through insert, update and reload, link it to two topics, load those
 * topics through the links, and delete everything. ModelHelper is given the generator so that new
 * models receive keys.
 */
package com.evdalor.common.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import com.evdalor.common.jdbc.TestDatabase;
import com.evdalor.common.master.dao.DbsServerMemberDao;
import com.evdalor.common.master.factory.DaoFactory;
import com.evdalor.common.master.model.MDbsServerMember;
import com.evdalor.common.master.model.MDbsServerMemberTopic;
import com.evdalor.common.master.model.MDbsTopic;
import com.evdalor.common.server.nameserver.IDGeneratorImpl;
import com.evdalor.firestorm.runtime.util.ModelHelper;

public class ModelHelperTest {

	private static IDGeneratorImpl idGenerator() throws Exception {
		Properties prop = TestDatabase.settings();
		IDGeneratorImpl idGenerator = new IDGeneratorImpl("dbs_auto_increment");
		idGenerator.setDataSource(new DriverManagerDataSource(prop.getProperty("jdbc.url"),
				prop.getProperty("jdbc.username"), prop.getProperty("jdbc.password")));
		return idGenerator;
	}

	@Test
	public void idGeneratorResetAndFailedReservation() throws Exception {
		IDGeneratorImpl idGenerator = idGenerator();
		// The nanoTime suffix gives each run a fresh counter name, so the first id is 1 with no
		// reset beforehand.
		String table = "reset_test_" + System.nanoTime();
		assertEquals(1, idGenerator.getNextId(table));
		assertEquals(2, idGenerator.getNextId(table));
		idGenerator.reset(table);
		assertEquals(1, idGenerator.getNextId(table));
		idGenerator.reset(table);

		// a name longer than the tablename column cannot be reserved, on any call
		String tooLong = table + "-a-table-name-longer-than-the-tablename-column-allows";
		// Calling twice checks that the first failed reservation leaves nothing behind that would
		// let the next call hand out ids.
		for (int i = 0; i < 2; i++) {
			try {
				idGenerator.getNextId(tooLong);
				fail("ids were handed out without a reservation");
			} catch (Exception expected) {
			}
		}
	}

	@Test
	public void modelsCompareByKey() {
		MDbsServerMember a = new MDbsServerMember();
		a.setMemberNo(7);
		MDbsServerMember b = new MDbsServerMember();
		b.setMemberNo(7);
		assertFalse(a.equals(null));
		assertFalse(a.equals("7"));
		// Two separate models with the same member number collapse to one set element, so equals
		// and hashCode both go by the key.
		assertEquals(1, new HashSet<Object>(Arrays.asList(a, b)).size());
	}

	@Test
	public void insertUpdateDeleteAndPopulate() throws Exception {
		IDGeneratorImpl idGenerator = idGenerator();
		// The generator is set through a static setter, so every later applyUpdates call in this
		// test uses it.
		ModelHelper.setIdGenerator(idGenerator);
		DbsServerMemberDao memberDao = DaoFactory.createDbsServerMemberDao();

		MDbsServerMember member = new MDbsServerMember();
		member.setMemberId("model-test-" + System.nanoTime());
		member.setPort(4000);
		// The member has no number yet, so applyUpdates inserts it and writes the generated key
		// back into the model, where getMemberNo reads it.
		ModelHelper.applyUpdates(member);
		int memberNo = member.getMemberNo();
		assertTrue(memberNo > 0);
		assertEquals(4000, memberDao.findByPrimaryKey(memberNo).getPort());

		member.setPort(4001);
		// The model now carries its key, so this applies the port change to the existing row; the
		// reload checks 4001.
		ModelHelper.applyUpdates(member);
		MDbsServerMember loaded = (MDbsServerMember) ModelHelper.buildModel(memberDao.findByPrimaryKey(memberNo));
		assertEquals(4001, loaded.getPort());

		for (String name : new String[] { "model|a", "model|b" }) {
			MDbsTopic topic = new MDbsTopic();
			topic.setTopicName(name);
			ModelHelper.applyUpdates(topic);
			MDbsServerMemberTopic link = new MDbsServerMemberTopic();
			ModelHelper.populateForeignKey(link, "topic", topic, false);
			ModelHelper.populateForeignKey(link, "member", member, false);
			ModelHelper.applyUpdates(link);
		}

		// Loads the links that refer to the loaded member, stores them in its
		// dbsServerMemberTopicList and returns the same list.
		List<MDbsServerMemberTopic> links = (List<MDbsServerMemberTopic>) ModelHelper.populateChildList(loaded, "dbsServerMemberTopicList");
		assertEquals(2, links.size());
		assertEquals(links, loaded.getDbsServerMemberTopicList());
		// The list form of populateForeignKey loads the topic model for every link in the list.
		ModelHelper.populateForeignKey(links, "topic");
		assertEquals("model|a", links.get(0).getTopic().getTopicName());
		assertEquals("model|b", links.get(1).getTopic().getTopicName());

		for (MDbsServerMemberTopic link : links) {
			// The flagged links are deleted before the member they refer to.
			link.set_cf_delete(true);
		}
		ModelHelper.applyUpdates(links);
		loaded.set_cf_delete(true);
		ModelHelper.applyUpdates(loaded);
		assertNull(memberDao.findByPrimaryKey(memberNo));
		// The original member object carries the same key, so querying its children after the
		// delete finds none.
		assertEquals(0, ModelHelper.populateChildList(member, "dbsServerMemberTopicList").size());
	}
}
