/*
 * Adapts a generic object pool into a JDBC connection pool. The constructor builds an
 * ObjectLifecycle whose create, validate and destroy callbacks open connections through
 * DriverManager or a directly loaded Driver, test them with the configured validation SQL, and
 * close them; it then copies the sizing limits into an ObjectPoolConfig and asks ObjectPoolFactory
 * for the pool. Borrowing resets transaction state, autocommit and isolation before handing a
 * connection out, and returning rolls back open work first. A borrow or return that fails after a
 * connection is in hand closes it and asks the pool to remove it.
 */
package com.evdalor.common.jdbc;

import com.evdalor.common.instrumentation.Counter;
import com.evdalor.common.instrumentation.Instrumentor;
import com.evdalor.common.instrumentation.Timer;
import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.pool.ObjectLifecycle;
import com.evdalor.common.pool.ObjectPool;
import com.evdalor.common.pool.ObjectPoolConfig;
import com.evdalor.common.pool.ObjectPoolFactory;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;

/**
 * Implementation of a simple JDBC connection pool. Internally it uses a pool that
 * caches object.
 */
public class ConnectionPoolImpl implements ConnectionPool {
	private final static Logger logger = LoggerFactory.getLogger(ConnectionPoolImpl.class);
	/**
	 * Read once at class load, so turning on trace logging later does not enable the calls guarded
	 * by this flag.
	 */
	private final static boolean TRACE = logger.isTraceEnabled();

	// Create instrumentation objects
	private final static Instrumentor instr = Instrumentor.getInstrumentor(ConnectionPoolImpl.class);
	private final static Counter countCreate = instr.getCounter("createPool");
	private final static Counter countDestroy = instr.getCounter("destroyPool");
	private final static Counter countCreateConn = instr.getCounter("createConn");
	private final static Counter countDestroyConn = instr.getCounter("destroyConn");
	private final static Counter countBorrowConn = instr.getCounter("borrowConn");
	private final static Counter countReturnConn = instr.getCounter("returnConn");
	private final static Timer timerBorrowConn = instr.getTimer("borrowConn");
	private final static Timer timerReturnConn = instr.getTimer("returnConn");

	private ConnectionPoolConfig config;
	private ObjectPool pool;
	/**
	 * Volatile so a close done on one thread, including the finalizer thread, is seen by others.
	 */
	private volatile boolean closed;
	private String logPrefix;
	private boolean defaultAutoCommit = false;
	private int defaultTransactionIsolation = Connection.TRANSACTION_READ_COMMITTED;

	public ConnectionPoolImpl(ConnectionPoolConfig config, String name) {
		countCreate.increment();

		this.logPrefix = "[Pool '" + name + "'] ";

		this.config = config;

		ObjectLifecycle objectFactory = new ObjectLifecycle() {
		    // Connections created minus connections destroyed by this lifecycle, used only in
		    // trace messages; updates lock the lifecycle object, since `this` here is the
		    // anonymous class.
		    int count = 0;

			public Object create() throws Exception {
				if (TRACE) logger.trace(logPrefix + "Creating new connection");

				try {
					long t1 = System.currentTimeMillis();

					Properties prop = config.getProp();

					Connection conn = null;

					// use the DriverManager to create connections
					if (config.isUseDriverManager()) {

						if (logger.isDebugEnabled()) {
							if (prop == null) {
								logger.debug("Connecting to " + config.getUrl() + " with no properties");
							} else {
			                    logger.debug("Connecting to " + config.getUrl() + " with properties:");
			                    for (Iterator iterator = prop.entrySet().iterator(); iterator.hasNext();) {
			                        Map.Entry entry = (Map.Entry) iterator.next();
			                        // values may hold credentials, so only the keys are logged
			                        logger.debug(entry.getKey() + " = ****");
			                    }
							}
			            }

						// A null property set is replaced by an empty Properties rather than
						// passed to the driver as null.
						conn = DriverManager.getConnection(config.getUrl(),
								(prop == null ? new Properties() : prop));

					// load driver manually
					} else {
						if (logger.isDebugEnabled()) {
							logger.debug("Connecting to " + config.getUrl() + " directly (not using DriverManager)");
			            }

						// Instantiates the driver class by name with its no-argument constructor
						// and connects through it, bypassing DriverManager registration.
						Driver localDriver = (Driver) Class.forName(config.getDriverClass()).newInstance();
			            conn = localDriver.connect(config.getUrl(),
							(prop == null ? new Properties() : prop));
					}

					// Wrapping happens before autocommit is set, so the wrapper, not the driver's
					// connection, is what the pool stores and hands out.
					if (config.isWrapConnections()) {
						conn = new ConnectionWrapper(conn);
					}

					// If autocommit cannot be set the new connection is closed before the error
					// propagates, and neither the counter nor count is incremented.
					try {
						conn.setAutoCommit(defaultAutoCommit);
					} catch (SQLException e) {
						conn.close();
						throw e;
					}

					countCreateConn.increment();

					long t2 = System.currentTimeMillis();

					synchronized(this) {
					    count++;
					}

					if (TRACE) logger.trace(logPrefix + "Created a new connection in " + (t2 - t1)
							 + " ms. There are now " + count + " connections");
					return conn;

				} catch (SQLException e) {
					logger.error(logPrefix + "Failed to get connection to " + config.getUrl(), e);
					throw e;

				} catch (Throwable th) {
					// Non-SQL failures, such as a missing driver class, are wrapped so callers
					// only see SQLException.
					logger.error("Error creating connection", th);
					throw new SQLException("Failed to get connection", th);
				}

			}

			public boolean validate(Object o) throws Exception {
				if (TRACE) logger.trace(logPrefix + "Validating connection");

				String vsql = config.getValidationSQL();
				// With no validation SQL configured every connection passes without a database
				// round trip.
				if (vsql == null)
					return true;

				try {
					Connection conn = (Connection)o;
					Statement stmt = conn.createStatement();
					stmt.executeQuery(vsql);
					stmt.close();
					// returned connections are not allowed to be in a transaction
					if (!conn.getAutoCommit()) {
						conn.rollback();
					}

					return true;
				} catch (SQLException e) {
					// JDBC error - therefore connection is not okay
					if (logger.isDebugEnabled()) logger.debug("Failed to validate connection: " + e.getClass() + ": " + e.getMessage());
					// Failures return false instead of throwing, so the pool sees the connection
					// as invalid.
					return false;
				} catch (Throwable e) {
					logger.warn("Failed to validate connection due to non SQL error: "
								+ e.getClass() + ": " + e.getMessage(), e);
					return false;
				}
			}

			public void destroy(Object o) throws Exception {
				// Every error is logged and swallowed here, so destroy never throws to the pool.
				try {
					if (TRACE) logger.trace(logPrefix + "Destroying Connection");

					Connection conn = (Connection)o;

					// The tally drops before closing is attempted, so it falls even if close
					// fails.
					synchronized(this) {
					    count--;
					}

					if (TRACE) {
					    logger.trace(logPrefix + "Destroyed a connection. There are now " + count + " connections");
					}

					// check isClosed before rollback/close
					boolean isClosed = false;
					try {
						isClosed = conn.isClosed();
					} catch (SQLException e) {
						// When the closed state cannot be read the connection is treated as open
						// and closing is still attempted.
						isClosed = false;
					}

					if (!isClosed) {
						if (config.isRequireRollbackBeforeClose()) conn.rollback();
						conn.close();
					}

					countDestroyConn.increment();
				} catch (Throwable th) {
					logger.error(logPrefix + "Error closing connection", th);
				}
			}
		};

		ObjectPoolConfig opConf = new ObjectPoolConfig();
		opConf.setIntialSize(config.getIntialSize());
		opConf.setMinIdle(config.getMinIdle());
		opConf.setMaxIdle(config.getMaxIdle());
		// maxConn maps to the pool's maxActive and connExpireTimeout to its expire timeout; the
		// other limits pass through unchanged.
		opConf.setMaxActive(config.getMaxConn());
		opConf.setMaxWait(config.getMaxWait());
		opConf.setExpireTimeout(config.getConnExpireTimeout());

		// The underlying pool is named from both values, e.g. pool name "main" and URL U give
		// "main-U".
		pool = ObjectPoolFactory.create(name + "-" + config.getUrl(), objectFactory, opConf);
	}

	/**
	 * Also read by create, so it affects connections opened later as well as later borrows.
	 */
	public void setDefaultAutoCommit(boolean defaultAutoCommit) {
	    this.defaultAutoCommit = defaultAutoCommit;
    }

	public void setDefaultTransactionIsolation(int defaultTransactionIsolation) {
	    this.defaultTransactionIsolation = defaultTransactionIsolation;
    }

	public Connection borrowConnection() throws SQLException {
	    // Each overload funnels into the two-argument version, defaulting dbName to null and
	    // ignoreMax to false.
	    return borrowConnection(null, false);
    }

	public Connection borrowConnection(boolean ignoreMax) throws SQLException {
		return borrowConnection(null, ignoreMax);
	}

	public Connection borrowConnection(String dbName) throws SQLException {
	    return borrowConnection(dbName, false);
    }

	public Connection borrowConnection(String dbName, boolean ignoreMax) throws SQLException {
		if (TRACE) {
			logger.trace(logPrefix + "borrowConnection()");
		}
		long start = timerBorrowConn.start();

		Connection conn = null;
		try {
			// ignoreMax is passed straight through to the object pool.
			conn = (Connection)pool.borrowObject(ignoreMax);

			// borrowed/returned connections are not allowed to be in a transaction
			if (!conn.getAutoCommit()) {
				conn.rollback();
			}

			// set default autocommit
			conn.setAutoCommit(defaultAutoCommit);

			// ensure autocommit state worked
			if (!conn.getAutoCommit()) {
				conn.rollback();
			}

			// Isolation is reapplied on every borrow because a previous borrower may have changed
			// it.
			conn.setTransactionIsolation(defaultTransactionIsolation);

            // switch to the requested database
            if (dbName != null) {
                // The database name is concatenated into the statement text, so it must be a valid
                // identifier for the database's use command.
                Statement stmt = conn.createStatement();
                stmt.execute("use " + dbName);
                stmt.close();
            }
            countBorrowConn.increment();

			return conn;

		} catch (NoSuchElementException e) {
			// The pool signals a wait longer than maxWait with NoSuchElementException; with the
			// default config the message reads maxWait=10000.
			String errorMessage = logPrefix + "Timed out waiting for available connection "
					+ "(maxWait=" + config.getMaxWait() + "). "
					+ "Enable DEBUG logging to see pool contents when this happens";
			logger.warn(errorMessage);

			// dump pool stats
			if (logger.isDebugEnabled()) {
				dumpState();
			}

			// throw simpler exception
			throw new SQLException(errorMessage);

		} catch (Exception e) {
			// If borrowObject itself failed conn is still null and nothing is removed; otherwise
			// the half-prepared connection is discarded through badConnection.
			logger.error("borrowConnection() failed", e);
			// a connection that could not be prepared is not handed out; it leaves the pool
			if (conn != null) {
				badConnection(conn);
			}
			throw new SQLException(logPrefix + "borrowConnection() failed: " + e.getClass().getName() + ": " + e.getMessage(), e);
		} finally {
			// Runs on success and on both failure paths, so every borrow attempt is timed.
			timerBorrowConn.finish(start);
		}

	}

	public void returnConnection(Connection conn) {
		if (TRACE) {
			logger.debug(logPrefix + "returnConnection(" + conn + ")");
		}

		long start = timerReturnConn.start();
		try {
			// Any failure while rolling back or returning closes the connection and removes it
			// from the pool; the destroy counter is incremented before close is attempted.
			try {
				// returned connections are not allowed to be in a transaction
				if (!conn.getAutoCommit()) {
					conn.rollback();
				}

	            pool.returnObject(conn);
				countReturnConn.increment();

			} catch (Throwable e) {
				logger.error(logPrefix + "Failed to return connection " + conn + " to pool", e);

				// destroy bad connection
				try {
                    if (TRACE) logger.trace(logPrefix + "Destroying Connection");
					countDestroyConn.increment();

					conn.close();
					pool.removeObject(conn);

				} catch (SQLException e1) {
					logger.error(logPrefix + "Error", e1);
				}
			}

		} catch (Exception e) {
			// Catches exceptions raised inside the inner handler, so returnConnection does not
			// pass Exceptions to its caller.
			logger.error(logPrefix + "Failed to return connection " + conn + " to pool", e);

		} finally {
			timerReturnConn.finish(start);
		}
	}

	public void badConnection(Connection conn) {
		// bad connection - close it
		try {
			// Any exception from closing or removing is logged and not rethrown.
			conn.close();
			pool.removeObject(conn);
		} catch (Exception e) {
			logger.error("Could not close bad connection", e);
		}
	}

	public int getNumActive() {
		// Counts come from the object pool's statistics at the time of the call.
		return pool.getStats().getNumActive();
	}

	public int getNumIdle() {
		return pool.getStats().getNumIdle();
	}

	public void dumpState() {
		pool.dumpState();
	}

	public synchronized void close() {
		// Holding the lock with this flag makes repeated calls no-ops; the flag is set only after
		// pool.close succeeds, so a failed close is attempted again on the next call.
		if (closed)
			return;
		try {
			pool.close();

			countDestroy.increment();
			closed = true;
			pool = null;

			System.gc();
		} catch (Exception e) {
			logger.error(logPrefix + "Error closing connection pool", e);
		}
	}

    @Override
	protected void finalize() throws Throwable {
		try {
			this.close();
		} finally {
			super.finalize();
		}
	}
}
