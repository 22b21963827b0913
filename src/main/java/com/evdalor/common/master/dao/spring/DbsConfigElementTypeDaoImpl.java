package com.evdalor.common.master.dao.spring;

import com.evdalor.common.master.dao.DbsConfigElementTypeDao;
import com.evdalor.common.master.dto.DbsConfigElementType;
import com.evdalor.common.master.dto.DbsConfigElementTypePk;
import com.evdalor.common.master.exceptions.DbsConfigElementTypeDaoException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class provides an implementation of the DbsConfigElementTypeDao
 * for Spring JDBC.
 */
public class DbsConfigElementTypeDaoImpl extends AbstractDAO implements ParameterizedRowMapper<DbsConfigElementType>,DbsConfigElementTypeDao
{	
	
	//this is the SimpleJdbcTemplate
	protected SimpleJdbcTemplate jdbcTemplate;
	
	//this is the DataSource which is used by Spring to obtain connections
	protected DataSource dataSource;
	
	/**
	 * Creates a new instance of DbsConfigElementTypeDaoImpl.
	 */
	public DbsConfigElementTypeDaoImpl() {	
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
	public DbsConfigElementTypePk insert(DbsConfigElementType dto)
	{	
		// build the SQL which will be executed
		StringBuilder sql = new StringBuilder();
		// Columns and arguments pair by position. All four values go in as the DTO holds them,
		// element_type_no included, so the caller chooses the key.
		sql.append("INSERT INTO " + getTableName() + " ( ")
			.append("element_type_no").append( ", " )
			.append("element_type_name").append( ", " )
			.append("element_type_description").append( ", " )
			.append("element_type_template" )
			.append(" ) VALUES ( ?, ?, ?, ? )");

		// execute the INSERT
		jdbcTemplate.update( sql.toString(),			 
			dto.getElementTypeNo(), dto.getElementTypeName(), dto.getElementTypeDescription(), dto.getElementTypeTemplate()		 );
		 
		// The key is built from the DTO, not read back from the database.
		return dto.createPk();
	}
	
	/**
	 * Updates an existing record in the table
	 */
	@Transactional
	public void update(DbsConfigElementTypePk pk, DbsConfigElementType dto) throws DbsConfigElementTypeDaoException
	{
		// build the SQL which will be executed
		StringBuilder sql = new StringBuilder();
		// The WHERE takes the old key from pk and the SET takes dto's, so one call can renumber a
		// type. Failures surface as Spring's unchecked exceptions, not
		// DbsConfigElementTypeDaoException, and a key with no row changes nothing without error.
		sql.append("UPDATE " + getTableName() + " SET ")
			.append("element_type_no = ?, ")
			.append("element_type_name = ?, ")
			.append("element_type_description = ?, ")
			.append("element_type_template = ?" )
			.append(" WHERE element_type_no = ?");
		
		// execute the UPDATE
		jdbcTemplate.update( sql.toString(), dto.getElementTypeNo(), dto.getElementTypeName(), dto.getElementTypeDescription(), dto.getElementTypeTemplate(), pk.getElementTypeNo() );
	}
	
	/**
	 * A missing row is not reported, and failures are not wrapped.
	 */
	@Transactional
	public void delete(DbsConfigElementTypePk pk) throws DbsConfigElementTypeDaoException
	{
		// execute the DELETE statement
		jdbcTemplate.update( "DELETE FROM " + getTableName() + " WHERE element_type_no = ?"  , pk.getElementTypeNo());
	}

	/** 
	 * @see org.springframework.jdbc.core.simple.ParameterizedRowMapper#mapRow(java.sql.ResultSet, int)
	 */
	public DbsConfigElementType mapRow(ResultSet rs, int row) throws SQLException
	{
		// Columns are read by position, so any SELECT given this mapper must return
		// element_type_no, element_type_name, element_type_description, element_type_template in
		// that order.
		DbsConfigElementType dto = new DbsConfigElementType();
		// There is no null flag here, so a NULL element_type_no reads as 0, while the string
		// columns keep null.
		dto.setElementTypeNo(rs.getInt(1));
		dto.setElementTypeName(rs.getString(2));
		dto.setElementTypeDescription(rs.getString(3));
		dto.setElementTypeTemplate(rs.getString(4));
		
		return dto;
	}
	
	public String getTableName()
	{
		return "dbs_config_element_type";
	}
	
	/** 
	 * 
	 * @param elementTypeNo
	 * @return the matching DbsConfigElementType, or null if none exists
	 * @throws DbsConfigElementTypeDaoException
	 */
	@Transactional
	public DbsConfigElementType findByPrimaryKey(int elementTypeNo ) throws DbsConfigElementTypeDaoException
	{
		try {
			List<DbsConfigElementType> list = jdbcTemplate.query("SELECT element_type_no, element_type_name, element_type_description, element_type_template FROM " + getTableName() + " WHERE element_type_no = ?", this, elementTypeNo);

			// No match gives null. If several rows match, only the first is returned.
			return list.size()==0 ? null : list.get(0);
		} catch (Exception e) {
			// Any failure, runtime ones included, reaches the caller as
			// DbsConfigElementTypeDaoException.
			throw new DbsConfigElementTypeDaoException("Query failed", e);
		}
	}
	
	/** 
	 * 
	 * @return list of DbsConfigElementType
	 * @throws DbsConfigElementTypeDaoException
	 */
	@Transactional
	public List<DbsConfigElementType> findAll() throws DbsConfigElementTypeDaoException
	{
		try {
			return jdbcTemplate.query("SELECT element_type_no, element_type_name, element_type_description, element_type_template FROM " + getTableName() + " ORDER BY element_type_no", this);
		} catch (Exception e) {
			throw new DbsConfigElementTypeDaoException("Query failed", e);
		}
	}
	
	/** 
	 * 
	 * @return list of DbsConfigElementType
	 * @throws DbsConfigElementTypeDaoException
	 */
	@Transactional
	public List<DbsConfigElementType> findWhereElementTypeNoEquals(int elementTypeNo) throws DbsConfigElementTypeDaoException
	{
		try {
			// Every returned row shares the filtered value, so this ORDER BY does not fix their
			// order among each other.
			return jdbcTemplate.query("SELECT element_type_no, element_type_name, element_type_description, element_type_template FROM " + getTableName() + " WHERE element_type_no = ? ORDER BY element_type_no", this, elementTypeNo);
		} catch (Exception e) {
			throw new DbsConfigElementTypeDaoException("Query failed", e);
		}
	}
	
	/** 
	 * 
	 * @return list of DbsConfigElementType
	 * @throws DbsConfigElementTypeDaoException
	 */
	@Transactional
	public List<DbsConfigElementType> findWhereElementTypeNameEquals(String elementTypeName) throws DbsConfigElementTypeDaoException
	{
		try {
			// A null argument matches no row, since SQL treats NULL = NULL as unknown. The same
			// holds for the description and template finders.
			return jdbcTemplate.query("SELECT element_type_no, element_type_name, element_type_description, element_type_template FROM " + getTableName() + " WHERE element_type_name = ? ORDER BY element_type_name", this, elementTypeName);
		} catch (Exception e) {
			throw new DbsConfigElementTypeDaoException("Query failed", e);
		}
	}
	
	/** 
	 * 
	 * @return list of DbsConfigElementType
	 * @throws DbsConfigElementTypeDaoException
	 */
	@Transactional
	public List<DbsConfigElementType> findWhereElementTypeDescriptionEquals(String elementTypeDescription) throws DbsConfigElementTypeDaoException
	{
		try {
			return jdbcTemplate.query("SELECT element_type_no, element_type_name, element_type_description, element_type_template FROM " + getTableName() + " WHERE element_type_description = ? ORDER BY element_type_description", this, elementTypeDescription);
		} catch (Exception e) {
			throw new DbsConfigElementTypeDaoException("Query failed", e);
		}
	}
	
	/** 
	 * 
	 * @return list of DbsConfigElementType
	 * @throws DbsConfigElementTypeDaoException
	 */
	@Transactional
	public List<DbsConfigElementType> findWhereElementTypeTemplateEquals(String elementTypeTemplate) throws DbsConfigElementTypeDaoException
	{
		try {
			return jdbcTemplate.query("SELECT element_type_no, element_type_name, element_type_description, element_type_template FROM " + getTableName() + " WHERE element_type_template = ? ORDER BY element_type_template", this, elementTypeTemplate);
		} catch (Exception e) {
			throw new DbsConfigElementTypeDaoException("Query failed", e);
		}
	}
	
	/** 
	 * Method 'findByDynamicSelect'
	 * 
	 * @param select The SQL select statement to execute.
	 * @return list of DbsConfigElementType
	 */
	@Transactional
	public List<DbsConfigElementType> findByDynamicSelect(String select, Object... args) throws DbsConfigElementTypeDaoException
	{
		try {
			// The caller's SQL must return the four columns in mapRow's order. args fill its ?
			// placeholders in turn.
			return jdbcTemplate.query(select, this, args);
		} catch (Exception e) {
			throw new DbsConfigElementTypeDaoException("Query failed", e);			
		}		
		
	}
	
	/** 
	 * Method 'findByDynamicWhere'
	 * 
	 * @param whereClause The SQL where statement to execute.
	 * @return list of DbsConfigElementType
	 */
	@Transactional
	public List<DbsConfigElementType> findByDynamicWhere(String whereClause, Object... args) throws DbsConfigElementTypeDaoException
	{
		try {
			// whereClause follows the WHERE keyword, so it must not repeat it. args fill its
			// placeholders in order.
			return jdbcTemplate.query("SELECT element_type_no, element_type_name, element_type_description, element_type_template FROM " + getTableName() + " WHERE " + whereClause, this, args);
		} catch (Exception e) {
			throw new DbsConfigElementTypeDaoException("Query failed", e);			
		}		
		
	}
	
	/**
	 * Finds a record by its primary key object.
	 */	
	public DbsConfigElementType findByPrimaryKey(DbsConfigElementTypePk pk) throws com.evdalor.common.master.exceptions.DbsConfigElementTypeDaoException {
		// A null pk throws NullPointerException here, outside the wrapping done by the int
		// overload.
		return findByPrimaryKey(pk.getElementTypeNo());
	}
	    
}
