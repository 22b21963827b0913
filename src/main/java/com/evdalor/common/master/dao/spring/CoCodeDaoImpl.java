package com.evdalor.common.master.dao.spring;

import com.evdalor.common.master.dao.CoCodeDao;
import com.evdalor.common.master.dto.CoCode;
import com.evdalor.common.master.dto.CoCodePk;
import com.evdalor.common.master.exceptions.CoCodeDaoException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class implements the SQL operations for table com.evdalor.common.master.dto.CoCode.
 *
 */
public class CoCodeDaoImpl extends AbstractDAO implements ParameterizedRowMapper<CoCode>, CoCodeDao {

	/**
	 * The class is its own row mapper: every query passes this, so each SELECT in this class must
	 * list its six columns in the order mapRow reads them.
	 */
	protected SimpleJdbcTemplate jdbcTemplate;
	protected DataSource dataSource;


	/**
	 * Sets the data source.
	 */
	public void setDataSource(DataSource dataSource)
	{
			// Must run before any other method, because until then jdbcTemplate is null. Calling
			// it again replaces the template with one over the new source.
			this.dataSource = dataSource;
			this.jdbcTemplate = new SimpleJdbcTemplate(dataSource);
	}


	/**
	 * Inserts a new row in the co_code table.
	 */
	@Transactional
	public CoCodePk insert(CoCode dto)  
	{
		// Failures here are not wrapped in CoCodeDaoException; the template's runtime exception
		// reaches the caller.
		this.jdbcTemplate.update( "INSERT INTO " + getTableName() + " ( table_name, column_name, code, code_name, short_name, code_description ) VALUES ( ?, ?, ?, ?, ?, ? )", new Object[]{dto.getTableName(),dto.getColumnName(),dto.getCode(),dto.getCodeName(),dto.getShortName(),dto.getCodeDescription()});
		// The key is built from the DTO itself, not read back from the database.
		return dto.createPk();
	}

	/**
	 * Updates a single row in the co_code table.
	 */
	@Transactional
	public void update(CoCodePk pk, CoCode dto) throws CoCodeDaoException 
	{
		// The SET list includes the key columns, so a row can be re-keyed: pk finds the existing
		// row and dto supplies the new values. If no row matches pk, nothing changes and no
		// exception is raised.
		this.jdbcTemplate.update( "UPDATE " + getTableName() + " SET table_name = ?, column_name = ?, code = ?, code_name = ?, short_name = ?, code_description = ? WHERE table_name = ? AND column_name = ? AND code = ?", new Object[]{dto.getTableName(),dto.getColumnName(),dto.getCode(),dto.getCodeName(),dto.getShortName(),dto.getCodeDescription(),pk.getTableName(),pk.getColumnName(),pk.getCode()});
	}

	/**
	 * Deletes a single row in the co_code table.
	 */
	@Transactional
	public void delete(CoCodePk pk) throws CoCodeDaoException 
	{
		this.jdbcTemplate.update( "DELETE FROM " + getTableName() + " WHERE table_name = ? AND column_name = ? AND code = ?", new Object[]{pk.getTableName(),pk.getColumnName(),pk.getCode()});
  	}

	
	/**
	 * Maps a result from the ResultSet to a ValueObject
	 */
	@SuppressWarnings("deprecation")
	public CoCode mapRow(ResultSet _rs, int _rowNum) throws SQLException
	{
		// Columns are read by position, so this order must match every SELECT list in this class.
		CoCode dto = new CoCode();
		dto.setTableName ( _rs.getString(1)  );
		dto.setColumnName ( _rs.getString(2)  );
		// getShort returns 0 for SQL NULL, so a null code cannot be told apart from code 0.
		dto.setCode ( _rs.getShort(3)  );
		dto.setCodeName ( _rs.getString(4)  );
		dto.setShortName ( _rs.getString(5)  );
		dto.setCodeDescription ( _rs.getString(6)  );
		return dto;
	}

	/**
	 * Returns the database table name for this DAO.
	 */
	public String getTableName()
	{
		return "co_code";
	}

	/** 
	 * Returns a single row in the co_code table.
	 */
	@Transactional
	public CoCode findByPrimaryKey(String tableName, String columnName, short code) throws CoCodeDaoException 
	{
		try
		{
			List <CoCode>list = this.jdbcTemplate.query( "SELECT table_name, column_name, code, code_name, short_name, code_description FROM " + getTableName() + " WHERE table_name = ? AND column_name = ? AND code = ?", this, new Object[]{tableName,columnName,code});
			// No match gives null rather than an exception. If several rows match, the first is
			// returned.
			return list.size()==0 ? null : list.get(0);
		}
		catch (Exception _e)
		{
			throw new CoCodeDaoException("Query failed", _e);
		}

	}

	/** 
	 * Returns all rows from the co_code table.
	 */
	@Transactional
	public List <CoCode>findAll() throws CoCodeDaoException
	{
		try
		{
			// Ordered by the full key, so the listing comes back in the same order on every call.
			return this.jdbcTemplate.query( "SELECT table_name, column_name, code, code_name, short_name, code_description FROM " + getTableName() + " ORDER BY table_name, column_name, code", this, new Object[]{} );
		}
		catch (Exception _e)
		{
			throw new CoCodeDaoException("Query failed", _e);
		}
	}

	/** 
	 * Returns all rows from the co_code table that match the specified arbitrary SQL statement
	 */
	@Transactional
	public List <CoCode>findByDynamicSelect(String sql, Object... sqlParams) throws CoCodeDaoException
	{
		try
		{
			// The caller's statement must return the six columns in mapRow order, and its
			// placeholders must line up with sqlParams.
			return this.jdbcTemplate.query( sql, this, sqlParams );
		}
		catch (Exception _e)
		{
			throw new CoCodeDaoException("Query failed", _e);
		}
	}

	/** 
	 * Returns all rows from the co_code table that match the specified arbitrary SQL where clause
	 */
	@Transactional
	public List <CoCode>findByDynamicWhere(String sql, Object... sqlParams) throws CoCodeDaoException
	{
		try
		{
			// sql is appended after WHERE, so it holds only the condition and may add an ORDER BY.
			// Any ? in it binds to sqlParams in order.
			return this.jdbcTemplate.query("SELECT table_name, column_name, code, code_name, short_name, code_description FROM " + getTableName() + " WHERE " + sql, this, sqlParams );
		}
		catch (Exception _e)
		{
			throw new CoCodeDaoException("Query failed", _e);
		}
	}

	/** 
	 * Returns rows from the co_code table that match the specified criteria.
	 */
	@Transactional
	public List <CoCode>findWhereTableNameEquals(String tableName) throws CoCodeDaoException
	{
		try
		{
			// Every returned row shares the filtered table_name, so this ORDER BY leaves the order
			// among them to the database.
			return this.jdbcTemplate.query( "SELECT table_name, column_name, code, code_name, short_name, code_description FROM " + getTableName() + " WHERE table_name = ? ORDER BY table_name", this, new Object[]{tableName} );
		}
		catch (Exception _e)
		{
			throw new CoCodeDaoException("Query failed", _e);
		}
	}

	/** 
	 * Returns rows from the co_code table that match the specified criteria.
	 */
	@Transactional
	public List <CoCode>findWhereColumnNameEquals(String columnName) throws CoCodeDaoException
	{
		try
		{
			return this.jdbcTemplate.query( "SELECT table_name, column_name, code, code_name, short_name, code_description FROM " + getTableName() + " WHERE column_name = ? ORDER BY column_name", this, new Object[]{columnName} );
		}
		catch (Exception _e)
		{
			throw new CoCodeDaoException("Query failed", _e);
		}
	}

	/** 
	 * Returns rows from the co_code table that match the specified criteria.
	 */
	@Transactional
	public List <CoCode>findWhereCodeEquals(short code) throws CoCodeDaoException
	{
		try
		{
			return this.jdbcTemplate.query( "SELECT table_name, column_name, code, code_name, short_name, code_description FROM " + getTableName() + " WHERE code = ? ORDER BY code", this, new Object[]{code} );
		}
		catch (Exception _e)
		{
			throw new CoCodeDaoException("Query failed", _e);
		}
	}

	/** 
	 * Returns rows from the co_code table that match the specified criteria.
	 */
	@Transactional
	public List <CoCode>findWhereCodeNameEquals(String codeName) throws CoCodeDaoException
	{
		try
		{
			return this.jdbcTemplate.query( "SELECT table_name, column_name, code, code_name, short_name, code_description FROM " + getTableName() + " WHERE code_name = ? ORDER BY code_name", this, new Object[]{codeName} );
		}
		catch (Exception _e)
		{
			throw new CoCodeDaoException("Query failed", _e);
		}
	}

	/** 
	 * Returns rows from the co_code table that match the specified criteria.
	 */
	@Transactional
	public List <CoCode>findWhereShortNameEquals(String shortName) throws CoCodeDaoException
	{
		try
		{
			return this.jdbcTemplate.query( "SELECT table_name, column_name, code, code_name, short_name, code_description FROM " + getTableName() + " WHERE short_name = ? ORDER BY short_name", this, new Object[]{shortName} );
		}
		catch (Exception _e)
		{
			throw new CoCodeDaoException("Query failed", _e);
		}
	}

	/** 
	 * Returns rows from the co_code table that match the specified criteria.
	 */
	@Transactional
	public List <CoCode>findWhereCodeDescriptionEquals(String codeDescription) throws CoCodeDaoException
	{
		try
		{
			return this.jdbcTemplate.query( "SELECT table_name, column_name, code, code_name, short_name, code_description FROM " + getTableName() + " WHERE code_description = ? ORDER BY code_description", this, new Object[]{codeDescription} );
		}
		catch (Exception _e)
		{
			throw new CoCodeDaoException("Query failed", _e);
		}
	}



	/** 
	 * Returns the CoCode object specified by the given primary key
	 */
	public CoCode findByPrimaryKey(CoCodePk pk) throws CoCodeDaoException
	{
		// Delegates to the three-argument lookup; a null pk throws NullPointerException.
		return findByPrimaryKey(pk.getTableName(), pk.getColumnName(), pk.getCode());
	}

	
}
