package com.evdalor.common.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

	@Test
	public void insertUpdateDeleteAndPopulate() throws Exception {
		Properties prop = TestDatabase.settings();
		IDGeneratorImpl idGenerator = new IDGeneratorImpl("dbs_auto_increment");
		idGenerator.setDataSource(new DriverManagerDataSource(prop.getProperty("jdbc.url"),
				prop.getProperty("jdbc.username"), prop.getProperty("jdbc.password")));
		ModelHelper.setIdGenerator(idGenerator);
		DbsServerMemberDao memberDao = DaoFactory.createDbsServerMemberDao();

		MDbsServerMember member = new MDbsServerMember();
		member.setMemberId("model-test-" + System.nanoTime());
		member.setPort(4000);
		ModelHelper.applyUpdates(member);
		int memberNo = member.getMemberNo();
		assertTrue(memberNo > 0);
		assertEquals(4000, memberDao.findByPrimaryKey(memberNo).getPort());

		member.setPort(4001);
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

		List<MDbsServerMemberTopic> links = (List<MDbsServerMemberTopic>) ModelHelper.populateChildList(loaded, "dbsServerMemberTopicList");
		assertEquals(2, links.size());
		assertEquals(links, loaded.getDbsServerMemberTopicList());
		ModelHelper.populateForeignKey(links, "topic");
		assertEquals("model|a", links.get(0).getTopic().getTopicName());
		assertEquals("model|b", links.get(1).getTopic().getTopicName());

		for (MDbsServerMemberTopic link : links) {
			link.set_cf_delete(true);
		}
		ModelHelper.applyUpdates(links);
		loaded.set_cf_delete(true);
		ModelHelper.applyUpdates(loaded);
		assertNull(memberDao.findByPrimaryKey(memberNo));
		assertEquals(0, ModelHelper.populateChildList(member, "dbsServerMemberTopicList").size());
	}
}
