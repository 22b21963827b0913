/*
 * Fetches member-topic link rows through a DAO obtained from DaoFactory and prints each as one
 * comma-separated line. Every static finder requests a DAO, calls the DAO method of matching name
 * with its argument, and sends each returned DTO to display. Two finders take a member number and
 * two take a topic number, but each calls a different DAO method. No state is shared between
 * calls, and exceptions from the factory or DAO pass up to the caller.
 */
package com.evdalor.common.master.example;

import com.evdalor.common.master.dao.DbsServerMemberTopicDao;
import com.evdalor.common.master.dto.DbsServerMemberTopic;
import com.evdalor.common.master.factory.DaoFactory;

import java.util.List;

/** This class demonstrates the use of the DAO classes.
 */
public class DbsServerMemberTopicDaoExample {

    public static void main( String [] args ) throws Exception {
        // place setup code here
    }
	
	// ----------------------------------
	// DbsServerMemberTopicDao.findAll() example
	// ----------------------------------
	
	public static void findAll() throws Exception {
		// The factory is called afresh on each finder call, and this class keeps no DAO between
		// calls.
		DbsServerMemberTopicDao dao = DaoFactory.createDbsServerMemberTopicDao();
		List<DbsServerMemberTopic> _result = dao.findAll();
        // Each row prints in list order, and an empty list prints nothing.
        for ( DbsServerMemberTopic dto : _result ) {
            // display
            display(dto);
        }
	}

	// ----------------------------------
	// DbsServerMemberTopicDao.findByDbsServerMember(int memberNo) example
	// ----------------------------------
	
	public static void findByDbsServerMember(int memberNo) throws Exception {
		DbsServerMemberTopicDao dao = DaoFactory.createDbsServerMemberTopicDao();
		// This takes the same kind of argument as findWhereMemberNoEquals below, but calls the
		// DAO's findByDbsServerMember instead.
		List<DbsServerMemberTopic> _result = dao.findByDbsServerMember(memberNo);
        for ( DbsServerMemberTopic dto : _result ) {
            // display
            display(dto);
        }
	}

	// ----------------------------------
	// DbsServerMemberTopicDao.findByDbsTopic(int topicNo) example
	// ----------------------------------
	
	public static void findByDbsTopic(int topicNo) throws Exception {
		DbsServerMemberTopicDao dao = DaoFactory.createDbsServerMemberTopicDao();
		// This takes the same kind of argument as findWhereTopicNoEquals, but routes it to the
		// DAO's findByDbsTopic.
		List<DbsServerMemberTopic> _result = dao.findByDbsTopic(topicNo);
        for ( DbsServerMemberTopic dto : _result ) {
            // display
            display(dto);
        }
	}

	// ----------------------------------
	// DbsServerMemberTopicDao.findWhereServerMemberTopicNoEquals(int serverMemberTopicNo) example
	// ----------------------------------
	
	public static void findWhereServerMemberTopicNoEquals(int serverMemberTopicNo) throws Exception {
		DbsServerMemberTopicDao dao = DaoFactory.createDbsServerMemberTopicDao();
		List<DbsServerMemberTopic> _result = dao.findWhereServerMemberTopicNoEquals(serverMemberTopicNo);
        for ( DbsServerMemberTopic dto : _result ) {
            // display
            display(dto);
        }
	}

	// ----------------------------------
	// DbsServerMemberTopicDao.findWhereTopicNoEquals(int topicNo) example
	// ----------------------------------
	
	public static void findWhereTopicNoEquals(int topicNo) throws Exception {
		DbsServerMemberTopicDao dao = DaoFactory.createDbsServerMemberTopicDao();
		List<DbsServerMemberTopic> _result = dao.findWhereTopicNoEquals(topicNo);
        for ( DbsServerMemberTopic dto : _result ) {
            // display
            display(dto);
        }
	}

	// ----------------------------------
	// DbsServerMemberTopicDao.findWhereMemberNoEquals(int memberNo) example
	// ----------------------------------
	
	public static void findWhereMemberNoEquals(int memberNo) throws Exception {
		DbsServerMemberTopicDao dao = DaoFactory.createDbsServerMemberTopicDao();
		List<DbsServerMemberTopic> _result = dao.findWhereMemberNoEquals(memberNo);
        for ( DbsServerMemberTopic dto : _result ) {
            // display
            display(dto);
        }
	}

	/**
	 * Prints serverMemberTopicNo, topicNo and memberNo in that order. For example, values 5, 2 and
	 * 7 print as "5, 2, 7", with no separator after the last.
	 */
	public static void display(DbsServerMemberTopic dto) {
		StringBuffer buf = new StringBuffer();

		// serverMemberTopicNo
		buf.append(  dto.getServerMemberTopicNo() );
		buf.append(", ");

		// topicNo
		buf.append(  dto.getTopicNo() );
		buf.append(", ");

		// memberNo
		buf.append(  dto.getMemberNo() );
		
		System.out.println(buf.toString());
	}

}
