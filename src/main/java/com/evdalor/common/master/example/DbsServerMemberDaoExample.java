/*
 * Looks up server-member rows through the DAO that DaoFactory supplies and prints each match to
 * standard output. Each static finder gets a DAO from the factory, forwards its single argument to
 * the DAO method with the same name, and passes every DTO in the returned list to display. The
 * finders keep no fields and no shared state, so they are independent and may be called in any
 * order. display turns a row into one line of twelve values in a fixed column order, and any
 * exception from the factory or a DAO call reaches the caller unchanged.
 */
package com.evdalor.common.master.example;

import com.evdalor.common.master.dao.DbsServerMemberDao;
import com.evdalor.common.master.dto.DbsServerMember;
import com.evdalor.common.master.factory.DaoFactory;

import java.util.List;

/** This class demonstrates the use of the DAO classes.
 */
public class DbsServerMemberDaoExample {

    public static void main( String [] args ) throws Exception {
        // place setup code here
    }
	
	// ----------------------------------
	// DbsServerMemberDao.findAll() example
	// ----------------------------------
	
	public static void findAll() throws Exception {
		// A new factory request happens on each call, and no DAO reference is held by this class.
		DbsServerMemberDao dao = DaoFactory.createDbsServerMemberDao();
		List<DbsServerMember> _result = dao.findAll();
        // Output order follows the list order from the DAO, and an empty list produces no output
        // at all.
        for ( DbsServerMember dto : _result ) {
            // display
            display(dto);
        }
	}

	// ----------------------------------
	// DbsServerMemberDao.findWhereMemberNoEquals(int memberNo) example
	// ----------------------------------
	
	public static void findWhereMemberNoEquals(int memberNo) throws Exception {
		DbsServerMemberDao dao = DaoFactory.createDbsServerMemberDao();
		// The memberNo value is handed straight to the DAO without range or sign checks.
		List<DbsServerMember> _result = dao.findWhereMemberNoEquals(memberNo);
        for ( DbsServerMember dto : _result ) {
            // display
            display(dto);
        }
	}

	// ----------------------------------
	// DbsServerMemberDao.findWhereMemberIdEquals(String memberId) example
	// ----------------------------------
	
	public static void findWhereMemberIdEquals(String memberId) throws Exception {
		DbsServerMemberDao dao = DaoFactory.createDbsServerMemberDao();
		// The String is forwarded as given. Any trimming, case handling or null handling is left
		// to the DAO.
		List<DbsServerMember> _result = dao.findWhereMemberIdEquals(memberId);
        for ( DbsServerMember dto : _result ) {
            // display
            display(dto);
        }
	}

	// ----------------------------------
	// DbsServerMemberDao.findWhereMemberNameEquals(String memberName) example
	// ----------------------------------
	
	public static void findWhereMemberNameEquals(String memberName) throws Exception {
		DbsServerMemberDao dao = DaoFactory.createDbsServerMemberDao();
		List<DbsServerMember> _result = dao.findWhereMemberNameEquals(memberName);
        for ( DbsServerMember dto : _result ) {
            // display
            display(dto);
        }
	}

	// ----------------------------------
	// DbsServerMemberDao.findWhereTypeCodeEquals(short typeCode) example
	// ----------------------------------
	
	public static void findWhereTypeCodeEquals(short typeCode) throws Exception {
		DbsServerMemberDao dao = DaoFactory.createDbsServerMemberDao();
		// typeCode is declared short, so callers holding an int must cast it explicitly before
		// calling.
		List<DbsServerMember> _result = dao.findWhereTypeCodeEquals(typeCode);
        for ( DbsServerMember dto : _result ) {
            // display
            display(dto);
        }
	}

	// ----------------------------------
	// DbsServerMemberDao.findWhereIpAddressEquals(String ipAddress) example
	// ----------------------------------
	
	public static void findWhereIpAddressEquals(String ipAddress) throws Exception {
		DbsServerMemberDao dao = DaoFactory.createDbsServerMemberDao();
		// Like the other String finders, this passes the text through untouched, so a match
		// depends entirely on how the DAO compares it.
		List<DbsServerMember> _result = dao.findWhereIpAddressEquals(ipAddress);
        for ( DbsServerMember dto : _result ) {
            // display
            display(dto);
        }
	}

	// ----------------------------------
	// DbsServerMemberDao.findWherePublicIpAddressEquals(String publicIpAddress) example
	// ----------------------------------
	
	public static void findWherePublicIpAddressEquals(String publicIpAddress) throws Exception {
		DbsServerMemberDao dao = DaoFactory.createDbsServerMemberDao();
		List<DbsServerMember> _result = dao.findWherePublicIpAddressEquals(publicIpAddress);
        for ( DbsServerMember dto : _result ) {
            // display
            display(dto);
        }
	}

	// ----------------------------------
	// DbsServerMemberDao.findWherePortEquals(int port) example
	// ----------------------------------
	
	public static void findWherePortEquals(int port) throws Exception {
		DbsServerMemberDao dao = DaoFactory.createDbsServerMemberDao();
		// port and adminPort are separate finders, and each queries only its own field through its
		// own DAO method.
		List<DbsServerMember> _result = dao.findWherePortEquals(port);
        for ( DbsServerMember dto : _result ) {
            // display
            display(dto);
        }
	}

	// ----------------------------------
	// DbsServerMemberDao.findWhereAdminPortEquals(int adminPort) example
	// ----------------------------------
	
	public static void findWhereAdminPortEquals(int adminPort) throws Exception {
		DbsServerMemberDao dao = DaoFactory.createDbsServerMemberDao();
		List<DbsServerMember> _result = dao.findWhereAdminPortEquals(adminPort);
        for ( DbsServerMember dto : _result ) {
            // display
            display(dto);
        }
	}

	// ----------------------------------
	// DbsServerMemberDao.findWhereRoleEquals(String role) example
	// ----------------------------------
	
	public static void findWhereRoleEquals(String role) throws Exception {
		DbsServerMemberDao dao = DaoFactory.createDbsServerMemberDao();
		List<DbsServerMember> _result = dao.findWhereRoleEquals(role);
        for ( DbsServerMember dto : _result ) {
            // display
            display(dto);
        }
	}

	// ----------------------------------
	// DbsServerMemberDao.findWhereStatusCodeEquals(int statusCode) example
	// ----------------------------------
	
	public static void findWhereStatusCodeEquals(int statusCode) throws Exception {
		DbsServerMemberDao dao = DaoFactory.createDbsServerMemberDao();
		List<DbsServerMember> _result = dao.findWhereStatusCodeEquals(statusCode);
        for ( DbsServerMember dto : _result ) {
            // display
            display(dto);
        }
	}

	// ----------------------------------
	// DbsServerMemberDao.findWhereStartTimeEquals(long startTime) example
	// ----------------------------------
	
	public static void findWhereStartTimeEquals(long startTime) throws Exception {
		DbsServerMemberDao dao = DaoFactory.createDbsServerMemberDao();
		// startTime is a long, so an int argument widens without a cast.
		List<DbsServerMember> _result = dao.findWhereStartTimeEquals(startTime);
        for ( DbsServerMember dto : _result ) {
            // display
            display(dto);
        }
	}

	// ----------------------------------
	// DbsServerMemberDao.findWhereLastUpdateTimeEquals(long lastUpdateTime) example
	// ----------------------------------
	
	public static void findWhereLastUpdateTimeEquals(long lastUpdateTime) throws Exception {
		DbsServerMemberDao dao = DaoFactory.createDbsServerMemberDao();
		List<DbsServerMember> _result = dao.findWhereLastUpdateTimeEquals(lastUpdateTime);
        for ( DbsServerMember dto : _result ) {
            // display
            display(dto);
        }
	}

	/**
	 * Fields print in the same order as the finder methods are declared, from memberNo through
	 * lastUpdateTime, with eleven ", " separators between the twelve values. For example, a row
	 * with memberNo 7 and port 80 shows 7 as the first value and 80 as the seventh.
	 */
	public static void display(DbsServerMember dto) {
		StringBuffer buf = new StringBuffer();

		// memberNo
		buf.append(  dto.getMemberNo() );
		buf.append(", ");

		// memberId
		buf.append(  dto.getMemberId() );
		// If a getter returns a null reference, StringBuffer.append writes the text null, so the
		// line still keeps all twelve positions.
		buf.append(", ");

		// memberName
		buf.append(  dto.getMemberName() );
		buf.append(", ");

		// typeCode
		buf.append(  dto.getTypeCode() );
		buf.append(", ");

		// ipAddress
		buf.append(  dto.getIpAddress() );
		buf.append(", ");

		// publicIpAddress
		buf.append(  dto.getPublicIpAddress() );
		buf.append(", ");

		// port
		buf.append(  dto.getPort() );
		buf.append(", ");

		// adminPort
		buf.append(  dto.getAdminPort() );
		buf.append(", ");

		// role
		buf.append(  dto.getRole() );
		buf.append(", ");

		// statusCode
		buf.append(  dto.getStatusCode() );
		buf.append(", ");

		// startTime
		buf.append(  dto.getStartTime() );
		buf.append(", ");

		// lastUpdateTime
		buf.append(  dto.getLastUpdateTime() );
		
		// The last value has no separator after it, and the whole buffer is written as a single
		// println, so each row occupies exactly one output line.
		System.out.println(buf.toString());
	}

}
