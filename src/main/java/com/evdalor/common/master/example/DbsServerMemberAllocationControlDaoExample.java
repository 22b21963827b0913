/*
 * Reads allocation-control rows through the DAO that DaoFactory supplies and prints each one to
 * standard output. Each static finder asks the factory for a DAO, passes its argument to the DAO
 * method of the same name, and hands every returned DTO to display, which writes one
 * comma-separated line per row. The finders share no state, so they can be called in any order.
 * Any exception from the factory or the DAO propagates to the caller through the throws Exception
 * clause.
 */
package com.evdalor.common.master.example;

import com.evdalor.common.master.dao.DbsServerMemberAllocationControlDao;
import com.evdalor.common.master.dto.DbsServerMemberAllocationControl;
import com.evdalor.common.master.factory.DaoFactory;

import java.util.List;

/** This class demonstrates the use of the DAO classes.
 */
public class DbsServerMemberAllocationControlDaoExample {

    public static void main( String [] args ) throws Exception {
        // place setup code here
    }
	
	// ----------------------------------
	// DbsServerMemberAllocationControlDao.findAll() example
	// ----------------------------------
	
	public static void findAll() throws Exception {
		// A DAO is requested on every call, and this class keeps no DAO between finder
		// invocations.
		DbsServerMemberAllocationControlDao dao = DaoFactory.createDbsServerMemberAllocationControlDao();
		List<DbsServerMemberAllocationControl> _result = dao.findAll();
        // Rows are printed in the order the DAO returns them. An empty list prints nothing.
        for ( DbsServerMemberAllocationControl dto : _result ) {
            // display
            display(dto);
        }
	}

	// ----------------------------------
	// DbsServerMemberAllocationControlDao.findWhereAllocationControlNoEquals(int allocationControlNo) example
	// ----------------------------------
	
	public static void findWhereAllocationControlNoEquals(int allocationControlNo) throws Exception {
		DbsServerMemberAllocationControlDao dao = DaoFactory.createDbsServerMemberAllocationControlDao();
		// The argument is passed through unchanged, and this method adds no checks of its own.
		List<DbsServerMemberAllocationControl> _result = dao.findWhereAllocationControlNoEquals(allocationControlNo);
        for ( DbsServerMemberAllocationControl dto : _result ) {
            // display
            display(dto);
        }
	}

	// ----------------------------------
	// DbsServerMemberAllocationControlDao.findWhereTypeCodeEquals(short typeCode) example
	// ----------------------------------
	
	public static void findWhereTypeCodeEquals(short typeCode) throws Exception {
		// The parameter is a short, so a caller passing an int literal or variable must cast it,
		// because Java does not narrow int to short implicitly.
		DbsServerMemberAllocationControlDao dao = DaoFactory.createDbsServerMemberAllocationControlDao();
		List<DbsServerMemberAllocationControl> _result = dao.findWhereTypeCodeEquals(typeCode);
        for ( DbsServerMemberAllocationControl dto : _result ) {
            // display
            display(dto);
        }
	}

	// ----------------------------------
	// DbsServerMemberAllocationControlDao.findWhereLastMemberNoEquals(int lastMemberNo) example
	// ----------------------------------
	
	public static void findWhereLastMemberNoEquals(int lastMemberNo) throws Exception {
		DbsServerMemberAllocationControlDao dao = DaoFactory.createDbsServerMemberAllocationControlDao();
		List<DbsServerMemberAllocationControl> _result = dao.findWhereLastMemberNoEquals(lastMemberNo);
        for ( DbsServerMemberAllocationControl dto : _result ) {
            // display
            display(dto);
        }
	}

	// ----------------------------------
	// DbsServerMemberAllocationControlDao.findWhereLastAllocationTimestampEquals(long lastAllocationTimestamp) example
	// ----------------------------------
	
	public static void findWhereLastAllocationTimestampEquals(long lastAllocationTimestamp) throws Exception {
		// An int argument widens to long automatically, so only the DAO's handling of the value
		// matters here.
		DbsServerMemberAllocationControlDao dao = DaoFactory.createDbsServerMemberAllocationControlDao();
		List<DbsServerMemberAllocationControl> _result = dao.findWhereLastAllocationTimestampEquals(lastAllocationTimestamp);
        for ( DbsServerMemberAllocationControl dto : _result ) {
            // display
            display(dto);
        }
	}

	/**
	 * Builds one line from the four fields in a fixed order, separated by a comma and a space. For
	 * example, allocationControlNo 3, typeCode 1, lastMemberNo 42 and lastAllocationTimestamp 500
	 * print as "3, 1, 42, 500".
	 */
	public static void display(DbsServerMemberAllocationControl dto) {
		StringBuffer buf = new StringBuffer();

		// allocationControlNo
		buf.append(  dto.getAllocationControlNo() );
		buf.append(", ");

		// typeCode
		buf.append(  dto.getTypeCode() );
		buf.append(", ");

		// lastMemberNo
		buf.append(  dto.getLastMemberNo() );
		buf.append(", ");

		// lastAllocationTimestamp
		buf.append(  dto.getLastAllocationTimestamp() );
		
		// No separator follows the last field, so each line ends with the timestamp value rather
		// than a trailing comma.
		System.out.println(buf.toString());
	}

}
