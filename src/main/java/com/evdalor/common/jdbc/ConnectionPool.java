package com.evdalor.common.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Exports an API for connection pool objects.
 */
public interface ConnectionPool {

	/**
	 * Borrow a Connection from the pool. If neccessary a new connection will
	 * be opened and added to the pool.
	 *
	 * @exception SQLException if a SQL exception occurs
	 */
	public Connection borrowConnection()
		throws SQLException;

	/**
	 * Every overload ends in borrowConnection(String, boolean); the ones without ignoreMax pass
	 * false, and the one with ignoreMax hands it to the object pool's borrow.
	 */
	public Connection borrowConnection(boolean ignoreMax)
		throws SQLException;

	/**
	 * A non-null dbName is selected with a "use" statement, and the connection stays on that
	 * database after it is returned.
	 */
	public Connection borrowConnection(String dbName)
			throws SQLException;

	public Connection borrowConnection(String dbName, boolean ignoreMax)
		throws SQLException;

	/**
	 * Return a Connection back to the pool. If the connection has not been
	 * returned to the pool then it will not be available for reuse.
	 *
	 * @param conn the connection to release
	 */
	public void returnConnection(Connection conn);

	/**
	 * Inform the pool that this is a bad connection. The connection is
	 * closed and removed from the pool.
	 *
	 * @param conn the connection to discard
	 */
	public void badConnection(Connection conn);

	/** Close all Connections and destroy this pool. */
	public void close();

	/** Write pool details (including contents) to the DEBUG log. */
	public void dumpState();
}
