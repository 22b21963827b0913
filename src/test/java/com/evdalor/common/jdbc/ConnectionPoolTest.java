/*
 * Exercises the JDBC connection pool against a live database. A pool capped at two connections is
 * drawn on until a further borrow times out. Connections are then returned, reused, marked bad and
 * given up on a failed database switch, with the active and idle counts checked after each step. A
 * second test has two IDGenerator instances on one pool draw keys for the same table, showing they
 * never hand out the same key and that reset restarts the numbering.
 */
package com.evdalor.common.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

public class ConnectionPoolTest {

	@Test
	public void borrowReturnBadConnectionAndExhaustion() throws Exception {
		// The cap of two and the short max wait set in TestDatabase.pool make the third borrow
		// below fail quickly instead of blocking.
		ConnectionPoolImpl pool = TestDatabase.pool(2);
		try {
			Connection a = pool.borrowConnection("master");
			assertTrue(a instanceof ConnectionWrapper);
			// SELECT DATABASE() reports the schema the connection now uses, which proves
			// borrowConnection(name) switched it.
			ResultSet rs = a.createStatement().executeQuery("SELECT DATABASE()");
			rs.next();
			assertEquals("master", rs.getString(1));
			Connection b = pool.borrowConnection();
			assertEquals(2, pool.getNumActive());

			try {
				pool.borrowConnection();
				fail("the pool holds two connections at most");
			} catch (SQLException e) {
				assertTrue(e.getMessage().contains("Timed out"));
			}

			pool.returnConnection(a);
			assertEquals(1, pool.getNumIdle());
			// A returned connection sits idle and is handed out again as the very same wrapper
			// object.
			assertSame(a, pool.borrowConnection());
			// badConnection closes the wrapper and drops it from the active count: two active
			// minus a leaves one.
			pool.badConnection(a);
			assertTrue(a.isClosed());
			assertEquals(1, pool.getNumActive());
			pool.returnConnection(b);

			// switching to a database that does not exist fails and gives the connection up
			try {
				pool.borrowConnection("no_such_database");
				fail("expected the database switch to fail");
			} catch (SQLException e) {
				// b was already returned, so zero active means the connection taken for the failed
				// switch is not left counted.
				assertEquals(0, pool.getNumActive());
			}
		} finally {
			pool.close();
		}
	}

	@Test
	public void idGeneratorsShareTheTable() throws Exception {
		ConnectionPoolImpl pool = TestDatabase.pool(4);
		try {
			IDGenerator first = new IDGenerator(pool, Connection.TRANSACTION_REPEATABLE_READ);
			IDGenerator second = new IDGenerator(pool, Connection.TRANSACTION_REPEATABLE_READ);
			first.reset("id_test");
			assertEquals(1, first.getNextKey("id_test"));
			assertEquals(2, first.getNextKey("id_test"));
			// The second generator starts past the block the first one reserved, while the first
			// carries on at 3 from its own block.
			assertEquals(1001, second.getNextKey("id_test"));
			assertEquals(3, first.getNextKey("id_test"));

			// a reset starts the table again, and drops the block the generator holds
			first.reset("id_test");
			assertEquals(1, first.getNextKey("id_test"));
		} finally {
			pool.close();
		}
	}
}
