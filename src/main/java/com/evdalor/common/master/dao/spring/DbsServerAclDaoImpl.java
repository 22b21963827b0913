package com.evdalor.common.master.dao.spring;

import com.evdalor.common.master.dao.DbsServerAclDao;
import com.evdalor.common.master.dto.DbsServerAcl;
import com.evdalor.common.master.dto.DbsServerAclPk;
import com.evdalor.common.master.exceptions.DbsServerAclDaoException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class provides an implementation of the DbsServerAclDao
 * for Spring JDBC.
 */
public class DbsServerAclDaoImpl extends AbstractDAO implements ParameterizedRowMapper<DbsServerAcl>,DbsServerAclDao
{	
	
	//this is the SimpleJdbcTemplate
	protected SimpleJdbcTemplate jdbcTemplate;
	
	//this is the DataSource which is used by Spring to obtain connections
	protected DataSource dataSource;
	
	/**
	 * Creates a new instance of DbsServerAclDaoImpl.
	 */
	public DbsServerAclDaoImpl() {	
	}
	
	/**
	 * Sets the DataSource and creates the SimpleJdbcTemplate from it.
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
		// Every query in this class goes through this template, so it stays null until this setter
		// runs.
		jdbcTemplate = new SimpleJdbcTemplate(dataSource);
	}
	
	/** 
	 * Inserts a new record into the table.
	 */
	@Transactional
	public DbsServerAclPk insert(DbsServerAcl dto)
	{	
		// build the SQL which will be executed
		StringBuilder sql = new StringBuilder();
		// acl_no is supplied by the caller, and the returned key is built from the DTO, not read
		// from the database.
		sql.append("INSERT INTO " + getTableName() + " ( ")
			.append("acl_no").append( ", " )
			.append("ip_mask" )
			.append(" ) VALUES ( ?, ? )");

		// execute the INSERT
		jdbcTemplate.update( sql.toString(),			 
			dto.getAclNo(), dto.getIpMask()		 );
		 
		return dto.createPk();
	}
	
	/**
	 * Updates an existing record in the table
	 */
	@Transactional
	public void update(DbsServerAclPk pk, DbsServerAcl dto) throws DbsServerAclDaoException
	{
		// build the SQL which will be executed
		StringBuilder sql = new StringBuilder();
		// The WHERE uses pk's acl_no and the SET uses dto's, so one call can renumber an entry.
		// Failures are Spring's unchecked exceptions, and a key with no row changes nothing
		// without error.
		sql.append("UPDATE " + getTableName() + " SET ")
			.append("acl_no = ?, ")
			.append("ip_mask = ?" )
			.append(" WHERE acl_no = ?");
		
		// execute the UPDATE
		jdbcTemplate.update( sql.toString(), dto.getAclNo(), dto.getIpMask(), pk.getAclNo() );
	}
	
	/**
	 * A missing row is not reported, and failures are not wrapped.
	 */
	@Transactional
	public void delete(DbsServerAclPk pk) throws DbsServerAclDaoException
	{
		// execute the DELETE statement
		jdbcTemplate.update( "DELETE FROM " + getTableName() + " WHERE acl_no = ?"  , pk.getAclNo());
	}

	/** 
	 * @see org.springframework.jdbc.core.simple.ParameterizedRowMapper#mapRow(java.sql.ResultSet, int)
	 */
	public DbsServerAcl mapRow(ResultSet rs, int row) throws SQLException
	{
		// Columns are read by position, so any SELECT given this mapper must return acl_no then
		// ip_mask. A NULL acl_no reads as 0.
		DbsServerAcl dto = new DbsServerAcl();
		dto.setAclNo(rs.getInt(1));
		dto.setIpMask(rs.getString(2));
		
		return dto;
	}
	
	public String getTableName()
	{
		return "dbs_server_acl";
	}
	
	/** 
	 * 
	 * @param aclNo
	 * @return the matching DbsServerAcl, or null if none exists
	 * @throws DbsServerAclDaoException
	 */
	@Transactional
	public DbsServerAcl findByPrimaryKey(int aclNo ) throws DbsServerAclDaoException
	{
		try {
			List<DbsServerAcl> list = jdbcTemplate.query("SELECT acl_no, ip_mask FROM " + getTableName() + " WHERE acl_no = ?", this, aclNo);

			// No match gives null. If several rows match, only the first is returned.
			return list.size()==0 ? null : list.get(0);
		} catch (Exception e) {
			// Any failure, runtime ones included, reaches the caller as DbsServerAclDaoException.
			throw new DbsServerAclDaoException("Query failed", e);
		}
	}
	
	/** 
	 * 
	 * @return list of DbsServerAcl
	 * @throws DbsServerAclDaoException
	 */
	@Transactional
	public List<DbsServerAcl> findAll() throws DbsServerAclDaoException
	{
		try {
			return jdbcTemplate.query("SELECT acl_no, ip_mask FROM " + getTableName() + " ORDER BY acl_no", this);
		} catch (Exception e) {
			throw new DbsServerAclDaoException("Query failed", e);
		}
	}
	
	/** 
	 * 
	 * @return list of DbsServerAcl
	 * @throws DbsServerAclDaoException
	 */
	@Transactional
	public List<DbsServerAcl> findWhereAclNoEquals(int aclNo) throws DbsServerAclDaoException
	{
		try {
			return jdbcTemplate.query("SELECT acl_no, ip_mask FROM " + getTableName() + " WHERE acl_no = ? ORDER BY acl_no", this, aclNo);
		} catch (Exception e) {
			throw new DbsServerAclDaoException("Query failed", e);
		}
	}
	
	/** 
	 * 
	 * @return list of DbsServerAcl
	 * @throws DbsServerAclDaoException
	 */
	@Transactional
	public List<DbsServerAcl> findWhereIpMaskEquals(String ipMask) throws DbsServerAclDaoException
	{
		try {
			// This is an exact string comparison, and a null ipMask matches no row.
			return jdbcTemplate.query("SELECT acl_no, ip_mask FROM " + getTableName() + " WHERE ip_mask = ? ORDER BY ip_mask", this, ipMask);
		} catch (Exception e) {
			throw new DbsServerAclDaoException("Query failed", e);
		}
	}
	
	/** 
	 * Method 'findByDynamicSelect'
	 * 
	 * @param select The SQL select statement to execute.
	 * @return list of DbsServerAcl
	 */
	@Transactional
	public List<DbsServerAcl> findByDynamicSelect(String select, Object... args) throws DbsServerAclDaoException
	{
		try {
			// The caller's SQL must return acl_no and ip_mask in that order.
			return jdbcTemplate.query(select, this, args);
		} catch (Exception e) {
			throw new DbsServerAclDaoException("Query failed", e);			
		}		
		
	}
	
	/** 
	 * Method 'findByDynamicWhere'
	 * 
	 * @param whereClause The SQL where statement to execute.
	 * @return list of DbsServerAcl
	 */
	@Transactional
	public List<DbsServerAcl> findByDynamicWhere(String whereClause, Object... args) throws DbsServerAclDaoException
	{
		try {
			// whereClause follows the WHERE keyword. args fill its placeholders in order.
			return jdbcTemplate.query("SELECT acl_no, ip_mask FROM " + getTableName() + " WHERE " + whereClause, this, args);
		} catch (Exception e) {
			throw new DbsServerAclDaoException("Query failed", e);			
		}		
		
	}
	
	/**
	 * Finds a record by its primary key object.
	 */	
	public DbsServerAcl findByPrimaryKey(DbsServerAclPk pk) throws com.evdalor.common.master.exceptions.DbsServerAclDaoException {
		// A null pk throws NullPointerException here, outside the wrapping done by the int
		// overload.
		return findByPrimaryKey(pk.getAclNo());
	}
	    
}
