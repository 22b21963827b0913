package com.evdalor.common.master.dao.spring;

import com.evdalor.common.master.dao.DbsConfigDao;
import com.evdalor.common.master.dto.DbsConfig;
import com.evdalor.common.master.dto.DbsConfigPk;
import com.evdalor.common.master.exceptions.DbsConfigDaoException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class implements the SQL operations for table com.evdalor.common.master.dto.DbsConfig.
 *
 */
public class DbsConfigDaoImpl extends AbstractDAO implements ParameterizedRowMapper<DbsConfig>, DbsConfigDao {

	/**
	 * The class is its own row mapper; every SELECT here lists the nine columns in the order
	 * mapRow reads them by position.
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
	 * Inserts a new row in the dbs_config table.
	 */
	@Transactional
	public DbsConfigPk insert(DbsConfig dto)  
	{
		// version, config_status_code and root_element_no are primitives with separate null flags.
		// When a flag is set, the column is written as SQL NULL whatever the primitive holds:
		// version 2.0 with isVersionNull true stores NULL. config_no comes from the caller, and
		// the returned key is built from the DTO. Template exceptions are not wrapped in
		// DbsConfigDaoException.
		this.jdbcTemplate.update( "INSERT INTO " + getTableName() + " ( config_no, config_name, version, type_code, config_status_code, root_element_no, config_doc, deploy_timestamp, last_update ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ? )", new Object[]{dto.getConfigNo(),dto.getConfigName(),(dto.isVersionNull()==false ? Float.valueOf(dto.getVersion()) : null),dto.getTypeCode(),(dto.isConfigStatusCodeNull()==false ? Short.valueOf(dto.getConfigStatusCode()) : null),(dto.isRootElementNoNull()==false ? Integer.valueOf(dto.getRootElementNo()) : null),dto.getConfigDoc(),dto.getDeployTimestamp(),dto.getLastUpdate()});
		return dto.createPk();
	}

	/**
	 * Updates a single row in the dbs_config table.
	 */
	@Transactional
	public void update(DbsConfigPk pk, DbsConfig dto) throws DbsConfigDaoException 
	{
		// The same null-flag rule as insert applies. config_no is in the SET list, so pk locates
		// the current row and dto may give it a new number. If no row matches, nothing changes and
		// no exception is raised.
		this.jdbcTemplate.update( "UPDATE " + getTableName() + " SET config_no = ?, config_name = ?, version = ?, type_code = ?, config_status_code = ?, root_element_no = ?, config_doc = ?, deploy_timestamp = ?, last_update = ? WHERE config_no = ?", new Object[]{dto.getConfigNo(),dto.getConfigName(),(dto.isVersionNull()==false ? Float.valueOf(dto.getVersion()) : null),dto.getTypeCode(),(dto.isConfigStatusCodeNull()==false ? Short.valueOf(dto.getConfigStatusCode()) : null),(dto.isRootElementNoNull()==false ? Integer.valueOf(dto.getRootElementNo()) : null),dto.getConfigDoc(),dto.getDeployTimestamp(),dto.getLastUpdate(),pk.getConfigNo()});
	}

	/**
	 * Deletes a single row in the dbs_config table.
	 */
	@Transactional
	public void delete(DbsConfigPk pk) throws DbsConfigDaoException 
	{
		this.jdbcTemplate.update( "DELETE FROM " + getTableName() + " WHERE config_no = ?", new Object[]{pk.getConfigNo()});
  	}

	
	/**
	 * Maps a result from the ResultSet to a ValueObject
	 */
	@SuppressWarnings("deprecation")
	public DbsConfig mapRow(ResultSet _rs, int _rowNum) throws SQLException
	{
		DbsConfig dto = new DbsConfig();
		dto.setConfigNo ( _rs.getInt(1)  );
		dto.setConfigName ( _rs.getString(2)  );
		// getFloat returns 0 for SQL NULL. wasNull must be checked right after this read and
		// before the next column is read, since it reports only the last column fetched.
		dto.setVersion ( _rs.getFloat(3)  );
		// Only true is ever passed here; a non-null read leaves the flag as the new DTO has it.
		if ( _rs.wasNull() ) dto.setVersionNull( true );
		dto.setTypeCode ( _rs.getString(4)  );
		// As with version, getShort gives 0 for NULL, and only the flag records the difference.
		dto.setConfigStatusCode ( _rs.getShort(5)  );
		if ( _rs.wasNull() ) dto.setConfigStatusCodeNull( true );
		// getInt gives 0 for NULL, so the flag is the only way to tell a null root_element_no from
		// 0.
		dto.setRootElementNo ( _rs.getInt(6)  );
		if ( _rs.wasNull() ) dto.setRootElementNoNull( true );
		dto.setConfigDoc ( _rs.getString(7)  );
		// getTimestamp returns null for SQL NULL, so the date fields need no separate flag.
		dto.setDeployTimestamp ( _rs.getTimestamp(8)  );
		dto.setLastUpdate ( _rs.getTimestamp(9)  );
		return dto;
	}

	/**
	 * Returns the database table name for this DAO.
	 */
	public String getTableName()
	{
		return "dbs_config";
	}

	/** 
	 * Returns a single row in the dbs_config table.
	 */
	@Transactional
	public DbsConfig findByPrimaryKey(int configNo) throws DbsConfigDaoException 
	{
		try
		{
			List <DbsConfig>list = this.jdbcTemplate.query( "SELECT config_no, config_name, version, type_code, config_status_code, root_element_no, config_doc, deploy_timestamp, last_update FROM " + getTableName() + " WHERE config_no = ?", this, new Object[]{configNo});
			// No row with this config_no gives null rather than an exception.
			return list.size()==0 ? null : list.get(0);
		}
		catch (Exception _e)
		{
			throw new DbsConfigDaoException("Query failed", _e);
		}

	}

	/** 
	 * Returns all rows from the dbs_config table.
	 */
	@Transactional
	public List <DbsConfig>findAll() throws DbsConfigDaoException
	{
		try
		{
			return this.jdbcTemplate.query( "SELECT config_no, config_name, version, type_code, config_status_code, root_element_no, config_doc, deploy_timestamp, last_update FROM " + getTableName() + " ORDER BY config_no", this, new Object[]{} );
		}
		catch (Exception _e)
		{
			throw new DbsConfigDaoException("Query failed", _e);
		}
	}

	/** 
	 * Returns all rows from the dbs_config table that match the specified arbitrary SQL statement
	 */
	@Transactional
	public List <DbsConfig>findByDynamicSelect(String sql, Object... sqlParams) throws DbsConfigDaoException
	{
		try
		{
			// The caller's statement must return all nine columns in mapRow order, or the
			// positional reads pick up the wrong values.
			return this.jdbcTemplate.query( sql, this, sqlParams );
		}
		catch (Exception _e)
		{
			throw new DbsConfigDaoException("Query failed", _e);
		}
	}

	/** 
	 * Returns all rows from the dbs_config table that match the specified arbitrary SQL where clause
	 */
	@Transactional
	public List <DbsConfig>findByDynamicWhere(String sql, Object... sqlParams) throws DbsConfigDaoException
	{
		try
		{
			// sql is appended after WHERE, so it holds only the condition and may add an ORDER BY.
			// Its ? placeholders bind to sqlParams in order.
			return this.jdbcTemplate.query("SELECT config_no, config_name, version, type_code, config_status_code, root_element_no, config_doc, deploy_timestamp, last_update FROM " + getTableName() + " WHERE " + sql, this, sqlParams );
		}
		catch (Exception _e)
		{
			throw new DbsConfigDaoException("Query failed", _e);
		}
	}

	/** 
	 * Returns rows from the dbs_config table that match the specified criteria.
	 */
	@Transactional
	public List <DbsConfig>findWhereConfigNoEquals(int configNo) throws DbsConfigDaoException
	{
		try
		{
			return this.jdbcTemplate.query( "SELECT config_no, config_name, version, type_code, config_status_code, root_element_no, config_doc, deploy_timestamp, last_update FROM " + getTableName() + " WHERE config_no = ? ORDER BY config_no", this, new Object[]{configNo} );
		}
		catch (Exception _e)
		{
			throw new DbsConfigDaoException("Query failed", _e);
		}
	}

	/** 
	 * Returns rows from the dbs_config table that match the specified criteria.
	 */
	@Transactional
	public List <DbsConfig>findWhereConfigNameEquals(String configName) throws DbsConfigDaoException
	{
		try
		{
			return this.jdbcTemplate.query( "SELECT config_no, config_name, version, type_code, config_status_code, root_element_no, config_doc, deploy_timestamp, last_update FROM " + getTableName() + " WHERE config_name = ? ORDER BY config_name", this, new Object[]{configName} );
		}
		catch (Exception _e)
		{
			throw new DbsConfigDaoException("Query failed", _e);
		}
	}

	/** 
	 * Returns rows from the dbs_config table that match the specified criteria.
	 */
	@Transactional
	public List <DbsConfig>findWhereVersionEquals(float version) throws DbsConfigDaoException
	{
		try
		{
			// Every returned row shares this version, so ORDER BY leaves their relative order to
			// the database.
			return this.jdbcTemplate.query( "SELECT config_no, config_name, version, type_code, config_status_code, root_element_no, config_doc, deploy_timestamp, last_update FROM " + getTableName() + " WHERE version = ? ORDER BY version", this, new Object[]{version} );
		}
		catch (Exception _e)
		{
			throw new DbsConfigDaoException("Query failed", _e);
		}
	}

	/** 
	 * Returns rows from the dbs_config table that match the specified criteria.
	 */
	@Transactional
	public List <DbsConfig>findWhereTypeCodeEquals(String typeCode) throws DbsConfigDaoException
	{
		try
		{
			return this.jdbcTemplate.query( "SELECT config_no, config_name, version, type_code, config_status_code, root_element_no, config_doc, deploy_timestamp, last_update FROM " + getTableName() + " WHERE type_code = ? ORDER BY type_code", this, new Object[]{typeCode} );
		}
		catch (Exception _e)
		{
			throw new DbsConfigDaoException("Query failed", _e);
		}
	}

	/** 
	 * Returns rows from the dbs_config table that match the specified criteria.
	 */
	@Transactional
	public List <DbsConfig>findWhereConfigStatusCodeEquals(short configStatusCode) throws DbsConfigDaoException
	{
		try
		{
			return this.jdbcTemplate.query( "SELECT config_no, config_name, version, type_code, config_status_code, root_element_no, config_doc, deploy_timestamp, last_update FROM " + getTableName() + " WHERE config_status_code = ? ORDER BY config_status_code", this, new Object[]{configStatusCode} );
		}
		catch (Exception _e)
		{
			throw new DbsConfigDaoException("Query failed", _e);
		}
	}

	/** 
	 * Returns rows from the dbs_config table that match the specified criteria.
	 */
	@Transactional
	public List <DbsConfig>findWhereRootElementNoEquals(int rootElementNo) throws DbsConfigDaoException
	{
		try
		{
			return this.jdbcTemplate.query( "SELECT config_no, config_name, version, type_code, config_status_code, root_element_no, config_doc, deploy_timestamp, last_update FROM " + getTableName() + " WHERE root_element_no = ? ORDER BY root_element_no", this, new Object[]{rootElementNo} );
		}
		catch (Exception _e)
		{
			throw new DbsConfigDaoException("Query failed", _e);
		}
	}

	/** 
	 * Returns rows from the dbs_config table that match the specified criteria.
	 */
	@Transactional
	public List <DbsConfig>findWhereConfigDocEquals(String configDoc) throws DbsConfigDaoException
	{
		try
		{
			return this.jdbcTemplate.query( "SELECT config_no, config_name, version, type_code, config_status_code, root_element_no, config_doc, deploy_timestamp, last_update FROM " + getTableName() + " WHERE config_doc = ? ORDER BY config_doc", this, new Object[]{configDoc} );
		}
		catch (Exception _e)
		{
			throw new DbsConfigDaoException("Query failed", _e);
		}
	}

	/** 
	 * Returns rows from the dbs_config table that match the specified criteria.
	 */
	@Transactional
	public List <DbsConfig>findWhereDeployTimestampEquals(Date deployTimestamp) throws DbsConfigDaoException
	{
		try
		{
			return this.jdbcTemplate.query( "SELECT config_no, config_name, version, type_code, config_status_code, root_element_no, config_doc, deploy_timestamp, last_update FROM " + getTableName() + " WHERE deploy_timestamp = ? ORDER BY deploy_timestamp", this, new Object[]{deployTimestamp} );
		}
		catch (Exception _e)
		{
			throw new DbsConfigDaoException("Query failed", _e);
		}
	}

	/** 
	 * Returns rows from the dbs_config table that match the specified criteria.
	 */
	@Transactional
	public List <DbsConfig>findWhereLastUpdateEquals(Date lastUpdate) throws DbsConfigDaoException
	{
		try
		{
			return this.jdbcTemplate.query( "SELECT config_no, config_name, version, type_code, config_status_code, root_element_no, config_doc, deploy_timestamp, last_update FROM " + getTableName() + " WHERE last_update = ? ORDER BY last_update", this, new Object[]{lastUpdate} );
		}
		catch (Exception _e)
		{
			throw new DbsConfigDaoException("Query failed", _e);
		}
	}



	/** 
	 * Returns the DbsConfig object specified by the given primary key
	 */
	public DbsConfig findByPrimaryKey(DbsConfigPk pk) throws DbsConfigDaoException
	{
		// A null pk throws NullPointerException before any query runs.
		return findByPrimaryKey(pk.getConfigNo());
	}

	
}
