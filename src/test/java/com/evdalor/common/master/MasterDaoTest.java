/*
 * Exercises the DAOs from DaoFactory against the master database. The first test uses CoCode,
 * keyed by table name, column name and code. It deletes stale rows, inserts two rows from one
 * reused DTO and updates one through its key. It then looks rows up by key, by column and by a
 * dynamic where clause, and deletes one. The second test uses a member-topic link whose topic
 * number refers to a topic row. It covers the foreign key finder, writing the column as null, and
 * the example class that prints all topics.
 */
package com.evdalor.common.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.evdalor.common.master.dao.CoCodeDao;
import com.evdalor.common.master.dao.DbsServerMemberTopicDao;
import com.evdalor.common.master.dao.DbsTopicDao;
import com.evdalor.common.master.dto.CoCode;
import com.evdalor.common.master.dto.DbsServerMemberTopic;
import com.evdalor.common.master.dto.DbsTopic;
import com.evdalor.common.master.example.DbsTopicDaoExample;
import com.evdalor.common.master.factory.DaoFactory;

public class MasterDaoTest {

	@Test
	public void compoundKeyDao() throws Exception {
		CoCodeDao dao = DaoFactory.createCoCodeDao();
		// Cleanup comes first, so rows left by an earlier run that failed midway can't make the
		// inserts clash on keys.
		for (CoCode old : dao.findWhereTableNameEquals("dao_test")) {
			dao.delete(old.createPk());
		}
		CoCode dto = new CoCode();
		dto.setTableName("dao_test");
		dto.setColumnName("status");
		dto.setCode((short) 1);
		dto.setCodeName("ACTIVE");
		dao.insert(dto);
		// The same DTO is changed and inserted again. The second row differs only in code, which
		// is part of the key, so the two rows don't collide.
		dto.setCode((short) 2);
		dto.setCodeName("INACTIVE");
		dao.insert(dto);

		dto.setShortName("off");
		// The DTO now holds code 2, so this updates the INACTIVE row and sets its short name.
		dao.update(dto.createPk(), dto);
		assertEquals("off", dao.findByPrimaryKey("dao_test", "status", (short) 2).getShortName());
		assertEquals(2, dao.findWhereTableNameEquals("dao_test").size());
		// Dynamic where parameters bind in order: "dao_test" goes to table_name and 1 goes to
		// code.
		assertEquals("ACTIVE", dao.findByDynamicWhere("table_name = ? AND code = ?", "dao_test", 1).get(0).getCodeName());

		dao.delete(dto.createPk());
		assertNull(dao.findByPrimaryKey(dto.createPk()));
		assertEquals(1, dao.findWhereTableNameEquals("dao_test").size());
	}

	@Test
	public void foreignKeyDaoAndExampleFinder() throws Exception {
		DbsTopicDao topicDao = DaoFactory.createDbsTopicDao();
		DbsServerMemberTopicDao dao = DaoFactory.createDbsServerMemberTopicDao();
		for (DbsServerMemberTopic old : dao.findWhereMemberNoEquals(90001)) {
			dao.delete(old.createPk());
		}
		// The topic row is created only when missing, because the link's topic_no refers to it and
		// this test never deletes it.
		if (topicDao.findByPrimaryKey(90001) == null) {
			DbsTopic topic = new DbsTopic();
			topic.setTopicNo(90001);
			topic.setTopicName("dao|test");
			topicDao.insert(topic);
		}
		DbsServerMemberTopic dto = new DbsServerMemberTopic();
		dto.setServerMemberTopicNo(90001);
		dto.setMemberNo(90001);
		dto.setTopicNo(90001);
		dao.insert(dto);
		assertEquals(1, dao.findByDbsTopic(90001).size());

		// The column is written as SQL NULL instead of the 90001 still held in the DTO, which
		// isTopicNoNull and the IS NULL query confirm.
		dto.setTopicNoNull(true);
		dao.update(dto.createPk(), dto);
		assertTrue(dao.findByPrimaryKey(90001).isTopicNoNull());
		assertEquals(1, dao.findByDynamicWhere("member_no = ? AND topic_no IS NULL", 90001).size());
		dao.delete(dto.createPk());
		assertEquals(0, dao.findWhereMemberNoEquals(90001).size());

		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Standard output is swapped for a buffer so the example's printed rows can be searched.
		// The finally block restores it even when the example throws.
		System.setOut(new PrintStream(captured));
		try {
			DbsTopicDaoExample.findAll();
		} finally {
			System.setOut(out);
		}
		assertTrue(captured.toString(), captured.toString().contains("dao|test"));
	}
}
