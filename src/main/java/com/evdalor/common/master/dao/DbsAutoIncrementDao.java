package com.evdalor.common.master.dao;

import com.evdalor.common.master.dto.DbsAutoIncrement;
import com.evdalor.common.master.dto.DbsAutoIncrementPk;
import com.evdalor.common.master.exceptions.DbsAutoIncrementDaoException;

import java.util.List;

/**
 * Data access for DbsAutoIncrement rows, keyed by tablename alone. The findByPrimaryKey(String)
 * method takes only the table name, so findWhereTablenameEquals matches the same key and returns a
 * list of at most one row. The insert method declares no checked exception, while the others
 * declare DbsAutoIncrementDaoException. The two dynamic finders take SQL with ? placeholders
 * filled from params.
 */
public interface DbsAutoIncrementDao {

 	/**
	 * Method 'insert'
	 * 
	 * @param dto
	 * @return DbsAutoIncrementPk
	 */
	public DbsAutoIncrementPk insert(DbsAutoIncrement dto);

 	/**
	 * Method 'update'
	 * 
	 * @param pk
	 * @param dto
	 */
	public void update(DbsAutoIncrementPk pk, DbsAutoIncrement dto) throws DbsAutoIncrementDaoException;

 	/**
	 * Method 'delete'
	 * 
	 * @param pk
	 */
	public void delete(DbsAutoIncrementPk pk) throws DbsAutoIncrementDaoException;

 	/**
	 * Method 'findByPrimaryKey'
	 * 
	 * @param tablename
	 * @return DbsAutoIncrement
	 */
	public DbsAutoIncrement findByPrimaryKey(String tablename) throws DbsAutoIncrementDaoException;

 	/**
	 * Method 'findAll'
	 * 
	 * @return List<DbsAutoIncrement>
	 */
	public List<DbsAutoIncrement> findAll() throws DbsAutoIncrementDaoException;

 	/**
	 * Method 'findWhereTablenameEquals'
	 * 
	 * @param tablename
	 * @return List<DbsAutoIncrement>
	 */
	public List<DbsAutoIncrement> findWhereTablenameEquals(String tablename) throws DbsAutoIncrementDaoException;

 	/**
	 * Method 'findWhereNextvalueEquals'
	 * 
	 * @param nextvalue
	 * @return List<DbsAutoIncrement>
	 */
	public List<DbsAutoIncrement> findWhereNextvalueEquals(int nextvalue) throws DbsAutoIncrementDaoException;

	/**
	 * Method 'findByDynamicSelect'
	 * 
	 * @param sqlWithParams SQL select clause, eg. "SELECT * from dbs_auto_increment WHERE status_cd = ?"
	 * @param params array of objects to fill in parameters
	 * @return List<DbsAutoIncrement> - List of DbsAutoIncrement DTOs
	 */
	public List<DbsAutoIncrement> findByDynamicSelect(String sqlWithParams, Object... params) throws DbsAutoIncrementDaoException;

	/**
	 * Method 'findByDynamicWhere'
	 * 
	 * @param sqlWithParams SQL Select clause, eg. "SELECT * FROM foo WHERE status_cd = ?
	 * @param params array of objects to fill in parameters
	 * @return List<DbsAutoIncrement> - List of DbsAutoIncrement DTOs
	 */
	public List<DbsAutoIncrement> findByDynamicWhere(String sqlWithParams, Object... params) throws DbsAutoIncrementDaoException;

	/** 
	 * This method is a "all-in-one" primary key finder.
	 * 
	 * @param pk - the tablePk
	 * @return The DTO bean
	 */
	public DbsAutoIncrement findByPrimaryKey(DbsAutoIncrementPk pk) throws DbsAutoIncrementDaoException;

} // end of interface
