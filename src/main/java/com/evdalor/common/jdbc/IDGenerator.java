package com.evdalor.common.jdbc;

import com.evdalor.common.instrumentation.Instrumentor;
import com.evdalor.common.instrumentation.Timer;
import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.util.Sleep;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Gets integer id's from a database table.
 *
 */
public class IDGenerator implements KeyGenerator {

	private final static Logger logger = LoggerFactory.getLogger(IDGenerator.class);

	private final static Instrumentor instr = Instrumentor.getInstrumentor(IDGenerator.class);
	private final static Timer timer = instr.getTimer("getNextKey");

	/**
	 * Marks a batch fetch that is in flight. It is compared by identity and its values are never
	 * handed out.
	 */
	private final TableIdState PLACEHOLDER = new TableIdState(0);
	protected ConnectionPool connPool;
	protected int isolationLevel = Connection.TRANSACTION_REPEATABLE_READ;
	protected String autoIncrementTable = "dbs_auto_increment";
	/**
	 * Lower bound for setBatchSize; setBatchSize(10) gives 1000.
	 */
	protected int batchSizeMin = 1000;
	protected int batchSize = batchSizeMin;
	protected boolean enableFetchAhead;
	/**
	 * map is guarded by its own monitor, and each TableIdState by its own.
	 */
	protected Map<String, TableIdState> map = new HashMap<>();
	/**
	 * One worker thread, so async fetches for all tables run one after another.
	 */
	protected Executor exec = Executors.newSingleThreadExecutor();

	/**
	 * Use the given ConnectionPool and transaction isolation level.
	 */
	public IDGenerator(ConnectionPool connPool, int isolationLevel) {
		this.connPool = connPool;
		this.isolationLevel = isolationLevel;
	}

	/**
	 * When true ID batches are pre-fetched and queued as an instance is used.
	 */
	public void setEnableFetchAhead(boolean enableFetchAhead) {
	    this.enableFetchAhead = enableFetchAhead;
    }

	/**
	 * Specify the name of the table which holds our autoincrement id's.
	 */
	public void setAutoIncrementTable(String autoIncrementTable) {
		this.autoIncrementTable = autoIncrementTable;
	}

	/**
	 * Set the number of integer values in each batch read from the database.
	 *
	 * @param batchSize values below the minimum batch size are raised to it.
	 */
	public void setBatchSize(int batchSize) {
		this.batchSize = (batchSize < batchSizeMin ? batchSizeMin : batchSize);
	}

	/**
	 * Get the name of the table that is being used to hold current values.
	 */
	public String getAutoIncrementTable() {
		return autoIncrementTable;
	}

	/**
	 * Get the size of the block of integers read each time from the database.
	 */
	public int getBatchSize() {
		return batchSize;
	}

	/**
	 * Get the next value for the specified object.
	 *
	 * @param tableName	the name of the entity
	 * @return the next value
	 */
	public long getNextKey(String tableName) throws Exception {
		if (logger.isTraceEnabled()) logger.trace("getNextKey(" + tableName + ")");

		long startTime = timer.start();
		try {
			TableIdState state;
			// A new state starts with value 0 and maxReserved -1, so the first call for a table
			// always takes the batch-switch path.
			synchronized(map) {
				state = map.get(tableName);
				if (state == null) {
					state = new TableIdState(batchSize);
					map.put(tableName, state);

					if (enableFetchAhead) {
						requestNextBatchAsync(tableName, state);
					}
				}
			}

			synchronized(state) {

				// If fetch ahead is enabled wait for current or pending new batch to be available
				if (enableFetchAhead) {
					// Waits while the current batch is used up and no fetched batch is ready.
					// maxReserved -1 means no batch yet, so the warning is skipped on that first
					// expected wait.
					while (state.maxReserved < state.value
							&& (state.nextBatch == null || state.nextBatch == PLACEHOLDER)) {

						// Wait for a value. There is a possibility that
						// the asynch call to fetch the next batch could fail. We
						// handle this by waking after a short timeout period. Also
						// there might be multiple concurrent threads using the same
						// IdState object and we have effectively lost the notify signal.

						if (state.maxReserved > -1)
							logger.warn("Thread is waiting for auto increment ID for table "
									+ tableName + ". Consider increasing batch size (currently "
									+ batchSize + ")");

						state.wait(1000);
					}
				}

				// check no more values have been given out
				if (state.value <= state.maxReserved) {
					long ret = state.value++;
					if (logger.isTraceEnabled()) logger.trace("got ID from cache [1] - " + ret);
					return ret;
				}

				// get batch if not yet done
				if (!enableFetchAhead) {
					// Fetched while holding the state lock, so other callers for this table block
					// until the database round trip finishes.
					state.nextBatch = fetchNextBatchFromDatabase(tableName);
				}

				// use the next block of id's (that have already been read)
				state.value = state.nextBatch.value;
				state.maxReserved = state.nextBatch.maxReserved;
				state.nextBatch = null;

				// tickle thread to get the next batch
				if (enableFetchAhead) {
					// Queues the following batch right away, so one batch is normally held in
					// reserve.
					requestNextBatchAsync(tableName, state);
				}

				long ret = state.value++;
				if (logger.isTraceEnabled()) logger.trace("got ID from cache [2] - " + ret);
				return ret;
			}
		} finally {
			timer.finish(startTime);
		}
	}

	// asynch fetch next batch for this table
	private void requestNextBatchAsync(final String tableName, final TableIdState state) {
		// Set before queueing so that waiters stay in the loop until the real batch replaces it.
		state.nextBatch = PLACEHOLDER;

		if (logger.isTraceEnabled()) logger.trace("Queueing request to get next batch for " + tableName);
		exec.execute(new Runnable() {
			public void run() {
				try {
					TableIdState nextBatch = fetchNextBatchFromDatabase(tableName);
					synchronized(state) {
						if (logger.isTraceEnabled()) logger.trace("New batch has been placed on state object");
						state.nextBatch = nextBatch;
						state.notifyAll();
					}
				} catch (SQLException e) {
					logger.error("Failed to get next batch", e);
				}
			}
		});
	}

	// get the next batch from the database, retrying until it succeeds
	private TableIdState fetchNextBatchFromDatabase(String tableName)
		throws SQLException {

		// Retries once a second until it succeeds, so callers and the executor thread block for as
		// long as the database keeps failing.
		while(true) {
			try {
				return _fetchNextBatchFromDatabase(tableName);

			} catch (Throwable th) {
				logger.error("Failed to fetch next batch", th);
			}
			Sleep.ms(1000);
		}
	}

	// get a new id from the database
	private TableIdState _fetchNextBatchFromDatabase(String tableName)
		throws SQLException {

		final boolean TRACE = logger.isTraceEnabled();
		if (TRACE) logger.trace("fetchNextBatchFromDatabase(" + tableName + ")",
			new RuntimeException("Stack Trace"));

		TableIdState tempState = new TableIdState(batchSize);
		Connection conn = null;
		try {
			conn = connPool.borrowConnection(true);
			// The rollback ends any open transaction, so the isolation change and the SELECT start
			// fresh.
			conn.setAutoCommit(false);
			conn.rollback();
			conn.setTransactionIsolation(isolationLevel);

			// FOR UPDATE holds the row lock until commit, so generators in other processes take
			// turns on the same table row.
			PreparedStatement stmt = conn.prepareStatement("SELECT nextvalue FROM "
					+ autoIncrementTable + " WHERE tablename = ? FOR UPDATE");
			stmt.setString(1, tableName);
			ResultSet rs = stmt.executeQuery();

			// a row already tracks this table
			if (rs.next()) {

				// get id to return
				tempState.value = rs.getLong(1);

				// reserve a block of ids
				tempState.maxReserved = tempState.value + batchSize - 1;
				rs.close();
				stmt.close();

				// increase the reserved values for future use
				if (TRACE) logger.trace("fetchNextBatchFromDatabase(" + tableName + ") read " + tempState.value);
				String sql = "UPDATE " + autoIncrementTable + " SET nextvalue = ?"
					+ " WHERE tablename = ? AND nextvalue <= ?";
				stmt = conn.prepareStatement(sql);
				stmt.setLong(1, tempState.maxReserved + 1);
				stmt.setString(2, tableName);
				stmt.setLong(3, tempState.value); // for integrity only
				if (TRACE) logger.trace("fetchNextBatchFromDatabase(" + tableName
						+ ") updating to " + (tempState.maxReserved + 1));

				// ensure update was successful
				if (1 != stmt.executeUpdate()) {
					throw new IllegalStateException("SQL failed to update a row: " + sql);
				}
				stmt.close();


			// if no id's exist - fake first batch of id's as 1 => batchSize
			} else {
				rs.close();
				stmt.close();

				// A table with no row gets ids 1 to batchSize, and its row is created with
				// batchSize + 1.
				tempState.value = 1;
				tempState.maxReserved = tempState.value + batchSize - 1;

				// insert a row to track this table
				String sql = "INSERT INTO " + autoIncrementTable + " (tablename,nextvalue) VALUES (?,?)";
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, tableName);
				stmt.setLong(2, tempState.maxReserved + 1);
				if (TRACE) logger.trace("fetchNextBatchFromDatabase(" + tableName
						+ ") inserting " + (tempState.maxReserved + 1));

				// ensure one row was inserted
				if (1 != stmt.executeUpdate()) {
					throw new IllegalStateException("SQL failed to insert a row: " + sql);
				}
				stmt.close();
			}

			// The reservation is committed before any id from it is handed out.
			conn.commit();

		} catch (SQLException sqle) {
			logger.error("Failed to get next batch of IDs", sqle);
			throw sqle;

		} catch (Throwable th) {
			logger.error("Failed to get next batch of IDs", th);
			throw new SQLException("Failed to get next batch of IDs", th);

		} finally {
			// always return connection to our pool
			if (conn != null) {
				// If commit was not reached, returnConnection rolls back because autocommit is
				// off.
				connPool.returnConnection(conn);
			}
		}

		// returned the id limits
		if (TRACE) logger.trace("fetchNextBatchFromDatabase(" + tableName + ") returning " + tempState);
		return tempState;
	}

	/**
	 * Remove the auto increment row for a table from the database.
	 *
	 */
	public synchronized void reset(String tableName) throws SQLException {

		logger.info("Resetting auto increment value for " + tableName);

		Connection conn = connPool.borrowConnection();
		try {
			PreparedStatement stmt = conn.prepareStatement("DELETE FROM " + autoIncrementTable
				+ " WHERE tablename = ?");

			stmt.setString(1, tableName);
			stmt.executeUpdate();
			stmt.close();

			conn.commit();
		} finally {
			connPool.returnConnection(conn);
		}

		// forget the cached block, so its ids are not handed out again
		synchronized(map) {
			map.remove(tableName);
		}
	}

	/**
	 * value is the next id to hand out and maxReserved the last id of the batch, inclusive; value
	 * > maxReserved means the batch is used up. nextBatch is null, PLACEHOLDER, or a fetched
	 * batch.
	 */
	class TableIdState {
		public long value = 0;
		public long maxReserved = -1;
		public int batchSize;
		public TableIdState nextBatch;

		TableIdState(int batchSize) {
			this.batchSize 	= batchSize;
		}

		@Override
		public String toString() {
			return "value=" + value + "; maxReserved=" + maxReserved;
		}
	}
}
