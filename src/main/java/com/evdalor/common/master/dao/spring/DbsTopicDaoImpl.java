package com.evdalor.common.master.dao.spring;

import com.evdalor.common.master.dao.DbsTopicDao;
import com.evdalor.common.master.dto.DbsTopic;
import com.evdalor.common.master.dto.DbsTopicPk;
import com.evdalor.common.master.exceptions.DbsTopicDaoException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

public class DbsTopicDaoImpl extends AbstractDAO implements ParameterizedRowMapper<DbsTopic>, DbsTopicDao
{
	/** The simple jdbc template. */
	protected SimpleJdbcTemplate jdbcTemplate;

	/** The data source backing the jdbc template. */
	protected DataSource dataSource;

	/**
	 * 	Set the data source for this DAO.
	 */
	public void setDataSource(DataSource ds)
	{
		this.dataSource = ds;
		// Must be called before any other method, since every query goes through jdbcTemplate.
		this.jdbcTemplate = new SimpleJdbcTemplate(ds);
	}


	/**
	 * 	Inserts a new row in the DBS_TOPIC table.
	 */
	@Transactional
	public DbsTopicPk insert(DbsTopic dto)
	{
		
		// topic_no is supplied by the DTO and not generated, so the key returned below is exactly
		// the bound value.
		jdbcTemplate.update( new StringBuffer("INSERT INTO ").append( getTableName() ).append( " ( " )
			.append( "topic_no").append( ", topic_name" ).append( " )" )
			.append( " VALUES ( ?, ? )" )
			.toString()
			,new Object[] {  Integer.valueOf(dto.getTopicNo()), dto.getTopicName()}
		);
		
		
		return dto.createPk();
	}

	/** 
	 * 	Updates a single row in the DBS_TOPIC table.
	 */
	@Transactional
	public void update(DbsTopicPk pk, DbsTopic dto) throws DbsTopicDaoException
	{
		
		// topic_no is rewritten from the DTO while the row is found by pk, so this can renumber a
		// topic. No match is silently ignored.
		jdbcTemplate.update(
			"UPDATE " + getTableName() + " SET topic_no = ?, topic_name = ? WHERE topic_no = ?" 
			,new Object[] {  Integer.valueOf(dto.getTopicNo()), dto.getTopicName(), Integer.valueOf(pk.getTopicNo()) }
		);
		
	}

	/** 
	 * 	Deletes a single row in the DBS_TOPIC table.
	 */
	@Transactional
	public void delete(DbsTopicPk pk) throws DbsTopicDaoException
	{
	
		jdbcTemplate.update( "DELETE FROM " + getTableName() + " WHERE topic_no = ?", new Object[] { Integer.valueOf(pk.getTopicNo()) } );
		
	}

	/** 
	 * 	Maps a ResultSet to a DTO.
	 */
	public DbsTopic mapRow(ResultSet rs, int row) throws SQLException
	{
		DbsTopic dto = new DbsTopic();
	
		// Columns are read by position, so every SELECT that uses this mapper must list topic_no,
		// topic_name in that order.
		dto.setTopicNo( rs.getInt( 1 ) );
		
		// getString returns null for SQL NULL, so unlike the int columns elsewhere, topic_name
		// needs no null flag.
		dto.setTopicName( rs.getString( 2 ) );
		
		return dto;
	}

	/** 
	 * 	Returns the name of the table this DAO works on.
	 */
	public String getTableName()
	{
		return "dbs_topic";
	}

	/** 
	 * 	Returns the row from the dbs_topic table that matches the criteria 'TOPIC_NO = :topicNo', or null if there is none.
	 */
	@Transactional
	public DbsTopic findByPrimaryKey(int topicNo) throws DbsTopicDaoException
	{
		try {
			List<DbsTopic> list = jdbcTemplate.query(
				"SELECT topic_no, topic_name FROM " + getTableName() + " WHERE topic_no = ?", this, new Object[] { Integer.valueOf(topicNo) } );
		
			// Returns null when no row matches. Failures are wrapped in DbsTopicDaoException.
			return list.size() == 0 ? null : list.get(0);
		}
		catch (Exception e) {
			throw new DbsTopicDaoException( "Query failed", e );
		}
		
	}

	/** 
	 * 	Returns all rows from the dbs_topic table.
	 */
	@Transactional
	public List<DbsTopic> findAll() throws DbsTopicDaoException
	{
		try {
			return jdbcTemplate.query("SELECT topic_no, topic_name FROM " + getTableName() + " ORDER BY topic_no", this);
		}
		catch (Exception e) {
			throw new DbsTopicDaoException("Query failed", e);
		}
		
	}

	/** 
	 * 	Returns all rows from the DBS_TOPIC table that match the criteria 'TOPIC_NO = :topicNo'.
	 */
	@Transactional
	public List<DbsTopic> findWhereTopicNoEquals(int topicNo) throws DbsTopicDaoException
	{
		try {
			return jdbcTemplate.query( "SELECT topic_no, topic_name FROM " + getTableName() + " WHERE topic_no = ? ORDER BY topic_no", this, new Object[] { Integer.valueOf(topicNo) } );
		}
		catch (Exception e) {
			throw new DbsTopicDaoException( "Query failed", e );
		}
		
	}

	/** 
	 * 	Returns all rows from the DBS_TOPIC table that match the criteria 'TOPIC_NAME = :topicName'.
	 */
	@Transactional
	public List<DbsTopic> findWhereTopicNameEquals(String topicName) throws DbsTopicDaoException
	{
		try {
			// Under SQL comparison rules a null topicName matches no row, since topic_name = NULL
			// is never true.
			return jdbcTemplate.query( "SELECT topic_no, topic_name FROM " + getTableName() + " WHERE topic_name = ? ORDER BY topic_name", this, new Object[] { topicName } );
		}
		catch (Exception e) {
			throw new DbsTopicDaoException( "Query failed", e );
		}
		
	}

	/** 
	 * 	Returns all rows that match the specified arbitrary SQL statement
	 */
	@Transactional
	public List<DbsTopic> findByDynamicSelect(String select, Object... sqlParams) throws DbsTopicDaoException
	{
		try {
			return jdbcTemplate.query(select, this, sqlParams);
		}
		catch (Exception e) {
			throw new DbsTopicDaoException( "Query failed", e );
		}
		
	}

	/** 
	 * 	Returns all rows from the DBS_TOPIC table that match the specified arbitrary WHERE clause
	 */
	@Transactional
	public List<DbsTopic> findByDynamicWhere(String whereClause, Object... sqlParams) throws DbsTopicDaoException
	{
		try {
			// whereClause is appended after WHERE, so it must not repeat that keyword. Its
			// placeholders bind to sqlParams in order.
			return jdbcTemplate.query( "SELECT topic_no, topic_name FROM " + getTableName() + " WHERE " + whereClause, this, sqlParams);
		}
		catch (Exception e) {
			throw new DbsTopicDaoException( "Query failed", e );
		}
		
	}

	
	/** 
	 * 	Returns the row from the dbs_topic table that matches the specified primary-key value.
	 */
	public DbsTopic findByPrimaryKey(DbsTopicPk pk) throws DbsTopicDaoException
	{
		// A null pk throws before the wrapped call, so that exception is not a
		// DbsTopicDaoException.
		return findByPrimaryKey(pk.getTopicNo());
	}


}
