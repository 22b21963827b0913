/*
 * Queries topic rows through the DAO returned by DaoFactory and prints each to standard output.
 * Each finder gets a DAO, passes its argument to the same-named DAO method, and sends every
 * resulting DTO to display. No state is shared, and any exception propagates to the caller.
 */
package com.evdalor.common.master.example;

import com.evdalor.common.master.dao.DbsTopicDao;
import com.evdalor.common.master.dto.DbsTopic;
import com.evdalor.common.master.factory.DaoFactory;

import java.util.List;

/** This class demonstrates the use of the DAO classes.
 */
public class DbsTopicDaoExample {

    public static void main( String [] args ) throws Exception {
        // place setup code here
    }
	
	// ----------------------------------
	// DbsTopicDao.findAll() example
	// ----------------------------------
	
	public static void findAll() throws Exception {
		DbsTopicDao dao = DaoFactory.createDbsTopicDao();
		// Rows print in the order returned, and an empty list prints nothing.
		List<DbsTopic> _result = dao.findAll();
        for ( DbsTopic dto : _result ) {
            // display
            display(dto);
        }
	}

	// ----------------------------------
	// DbsTopicDao.findWhereTopicNoEquals(int topicNo) example
	// ----------------------------------
	
	public static void findWhereTopicNoEquals(int topicNo) throws Exception {
		DbsTopicDao dao = DaoFactory.createDbsTopicDao();
		List<DbsTopic> _result = dao.findWhereTopicNoEquals(topicNo);
        for ( DbsTopic dto : _result ) {
            // display
            display(dto);
        }
	}

	// ----------------------------------
	// DbsTopicDao.findWhereTopicNameEquals(String topicName) example
	// ----------------------------------
	
	public static void findWhereTopicNameEquals(String topicName) throws Exception {
		DbsTopicDao dao = DaoFactory.createDbsTopicDao();
		// topicName is passed through unchanged, so matching depends on the DAO.
		List<DbsTopic> _result = dao.findWhereTopicNameEquals(topicName);
        for ( DbsTopic dto : _result ) {
            // display
            display(dto);
        }
	}

	/**
	 * Writes topicNo then topicName on one line. For example, topic 4 named alpha prints as "4,
	 * alpha".
	 */
	public static void display(DbsTopic dto) {
		StringBuffer buf = new StringBuffer();

		// topicNo
		buf.append(  dto.getTopicNo() );
		buf.append(", ");

		// topicName
		buf.append(  dto.getTopicName() );
		
		System.out.println(buf.toString());
	}

}
