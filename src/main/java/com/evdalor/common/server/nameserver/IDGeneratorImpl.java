/*
 * Hands out increasing long IDs per key, keeping one row per key in a database table named at
 * construction. A call reserves a block of batchSize IDs by locking the key's row, reading
 * nextvalue and moving it past the block, and then serves later calls from memory until the block
 * runs out. A key with no row starts at 1, and reset deletes the row and drops the cached block.
 * Both public methods are synchronized over the shared map, and each runs in its own transaction;
 * setDataSource must be called before either.
 */
package com.evdalor.common.server.nameserver;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.firestorm.runtime.util.IDGenerator;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class IDGeneratorImpl implements IDGenerator {
    private static final Logger logger = LoggerFactory.getLogger(IDGeneratorImpl.class);

	private DataSource dataSource;
	
	/**
	 * Cached block per key, held in a plain HashMap that only the synchronized public methods
	 * touch.
	 */
	protected final Map<String,TableIdState> map = new HashMap<String,TableIdState>();

	/**
	 * Number of IDs reserved per round trip to the table; with 1, every call goes to the table.
	 */
	protected int batchSize = 100;

	/**
	 * Stays null until setDataSource runs.
	 */
	private SimpleJdbcTemplate jdbcTemplate = null;
	
	/**
	 * Name of the table holding one row per key, spliced into each SQL statement; the tableName
	 * parameters of the methods are row keys, not this table.
	 */
	private String tableName;

	public IDGeneratorImpl(String tableName) throws SQLException {
		this.tableName = tableName;
	}
	
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
		this.jdbcTemplate = new SimpleJdbcTemplate(dataSource);
	}

	public int getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	
	/**
	 * When called through a Spring proxy, this runs in a transaction of its own, so the
	 * reservation commits apart from the caller's work and rolls back on SQLException.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = {SQLException.class} )
	public synchronized long getNextId(String tableName) throws SQLException {
		long t1 = System.currentTimeMillis();
		TableIdState state = map.get(tableName);
		// The cached block is used while the last returned value is below its end; the end value
		// itself is still handed out, because value is incremented before it is returned.
		if (state != null && state.value < state.maxReserved) {
			state.value++;
		} else {
			// a new state, kept only once its range is reserved in the table
			state = new TableIdState();
			try {
				// FOR UPDATE locks the key's row until the transaction ends, so callers sharing
				// the table wait instead of reading the same nextvalue.
				state.value = jdbcTemplate.queryForLong("SELECT nextvalue FROM " + this.tableName + " WHERE tablename = ? FOR UPDATE", tableName );
				// Example: with batchSize 100 and nextvalue 501, this call returns 501,
				// maxReserved becomes 600, the row is set to 601, and the next 99 calls return 502
				// to 600 without touching the table.
				state.maxReserved = state.value + batchSize - 1;
				// The guard nextvalue <= value makes the update miss if the row moved after the
				// read; any count other than one raises IllegalStateException, which the Throwable
				// catch turns into SQLException.
				if (1 != jdbcTemplate.update("UPDATE " + this.tableName + " SET nextvalue = ? WHERE tablename = ? AND nextvalue <= ?",  new Object[] {state.maxReserved + 1, tableName, state.value} )) {
					throw new IllegalStateException("Failed to reserve ids for table " + tableName);
				}
			} catch (EmptyResultDataAccessException erdae) {
				// With no row for the key, the sequence starts at 1 and a row holding the next
				// unreserved value is inserted; with batchSize 100 that value is 101.
				state.value = 1;
				state.maxReserved = state.value + batchSize - 1;
				jdbcTemplate.update("INSERT INTO " + this.tableName + " (tablename,nextvalue) VALUES (?,?)", new Object[] {tableName, state.maxReserved+1} );
			} catch (Throwable th) {
				throw new SQLException("Failed to get next auto increment value for table " + tableName, th);
			}
			// This line is reached only when no exception escaped, so after a failed reservation
			// the old, exhausted block stays in the map and the next call goes to the table again.
			map.put(tableName, state);
		}
		long t2 = System.currentTimeMillis();
		long time = t2-t1;
		if ( time > 10 ) {
			// this delta should almost always be less than 10ms
			// if its not, it could indicate a contention problem with the oid table 
			// in the db or the JDBC connection pool
			logger.warn("IDGen took " + time + "ms");
		}
		return state.value;
	}

	/**
	 * value is the last ID returned; maxReserved is the last ID of the reserved block, inclusive.
	 */
	class TableIdState {
		public long value;
		public long maxReserved;
	}

	@Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = {SQLException.class} )
	public synchronized void reset(String autoIncrementTable) throws SQLException {
		logger.info("Resetting auto increment value for " + autoIncrementTable);
		try {
			// With the row gone, the next getNextId for this key takes the missing-row path and
			// starts again at 1.
			jdbcTemplate.update("DELETE FROM " + this.tableName + " WHERE tablename = ?", autoIncrementTable);
			// forget the cached range, so its ids are not handed out again
			map.remove(autoIncrementTable);
		} catch (Throwable th) {
			throw new SQLException("Failed to reset auto increment value for table " + autoIncrementTable, th);
		}
	}

}
