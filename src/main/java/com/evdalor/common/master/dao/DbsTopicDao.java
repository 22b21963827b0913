package com.evdalor.common.master.dao;

import com.evdalor.common.master.dto.DbsTopic;
import com.evdalor.common.master.dto.DbsTopicPk;
import com.evdalor.common.master.exceptions.DbsTopicDaoException;

import java.util.List;

/**
 * Data access for DbsTopic rows, keyed by topicNo. The findWhereTopicNameEquals method returns a
 * list rather than a single row. The insert method declares no checked exception, while the others
 * declare DbsTopicDaoException. Both dynamic finders take SQL with ? placeholders that params
 * fill.
 */
public interface DbsTopicDao {

 	/**
	 * Method 'insert'
	 * 
	 * @param dto
	 * @return DbsTopicPk
	 */
	public DbsTopicPk insert(DbsTopic dto);

 	/**
	 * Method 'update'
	 * 
	 * @param pk
	 * @param dto
	 */
	public void update(DbsTopicPk pk, DbsTopic dto) throws DbsTopicDaoException;

 	/**
	 * Method 'delete'
	 * 
	 * @param pk
	 */
	public void delete(DbsTopicPk pk) throws DbsTopicDaoException;

 	/**
	 * Method 'findByPrimaryKey'
	 * 
	 * @param topicNo
	 * @return DbsTopic
	 */
	public DbsTopic findByPrimaryKey(int topicNo) throws DbsTopicDaoException;

 	/**
	 * Method 'findAll'
	 * 
	 * @return List<DbsTopic>
	 */
	public List<DbsTopic> findAll() throws DbsTopicDaoException;

 	/**
	 * Method 'findWhereTopicNoEquals'
	 * 
	 * @param topicNo
	 * @return List<DbsTopic>
	 */
	public List<DbsTopic> findWhereTopicNoEquals(int topicNo) throws DbsTopicDaoException;

 	/**
	 * Method 'findWhereTopicNameEquals'
	 * 
	 * @param topicName
	 * @return List<DbsTopic>
	 */
	public List<DbsTopic> findWhereTopicNameEquals(String topicName) throws DbsTopicDaoException;

	/**
	 * Method 'findByDynamicSelect'
	 * 
	 * @param sqlWithParams SQL select clause, eg. "SELECT * from dbs_topic WHERE status_cd = ?"
	 * @param params array of objects to fill in parameters
	 * @return List<DbsTopic> - List of DbsTopic DTOs
	 */
	public List<DbsTopic> findByDynamicSelect(String sqlWithParams, Object... params) throws DbsTopicDaoException;

	/**
	 * Method 'findByDynamicWhere'
	 * 
	 * @param sqlWithParams SQL Select clause, eg. "SELECT * FROM foo WHERE status_cd = ?
	 * @param params array of objects to fill in parameters
	 * @return List<DbsTopic> - List of DbsTopic DTOs
	 */
	public List<DbsTopic> findByDynamicWhere(String sqlWithParams, Object... params) throws DbsTopicDaoException;

	/** 
	 * This method is a "all-in-one" primary key finder.
	 * 
	 * @param pk - the tablePk
	 * @return The DTO bean
	 */
	public DbsTopic findByPrimaryKey(DbsTopicPk pk) throws DbsTopicDaoException;

} // end of interface
