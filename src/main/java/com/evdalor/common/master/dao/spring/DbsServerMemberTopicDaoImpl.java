package com.evdalor.common.master.dao.spring;

import com.evdalor.common.master.dao.DbsServerMemberTopicDao;
import com.evdalor.common.master.dto.DbsServerMemberTopic;
import com.evdalor.common.master.dto.DbsServerMemberTopicPk;
import com.evdalor.common.master.exceptions.DbsServerMemberTopicDaoException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

public class DbsServerMemberTopicDaoImpl extends AbstractDAO implements ParameterizedRowMapper<DbsServerMemberTopic>, DbsServerMemberTopicDao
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
		// Every method goes through jdbcTemplate, so this must run before any query or update.
		this.jdbcTemplate = new SimpleJdbcTemplate(ds);
	}


	/**
	 * 	Inserts a new row in the DBS_SERVER_MEMBER_TOPIC table.
	 */
	@Transactional
	public DbsServerMemberTopicPk insert(DbsServerMemberTopic dto)
	{
		
		// The key comes from the DTO and is not generated. A set null flag binds SQL NULL instead
		// of the int field, so an unset column is stored as NULL, not 0.
		jdbcTemplate.update( new StringBuffer("INSERT INTO ").append( getTableName() ).append( " ( " )
			.append( "server_member_topic_no").append( ", topic_no" ).append( ", member_no" ).append( " )" )
			.append( " VALUES ( ?, ?, ? )" )
			.toString()
			,new Object[] {  Integer.valueOf(dto.getServerMemberTopicNo()), dto.isTopicNoNull() ? null : dto.getTopicNo(), dto.isMemberNoNull() ? null : dto.getMemberNo()}
		);
		
		
		return dto.createPk();
	}

	/** 
	 * 	Updates a single row in the DBS_SERVER_MEMBER_TOPIC table.
	 */
	@Transactional
	public void update(DbsServerMemberTopicPk pk, DbsServerMemberTopic dto) throws DbsServerMemberTopicDaoException
	{
		
		// The key column is set from the DTO while the row is found by pk, so this can renumber a
		// row. The affected-row count is ignored, so no match changes nothing and raises no error.
		jdbcTemplate.update(
			"UPDATE " + getTableName() + " SET server_member_topic_no = ?, topic_no = ?, member_no = ? WHERE server_member_topic_no = ?" 
			,new Object[] {  Integer.valueOf(dto.getServerMemberTopicNo()), dto.isTopicNoNull() ? null : dto.getTopicNo(), dto.isMemberNoNull() ? null : dto.getMemberNo(), Integer.valueOf(pk.getServerMemberTopicNo()) }
		);
		
	}

	/** 
	 * 	Deletes a single row in the DBS_SERVER_MEMBER_TOPIC table.
	 */
	@Transactional
	public void delete(DbsServerMemberTopicPk pk) throws DbsServerMemberTopicDaoException
	{
	
		// A missing row is not an error. Data access failures here propagate as they are, not as
		// DbsServerMemberTopicDaoException.
		jdbcTemplate.update( "DELETE FROM " + getTableName() + " WHERE server_member_topic_no = ?", new Object[] { Integer.valueOf(pk.getServerMemberTopicNo()) } );
		
	}

	/** 
	 * 	Maps a ResultSet to a DTO.
	 */
	public DbsServerMemberTopic mapRow(ResultSet rs, int row) throws SQLException
	{
		DbsServerMemberTopic dto = new DbsServerMemberTopic();
	
		// Columns are read by position, so every SELECT that uses this mapper must list
		// server_member_topic_no, topic_no, member_no in that order.
		dto.setServerMemberTopicNo( rs.getInt( 1 ) );
		
		// getInt returns 0 for SQL NULL. wasNull must be checked right after this read, before the
		// next column, to tell a stored 0 from NULL.
		dto.setTopicNo( rs.getInt( 2 ) );
		if (rs.wasNull()) {
			dto.setTopicNoNull( true );
		}
		
		dto.setMemberNo( rs.getInt( 3 ) );
		if (rs.wasNull()) {
			dto.setMemberNoNull( true );
		}
		
		return dto;
	}

	/** 
	 * 	Returns the name of the table this DAO works on.
	 */
	public String getTableName()
	{
		return "dbs_server_member_topic";
	}

	/** 
	 * 	Returns the row from the dbs_server_member_topic table that matches the criteria 'SERVER_MEMBER_TOPIC_NO = :serverMemberTopicNo', or null if there is none.
	 */
	@Transactional
	public DbsServerMemberTopic findByPrimaryKey(int serverMemberTopicNo) throws DbsServerMemberTopicDaoException
	{
		// Any failure, checked or not, is wrapped in DbsServerMemberTopicDaoException.
		try {
			List<DbsServerMemberTopic> list = jdbcTemplate.query(
				"SELECT server_member_topic_no, topic_no, member_no FROM " + getTableName() + " WHERE server_member_topic_no = ?", this, new Object[] { Integer.valueOf(serverMemberTopicNo) } );
		
			// An empty result yields null, and otherwise the first row is returned.
			return list.size() == 0 ? null : list.get(0);
		}
		catch (Exception e) {
			throw new DbsServerMemberTopicDaoException( "Query failed", e );
		}
		
	}

	/** 
	 * 	Returns all rows from the dbs_server_member_topic table.
	 */
	@Transactional
	public List<DbsServerMemberTopic> findAll() throws DbsServerMemberTopicDaoException
	{
		try {
			return jdbcTemplate.query("SELECT server_member_topic_no, topic_no, member_no FROM " + getTableName() + " ORDER BY server_member_topic_no", this);
		}
		catch (Exception e) {
			throw new DbsServerMemberTopicDaoException("Query failed", e);
		}
		
	}

	/** 
	 * 	Returns all rows from the dbs_server_member_topic table that match the criteria 'MEMBER_NO = :dbsServerMemberMemberNo'.
	 */
	@Transactional
	public List<DbsServerMemberTopic> findByDbsServerMember(int memberNo) throws DbsServerMemberTopicDaoException
	{
		try {
			return jdbcTemplate.query("SELECT server_member_topic_no, topic_no, member_no FROM " + getTableName() + " WHERE member_no = ?", this, new Object[] { Integer.valueOf(memberNo) } );
		}
		catch (Exception e) {
			throw new DbsServerMemberTopicDaoException( "Query failed", e );
		}
		
	}

	/** 
	 * 	Returns all rows from the dbs_server_member_topic table that match the criteria 'TOPIC_NO = :dbsTopicTopicNo'.
	 */
	@Transactional
	public List<DbsServerMemberTopic> findByDbsTopic(int topicNo) throws DbsServerMemberTopicDaoException
	{
		try {
			return jdbcTemplate.query("SELECT server_member_topic_no, topic_no, member_no FROM " + getTableName() + " WHERE topic_no = ?", this, new Object[] { Integer.valueOf(topicNo) } );
		}
		catch (Exception e) {
			throw new DbsServerMemberTopicDaoException( "Query failed", e );
		}
		
	}

	/** 
	 * 	Returns all rows from the DBS_SERVER_MEMBER_TOPIC table that match the criteria 'SERVER_MEMBER_TOPIC_NO = :serverMemberTopicNo'.
	 */
	@Transactional
	public List<DbsServerMemberTopic> findWhereServerMemberTopicNoEquals(int serverMemberTopicNo) throws DbsServerMemberTopicDaoException
	{
		try {
			return jdbcTemplate.query( "SELECT server_member_topic_no, topic_no, member_no FROM " + getTableName() + " WHERE server_member_topic_no = ? ORDER BY server_member_topic_no", this, new Object[] { Integer.valueOf(serverMemberTopicNo) } );
		}
		catch (Exception e) {
			throw new DbsServerMemberTopicDaoException( "Query failed", e );
		}
		
	}

	/** 
	 * 	Returns all rows from the DBS_SERVER_MEMBER_TOPIC table that match the criteria 'TOPIC_NO = :topicNo'.
	 */
	@Transactional
	public List<DbsServerMemberTopic> findWhereTopicNoEquals(int topicNo) throws DbsServerMemberTopicDaoException
	{
		try {
			// All returned rows share the filtered value, so this ORDER BY does not fix their
			// relative order.
			return jdbcTemplate.query( "SELECT server_member_topic_no, topic_no, member_no FROM " + getTableName() + " WHERE topic_no = ? ORDER BY topic_no", this, new Object[] { Integer.valueOf(topicNo) } );
		}
		catch (Exception e) {
			throw new DbsServerMemberTopicDaoException( "Query failed", e );
		}
		
	}

	/** 
	 * 	Returns all rows from the DBS_SERVER_MEMBER_TOPIC table that match the criteria 'MEMBER_NO = :memberNo'.
	 */
	@Transactional
	public List<DbsServerMemberTopic> findWhereMemberNoEquals(int memberNo) throws DbsServerMemberTopicDaoException
	{
		try {
			return jdbcTemplate.query( "SELECT server_member_topic_no, topic_no, member_no FROM " + getTableName() + " WHERE member_no = ? ORDER BY member_no", this, new Object[] { Integer.valueOf(memberNo) } );
		}
		catch (Exception e) {
			throw new DbsServerMemberTopicDaoException( "Query failed", e );
		}
		
	}

	/** 
	 * 	Returns all rows that match the specified arbitrary SQL statement
	 */
	@Transactional
	public List<DbsServerMemberTopic> findByDynamicSelect(String select, Object... sqlParams) throws DbsServerMemberTopicDaoException
	{
		try {
			// The statement must return the three columns in the order mapRow reads them.
			return jdbcTemplate.query(select, this, sqlParams);
		}
		catch (Exception e) {
			throw new DbsServerMemberTopicDaoException( "Query failed", e );
		}
		
	}

	/** 
	 * 	Returns all rows from the DBS_SERVER_MEMBER_TOPIC table that match the specified arbitrary WHERE clause
	 */
	@Transactional
	public List<DbsServerMemberTopic> findByDynamicWhere(String whereClause, Object... sqlParams) throws DbsServerMemberTopicDaoException
	{
		try {
			// The clause follows the fixed WHERE keyword, so it must not start with WHERE. Its ?
			// placeholders bind to sqlParams in order.
			return jdbcTemplate.query( "SELECT server_member_topic_no, topic_no, member_no FROM " + getTableName() + " WHERE " + whereClause, this, sqlParams);
		}
		catch (Exception e) {
			throw new DbsServerMemberTopicDaoException( "Query failed", e );
		}
		
	}

	
	/** 
	 * 	Returns the row from the dbs_server_member_topic table that matches the specified primary-key value.
	 */
	public DbsServerMemberTopic findByPrimaryKey(DbsServerMemberTopicPk pk) throws DbsServerMemberTopicDaoException
	{
		// A null pk throws before the wrapped call, so that exception is not a
		// DbsServerMemberTopicDaoException.
		return findByPrimaryKey(pk.getServerMemberTopicNo());
	}


}
