package com.evdalor.common.master.dao;

import com.evdalor.common.master.dto.DbsConfig;
import com.evdalor.common.master.dto.DbsConfigPk;
import com.evdalor.common.master.exceptions.DbsConfigDaoException;

import java.util.List;

/**
 * Data access for DbsConfig rows, keyed by configNo. The version field is a float, and a value
 * such as 1.1 has no exact binary form, so findWhereVersionEquals only matches a value with the
 * same float representation. The deployTimestamp and lastUpdate fields are java.util.Date, which
 * carries milliseconds, so their equality finders need the exact instant. The configStatusCode
 * field is a short, so int literals need a cast. The insert method declares no checked exception,
 * while the others declare DbsConfigDaoException.
 */
public interface DbsConfigDao {

 	/**
	 * Method 'insert'
	 * 
	 * @param dto
	 * @return DbsConfigPk
	 */
	public DbsConfigPk insert(DbsConfig dto);

 	/**
	 * Method 'update'
	 * 
	 * @param pk
	 * @param dto
	 */
	public void update(DbsConfigPk pk, DbsConfig dto) throws DbsConfigDaoException;

 	/**
	 * Method 'delete'
	 * 
	 * @param pk
	 */
	public void delete(DbsConfigPk pk) throws DbsConfigDaoException;

 	/**
	 * Method 'findByPrimaryKey'
	 * 
	 * @param configNo
	 * @return DbsConfig
	 */
	public DbsConfig findByPrimaryKey(int configNo) throws DbsConfigDaoException;

 	/**
	 * Method 'findAll'
	 * 
	 * @return List<DbsConfig>
	 */
	public List<DbsConfig> findAll() throws DbsConfigDaoException;

 	/**
	 * Method 'findWhereConfigNoEquals'
	 * 
	 * @param configNo
	 * @return List<DbsConfig>
	 */
	public List<DbsConfig> findWhereConfigNoEquals(int configNo) throws DbsConfigDaoException;

 	/**
	 * Method 'findWhereConfigNameEquals'
	 * 
	 * @param configName
	 * @return List<DbsConfig>
	 */
	public List<DbsConfig> findWhereConfigNameEquals(String configName) throws DbsConfigDaoException;

 	/**
	 * Method 'findWhereVersionEquals'
	 * 
	 * @param version
	 * @return List<DbsConfig>
	 */
	public List<DbsConfig> findWhereVersionEquals(float version) throws DbsConfigDaoException;

 	/**
	 * Method 'findWhereTypeCodeEquals'
	 * 
	 * @param typeCode
	 * @return List<DbsConfig>
	 */
	public List<DbsConfig> findWhereTypeCodeEquals(String typeCode) throws DbsConfigDaoException;

 	/**
	 * Method 'findWhereConfigStatusCodeEquals'
	 * 
	 * @param configStatusCode
	 * @return List<DbsConfig>
	 */
	public List<DbsConfig> findWhereConfigStatusCodeEquals(short configStatusCode) throws DbsConfigDaoException;

 	/**
	 * Method 'findWhereRootElementNoEquals'
	 * 
	 * @param rootElementNo
	 * @return List<DbsConfig>
	 */
	public List<DbsConfig> findWhereRootElementNoEquals(int rootElementNo) throws DbsConfigDaoException;

 	/**
	 * Method 'findWhereConfigDocEquals'
	 * 
	 * @param configDoc
	 * @return List<DbsConfig>
	 */
	public List<DbsConfig> findWhereConfigDocEquals(String configDoc) throws DbsConfigDaoException;

 	/**
	 * Method 'findWhereDeployTimestampEquals'
	 * 
	 * @param deployTimestamp
	 * @return List<DbsConfig>
	 */
	public List<DbsConfig> findWhereDeployTimestampEquals(java.util.Date deployTimestamp) throws DbsConfigDaoException;

 	/**
	 * Method 'findWhereLastUpdateEquals'
	 * 
	 * @param lastUpdate
	 * @return List<DbsConfig>
	 */
	public List<DbsConfig> findWhereLastUpdateEquals(java.util.Date lastUpdate) throws DbsConfigDaoException;

	/**
	 * Method 'findByDynamicSelect'
	 * 
	 * @param sqlWithParams SQL select clause, eg. "SELECT * from dbs_config WHERE status_cd = ?"
	 * @param params array of objects to fill in parameters
	 * @return List<DbsConfig> - List of DbsConfig DTOs
	 */
	public List<DbsConfig> findByDynamicSelect(String sqlWithParams, Object... params) throws DbsConfigDaoException;

	/**
	 * Method 'findByDynamicWhere'
	 * 
	 * @param sqlWithParams SQL Select clause, eg. "SELECT * FROM foo WHERE status_cd = ?
	 * @param params array of objects to fill in parameters
	 * @return List<DbsConfig> - List of DbsConfig DTOs
	 */
	public List<DbsConfig> findByDynamicWhere(String sqlWithParams, Object... params) throws DbsConfigDaoException;

	/** 
	 * This method is a "all-in-one" primary key finder.
	 * 
	 * @param pk - the tablePk
	 * @return The DTO bean
	 */
	public DbsConfig findByPrimaryKey(DbsConfigPk pk) throws DbsConfigDaoException;

} // end of interface
