/*
 * Reads and writes rows of the dbs_config_element table through Spring's SimpleJdbcTemplate,
 * turning each row into a DbsConfigElement. setDataSource must run before any other method,
 * because it builds the template that every statement uses. Every SELECT lists the same six
 * columns in the same order, and the class passes itself as the row mapper so that mapRow can read
 * them by position. The nullable integer columns element_type_no and config_no travel through null
 * flags on the DTO: writes send SQL NULL when a flag is set, and mapRow sets the flag when the
 * column held NULL. Finder methods wrap any exception in DbsConfigElementDaoException, while
 * insert, update and delete let failures propagate.
 */
package com.evdalor.common.master.dao.spring;

import com.evdalor.common.master.dao.DbsConfigElementDao;
import com.evdalor.common.master.dto.DbsConfigElement;
import com.evdalor.common.master.dto.DbsConfigElementPk;
import com.evdalor.common.master.exceptions.DbsConfigElementDaoException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class provides an implementation of the DbsConfigElementDao
 * for Spring JDBC.
 */
public class DbsConfigElementDaoImpl extends AbstractDAO implements ParameterizedRowMapper<DbsConfigElement>,DbsConfigElementDao
{	
	
	//this is the SimpleJdbcTemplate
	protected SimpleJdbcTemplate jdbcTemplate;
	
	//this is the DataSource which is used by Spring to obtain connections
	protected DataSource dataSource;
	
	/**
	 * Creates a new instance of DbsConfigElementDaoImpl.
	 */
	public DbsConfigElementDaoImpl() {	
	}
	
	/**
	 * Sets the DataSource and creates the SimpleJdbcTemplate from it.
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
		// The template is created only here, so until this setter runs jdbcTemplate is null:
		// finders then fail with a wrapped NullPointerException, and writes throw it unwrapped.
		jdbcTemplate = new SimpleJdbcTemplate(dataSource);
	}
	
	/** 
	 * Inserts a new record into the table.
	 */
	@Transactional
	public DbsConfigElementPk insert(DbsConfigElement dto)
	{	
		// build the SQL which will be executed
		StringBuilder sql = new StringBuilder();
		// The column order here must match the order of the arguments passed to update below; the
		// two nullable integers are sent as null when their flags are set and boxed otherwise.
		sql.append("INSERT INTO " + getTableName() + " ( ")
			.append("element_no").append( ", " )
			.append("parent_element_no").append( ", " )
			.append("element_type_no").append( ", " )
			.append("element_name").append( ", " )
			.append("element_content").append( ", " )
			.append("config_no" )
			.append(" ) VALUES ( ?, ?, ?, ?, ?, ? )");

		// execute the INSERT
		jdbcTemplate.update( sql.toString(),			 
			dto.getElementNo(), dto.getParentElementNo(), (dto.isElementTypeNoNull ( ) ? null : Integer.valueOf(dto.getElementTypeNo())), dto.getElementName(), dto.getElementContent(), (dto.isConfigNoNull ( ) ? null : Integer.valueOf(dto.getConfigNo()))		 );
		 
		// element_no is supplied by the caller rather than generated, so the key is built from the
		// DTO's own values and not read back from the database.
		return dto.createPk();
	}
	
	/**
	 * Updates an existing record in the table
	 */
	@Transactional
	public void update(DbsConfigElementPk pk, DbsConfigElement dto) throws DbsConfigElementDaoException
	{
		// build the SQL which will be executed
		StringBuilder sql = new StringBuilder();
		// element_no is also in the SET list, so an update can rekey a row: with pk 5 and a DTO
		// whose elementNo is 7, row 5 becomes row 7.
		sql.append("UPDATE " + getTableName() + " SET ")
			.append("element_no = ?, ")
			.append("parent_element_no = ?, ")
			.append("element_type_no = ?, ")
			.append("element_name = ?, ")
			.append("element_content = ?, ")
			.append("config_no = ?" )
			.append(" WHERE element_no = ?");
		
		// execute the UPDATE
		jdbcTemplate.update( sql.toString(), dto.getElementNo(), dto.getParentElementNo(), (dto.isElementTypeNoNull ( ) ? null : Integer.valueOf(dto.getElementTypeNo())), dto.getElementName(), dto.getElementContent(), (dto.isConfigNoNull ( ) ? null : Integer.valueOf(dto.getConfigNo())), pk.getElementNo() );
	}
	
	/**
	 * The affected-row count is ignored, so deleting a key with no matching row completes without
	 * error.
	 */
	@Transactional
	public void delete(DbsConfigElementPk pk) throws DbsConfigElementDaoException
	{
		// execute the DELETE statement
		jdbcTemplate.update( "DELETE FROM " + getTableName() + " WHERE element_no = ?"  , pk.getElementNo());
	}

	/** 
	 * @see org.springframework.jdbc.core.simple.ParameterizedRowMapper#mapRow(java.sql.ResultSet, int)
	 */
	public DbsConfigElement mapRow(ResultSet rs, int row) throws SQLException
	{
		DbsConfigElement dto = new DbsConfigElement();
		// Positions 1 to 6 follow the column order of every SELECT in this class, and
		// findByDynamicSelect callers must keep that order.
		dto.setElementNo(rs.getInt(1));
		dto.setParentElementNo(rs.getInt(2));
		dto.setElementTypeNo(rs.getInt(3));
		// wasNull reports on the most recently read column, so it must come straight after
		// getInt(3); getInt returns 0 for NULL, and only the flag separates NULL from a stored 0.
		if (rs.wasNull()) {
			dto.setElementTypeNoNull(true);
		}
		
		dto.setElementName(rs.getString(4));
		dto.setElementContent(rs.getString(5));
		// Same pattern as element_type_no: the flag records NULL because the int value alone would
		// read as 0.
		dto.setConfigNo(rs.getInt(6));
		if (rs.wasNull()) {
			dto.setConfigNoNull(true);
		}
		
		return dto;
	}
	
	/**
	 * Every statement in this class concatenates this name into its SQL.
	 */
	public String getTableName()
	{
		return "dbs_config_element";
	}
	
	/** 
	 * 
	 * @param elementNo
	 * @return the matching DbsConfigElement, or null if none exists
	 * @throws DbsConfigElementDaoException
	 */
	@Transactional
	public DbsConfigElement findByPrimaryKey(int elementNo ) throws DbsConfigElementDaoException
	{
		try {
			// this is passed as the row mapper, so each returned row goes through mapRow.
			List<DbsConfigElement> list = jdbcTemplate.query("SELECT element_no, parent_element_no, element_type_no, element_name, element_content, config_no FROM " + getTableName() + " WHERE element_no = ?", this, elementNo);

			// An empty result returns null rather than throwing; if more than one row matched,
			// only the first is returned.
			return list.size()==0 ? null : list.get(0);
		} catch (Exception e) {
			// Any failure, including a null template, is rethrown with the cause attached.
			throw new DbsConfigElementDaoException("Query failed", e);
		}
	}
	
	/** 
	 * 
	 * @return list of DbsConfigElement
	 * @throws DbsConfigElementDaoException
	 */
	@Transactional
	public List<DbsConfigElement> findAll() throws DbsConfigElementDaoException
	{
		try {
			// Rows come back in ascending element_no order.
			return jdbcTemplate.query("SELECT element_no, parent_element_no, element_type_no, element_name, element_content, config_no FROM " + getTableName() + " ORDER BY element_no", this);
		} catch (Exception e) {
			throw new DbsConfigElementDaoException("Query failed", e);
		}
	}
	
	@Transactional
	public List<DbsConfigElement> findByDbsConfig(int configNo) throws DbsConfigElementDaoException
	{
		try {
			// Filters like findWhereConfigNoEquals but without ORDER BY, so row order is left to
			// the database.
			return jdbcTemplate.query("SELECT element_no, parent_element_no, element_type_no, element_name, element_content, config_no FROM " + getTableName() + " WHERE config_no = ?", this, configNo);
		} catch (Exception e) {
			throw new DbsConfigElementDaoException("Query failed", e);
		}
	}
	
	@Transactional
	public List<DbsConfigElement> findByDbsConfigElement(int parentElementNo) throws DbsConfigElementDaoException
	{
		try {
			// Same filter as findWhereParentElementNoEquals, without ORDER BY.
			return jdbcTemplate.query("SELECT element_no, parent_element_no, element_type_no, element_name, element_content, config_no FROM " + getTableName() + " WHERE parent_element_no = ?", this, parentElementNo);
		} catch (Exception e) {
			throw new DbsConfigElementDaoException("Query failed", e);
		}
	}
	
	@Transactional
	public List<DbsConfigElement> findByDbsConfigElementType(int elementTypeNo) throws DbsConfigElementDaoException
	{
		try {
			// Same filter as findWhereElementTypeNoEquals, without ORDER BY.
			return jdbcTemplate.query("SELECT element_no, parent_element_no, element_type_no, element_name, element_content, config_no FROM " + getTableName() + " WHERE element_type_no = ?", this, elementTypeNo);
		} catch (Exception e) {
			throw new DbsConfigElementDaoException("Query failed", e);
		}
	}
	
	/** 
	 * 
	 * @return list of DbsConfigElement
	 * @throws DbsConfigElementDaoException
	 */
	@Transactional
	public List<DbsConfigElement> findWhereElementNoEquals(int elementNo) throws DbsConfigElementDaoException
	{
		try {
			// Unlike findByPrimaryKey, this returns a list, which is empty rather than null when
			// nothing matches.
			return jdbcTemplate.query("SELECT element_no, parent_element_no, element_type_no, element_name, element_content, config_no FROM " + getTableName() + " WHERE element_no = ? ORDER BY element_no", this, elementNo);
		} catch (Exception e) {
			throw new DbsConfigElementDaoException("Query failed", e);
		}
	}
	
	/** 
	 * 
	 * @return list of DbsConfigElement
	 * @throws DbsConfigElementDaoException
	 */
	@Transactional
	public List<DbsConfigElement> findWhereParentElementNoEquals(int parentElementNo) throws DbsConfigElementDaoException
	{
		try {
			// Every returned row shares the same parent_element_no, so this ORDER BY does not fix
			// the order within the result.
			return jdbcTemplate.query("SELECT element_no, parent_element_no, element_type_no, element_name, element_content, config_no FROM " + getTableName() + " WHERE parent_element_no = ? ORDER BY parent_element_no", this, parentElementNo);
		} catch (Exception e) {
			throw new DbsConfigElementDaoException("Query failed", e);
		}
	}
	
	/** 
	 * 
	 * @return list of DbsConfigElement
	 * @throws DbsConfigElementDaoException
	 */
	@Transactional
	public List<DbsConfigElement> findWhereElementTypeNoEquals(int elementTypeNo) throws DbsConfigElementDaoException
	{
		try {
			// As with the other findWhere methods, sorting on the filtered column leaves row order
			// among equal values open.
			return jdbcTemplate.query("SELECT element_no, parent_element_no, element_type_no, element_name, element_content, config_no FROM " + getTableName() + " WHERE element_type_no = ? ORDER BY element_type_no", this, elementTypeNo);
		} catch (Exception e) {
			throw new DbsConfigElementDaoException("Query failed", e);
		}
	}
	
	/** 
	 * 
	 * @return list of DbsConfigElement
	 * @throws DbsConfigElementDaoException
	 */
	@Transactional
	public List<DbsConfigElement> findWhereElementNameEquals(String elementName) throws DbsConfigElementDaoException
	{
		try {
			// A null elementName matches no rows, since an SQL comparison with NULL is never true.
			return jdbcTemplate.query("SELECT element_no, parent_element_no, element_type_no, element_name, element_content, config_no FROM " + getTableName() + " WHERE element_name = ? ORDER BY element_name", this, elementName);
		} catch (Exception e) {
			throw new DbsConfigElementDaoException("Query failed", e);
		}
	}
	
	/** 
	 * 
	 * @return list of DbsConfigElement
	 * @throws DbsConfigElementDaoException
	 */
	@Transactional
	public List<DbsConfigElement> findWhereElementContentEquals(String elementContent) throws DbsConfigElementDaoException
	{
		try {
			// Null input gives an empty list here as well, for the same reason.
			return jdbcTemplate.query("SELECT element_no, parent_element_no, element_type_no, element_name, element_content, config_no FROM " + getTableName() + " WHERE element_content = ? ORDER BY element_content", this, elementContent);
		} catch (Exception e) {
			throw new DbsConfigElementDaoException("Query failed", e);
		}
	}
	
	/** 
	 * 
	 * @return list of DbsConfigElement
	 * @throws DbsConfigElementDaoException
	 */
	@Transactional
	public List<DbsConfigElement> findWhereConfigNoEquals(int configNo) throws DbsConfigElementDaoException
	{
		try {
			// Uses the same filter as findByDbsConfig, but with an ORDER BY clause.
			return jdbcTemplate.query("SELECT element_no, parent_element_no, element_type_no, element_name, element_content, config_no FROM " + getTableName() + " WHERE config_no = ? ORDER BY config_no", this, configNo);
		} catch (Exception e) {
			throw new DbsConfigElementDaoException("Query failed", e);
		}
	}
	
	/** 
	 * Method 'findByDynamicSelect'
	 * 
	 * @param select The SQL select statement to execute.
	 * @return list of DbsConfigElement
	 */
	@Transactional
	public List<DbsConfigElement> findByDynamicSelect(String select, Object... args) throws DbsConfigElementDaoException
	{
		try {
			// The statement must return the six columns in mapRow's positional order, and args are
			// bound to the ? markers from left to right.
			return jdbcTemplate.query(select, this, args);
		} catch (Exception e) {
			throw new DbsConfigElementDaoException("Query failed", e);			
		}		
		
	}
	
	/** 
	 * Method 'findByDynamicWhere'
	 * 
	 * @param whereClause The SQL where statement to execute.
	 * @return list of DbsConfigElement
	 */
	@Transactional
	public List<DbsConfigElement> findByDynamicWhere(String whereClause, Object... args) throws DbsConfigElementDaoException
	{
		try {
			// whereClause is appended after WHERE as written; for example, "config_no = ? AND
			// parent_element_no = ?" with args 3 and 5 selects the rows of config 3 under parent
			// 5.
			return jdbcTemplate.query("SELECT element_no, parent_element_no, element_type_no, element_name, element_content, config_no FROM " + getTableName() + " WHERE " + whereClause, this, args);
		} catch (Exception e) {
			throw new DbsConfigElementDaoException("Query failed", e);			
		}		
		
	}
	
	/**
	 * Finds a record by its primary key object.
	 */	
	public DbsConfigElement findByPrimaryKey(DbsConfigElementPk pk) throws com.evdalor.common.master.exceptions.DbsConfigElementDaoException {
		// Delegates to the int overload, so a missing row gives null here too.
		return findByPrimaryKey(pk.getElementNo());
	}
	    
}
