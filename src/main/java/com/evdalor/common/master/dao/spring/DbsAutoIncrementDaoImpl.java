package com.evdalor.common.master.dao.spring;

import com.evdalor.common.master.dao.DbsAutoIncrementDao;
import com.evdalor.common.master.dto.DbsAutoIncrement;
import com.evdalor.common.master.dto.DbsAutoIncrementPk;
import com.evdalor.common.master.exceptions.DbsAutoIncrementDaoException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class implements the SQL operations for table com.evdalor.common.master.dto.DbsAutoIncrement.
 *
 */
public class DbsAutoIncrementDaoImpl extends AbstractDAO implements ParameterizedRowMapper<DbsAutoIncrement>, DbsAutoIncrementDao {

	/**
	 * The class is its own row mapper; every SELECT here lists tablename then nextvalue, the order
	 * mapRow reads them.
	 */
	protected SimpleJdbcTemplate jdbcTemplate;
	protected DataSource dataSource;


	/**
	 * Sets the data source.
	 */
	public void setDataSource(DataSource dataSource)
	{
			// Must be called before any query, because until then jdbcTemplate is null.
			this.dataSource = dataSource;
			this.jdbcTemplate = new SimpleJdbcTemplate(dataSource);
	}


	/**
	 * Inserts a new row in the dbs_auto_increment table.
	 */
	@Transactional
	public DbsAutoIncrementPk insert(DbsAutoIncrement dto)  
	{
		// The template's runtime exception is not wrapped in DbsAutoIncrementDaoException. The
		// returned key is built from the DTO, not read back from the database.
		this.jdbcTemplate.update( "INSERT INTO " + getTableName() + " ( tablename, nextvalue ) VALUES ( ?, ? )", new Object[]{dto.getTablename(),dto.getNextvalue()});
		return dto.createPk();
	}

	/**
	 * Updates a single row in the dbs_auto_increment table.
	 */
	@Transactional
	public void update(DbsAutoIncrementPk pk, DbsAutoIncrement dto) throws DbsAutoIncrementDaoException 
	{
		// tablename is in the SET list too, so a row may be renamed: pk selects the current row
		// and dto gives the new name and value. If no row matches, nothing changes and no
		// exception is raised.
		this.jdbcTemplate.update( "UPDATE " + getTableName() + " SET tablename = ?, nextvalue = ? WHERE tablename = ?", new Object[]{dto.getTablename(),dto.getNextvalue(),pk.getTablename()});
	}

	/**
	 * Deletes a single row in the dbs_auto_increment table.
	 */
	@Transactional
	public void delete(DbsAutoIncrementPk pk) throws DbsAutoIncrementDaoException 
	{
		this.jdbcTemplate.update( "DELETE FROM " + getTableName() + " WHERE tablename = ?", new Object[]{pk.getTablename()});
  	}

	
	/**
	 * Maps a result from the ResultSet to a ValueObject
	 */
	@SuppressWarnings("deprecation")
	public DbsAutoIncrement mapRow(ResultSet _rs, int _rowNum) throws SQLException
	{
		DbsAutoIncrement dto = new DbsAutoIncrement();
		dto.setTablename ( _rs.getString(1)  );
		// getInt returns 0 for SQL NULL, so a null nextvalue reads as 0.
		dto.setNextvalue ( _rs.getInt(2)  );
		return dto;
	}

	/**
	 * Returns the database table name for this DAO.
	 */
	public String getTableName()
	{
		return "dbs_auto_increment";
	}

	/** 
	 * Returns a single row in the dbs_auto_increment table.
	 */
	@Transactional
	public DbsAutoIncrement findByPrimaryKey(String tablename) throws DbsAutoIncrementDaoException 
	{
		try
		{
			List <DbsAutoIncrement>list = this.jdbcTemplate.query( "SELECT tablename, nextvalue FROM " + getTableName() + " WHERE tablename = ?", this, new Object[]{tablename});
			// No row for this tablename gives null rather than an exception.
			return list.size()==0 ? null : list.get(0);
		}
		catch (Exception _e)
		{
			throw new DbsAutoIncrementDaoException("Query failed", _e);
		}

	}

	/** 
	 * Returns all rows from the dbs_auto_increment table.
	 */
	@Transactional
	public List <DbsAutoIncrement>findAll() throws DbsAutoIncrementDaoException
	{
		try
		{
			return this.jdbcTemplate.query( "SELECT tablename, nextvalue FROM " + getTableName() + " ORDER BY tablename", this, new Object[]{} );
		}
		catch (Exception _e)
		{
			throw new DbsAutoIncrementDaoException("Query failed", _e);
		}
	}

	/** 
	 * Returns all rows from the dbs_auto_increment table that match the specified arbitrary SQL statement
	 */
	@Transactional
	public List <DbsAutoIncrement>findByDynamicSelect(String sql, Object... sqlParams) throws DbsAutoIncrementDaoException
	{
		try
		{
			return this.jdbcTemplate.query( sql, this, sqlParams );
		}
		catch (Exception _e)
		{
			throw new DbsAutoIncrementDaoException("Query failed", _e);
		}
	}

	/** 
	 * Returns all rows from the dbs_auto_increment table that match the specified arbitrary SQL where clause
	 */
	@Transactional
	public List <DbsAutoIncrement>findByDynamicWhere(String sql, Object... sqlParams) throws DbsAutoIncrementDaoException
	{
		try
		{
			// sql is appended after WHERE, so it holds only the condition. Its ? placeholders bind
			// to sqlParams in order.
			return this.jdbcTemplate.query("SELECT tablename, nextvalue FROM " + getTableName() + " WHERE " + sql, this, sqlParams );
		}
		catch (Exception _e)
		{
			throw new DbsAutoIncrementDaoException("Query failed", _e);
		}
	}

	/** 
	 * Returns rows from the dbs_auto_increment table that match the specified criteria.
	 */
	@Transactional
	public List <DbsAutoIncrement>findWhereTablenameEquals(String tablename) throws DbsAutoIncrementDaoException
	{
		try
		{
			return this.jdbcTemplate.query( "SELECT tablename, nextvalue FROM " + getTableName() + " WHERE tablename = ? ORDER BY tablename", this, new Object[]{tablename} );
		}
		catch (Exception _e)
		{
			throw new DbsAutoIncrementDaoException("Query failed", _e);
		}
	}

	/** 
	 * Returns rows from the dbs_auto_increment table that match the specified criteria.
	 */
	@Transactional
	public List <DbsAutoIncrement>findWhereNextvalueEquals(int nextvalue) throws DbsAutoIncrementDaoException
	{
		try
		{
			// Every result has the same nextvalue, so ORDER BY does not fix their order among
			// themselves.
			return this.jdbcTemplate.query( "SELECT tablename, nextvalue FROM " + getTableName() + " WHERE nextvalue = ? ORDER BY nextvalue", this, new Object[]{nextvalue} );
		}
		catch (Exception _e)
		{
			throw new DbsAutoIncrementDaoException("Query failed", _e);
		}
	}



	/** 
	 * Returns the DbsAutoIncrement object specified by the given primary key
	 */
	public DbsAutoIncrement findByPrimaryKey(DbsAutoIncrementPk pk) throws DbsAutoIncrementDaoException
	{
		// A null pk throws NullPointerException before any query runs.
		return findByPrimaryKey(pk.getTablename());
	}

	
}
