package com.evdalor.common.master.dao;

import com.evdalor.common.master.dto.DbsServerMemberTopic;
import com.evdalor.common.master.dto.DbsServerMemberTopicPk;
import com.evdalor.common.master.exceptions.DbsServerMemberTopicDaoException;

import java.util.List;

/**
 * Data access for DbsServerMemberTopic rows. Each row pairs a memberNo with a topicNo under its
 * own key, serverMemberTopicNo. The findByDbsServerMember and findWhereMemberNoEquals methods take
 * the same memberNo, and findByDbsTopic and findWhereTopicNoEquals take the same topicNo. The
 * findByDbsServerMember and findByDbsTopic forms are named for DbsServerMember and DbsTopic. The
 * insert method declares no checked exception, while the others declare
 * DbsServerMemberTopicDaoException.
 */
public interface DbsServerMemberTopicDao {

 	/**
	 * Method 'insert'
	 * 
	 * @param dto
	 * @return DbsServerMemberTopicPk
	 */
	public DbsServerMemberTopicPk insert(DbsServerMemberTopic dto);

 	/**
	 * Method 'update'
	 * 
	 * @param pk
	 * @param dto
	 */
	public void update(DbsServerMemberTopicPk pk, DbsServerMemberTopic dto) throws DbsServerMemberTopicDaoException;

 	/**
	 * Method 'delete'
	 * 
	 * @param pk
	 */
	public void delete(DbsServerMemberTopicPk pk) throws DbsServerMemberTopicDaoException;

 	/**
	 * Method 'findByPrimaryKey'
	 * 
	 * @param serverMemberTopicNo
	 * @return DbsServerMemberTopic
	 */
	public DbsServerMemberTopic findByPrimaryKey(int serverMemberTopicNo) throws DbsServerMemberTopicDaoException;

 	/**
	 * Method 'findAll'
	 * 
	 * @return List<DbsServerMemberTopic>
	 */
	public List<DbsServerMemberTopic> findAll() throws DbsServerMemberTopicDaoException;

 	/**
	 * Method 'findByDbsServerMember'
	 * 
	 * @param memberNo
	 * @return List<DbsServerMemberTopic>
	 */
	public List<DbsServerMemberTopic> findByDbsServerMember(int memberNo) throws DbsServerMemberTopicDaoException;

 	/**
	 * Method 'findByDbsTopic'
	 * 
	 * @param topicNo
	 * @return List<DbsServerMemberTopic>
	 */
	public List<DbsServerMemberTopic> findByDbsTopic(int topicNo) throws DbsServerMemberTopicDaoException;

 	/**
	 * Method 'findWhereServerMemberTopicNoEquals'
	 * 
	 * @param serverMemberTopicNo
	 * @return List<DbsServerMemberTopic>
	 */
	public List<DbsServerMemberTopic> findWhereServerMemberTopicNoEquals(int serverMemberTopicNo) throws DbsServerMemberTopicDaoException;

 	/**
	 * Method 'findWhereTopicNoEquals'
	 * 
	 * @param topicNo
	 * @return List<DbsServerMemberTopic>
	 */
	public List<DbsServerMemberTopic> findWhereTopicNoEquals(int topicNo) throws DbsServerMemberTopicDaoException;

 	/**
	 * Method 'findWhereMemberNoEquals'
	 * 
	 * @param memberNo
	 * @return List<DbsServerMemberTopic>
	 */
	public List<DbsServerMemberTopic> findWhereMemberNoEquals(int memberNo) throws DbsServerMemberTopicDaoException;

	/**
	 * Method 'findByDynamicSelect'
	 * 
	 * @param sqlWithParams SQL select clause, eg. "SELECT * from dbs_server_member_topic WHERE status_cd = ?"
	 * @param params array of objects to fill in parameters
	 * @return List<DbsServerMemberTopic> - List of DbsServerMemberTopic DTOs
	 */
	public List<DbsServerMemberTopic> findByDynamicSelect(String sqlWithParams, Object... params) throws DbsServerMemberTopicDaoException;

	/**
	 * Method 'findByDynamicWhere'
	 * 
	 * @param sqlWithParams SQL Select clause, eg. "SELECT * FROM foo WHERE status_cd = ?
	 * @param params array of objects to fill in parameters
	 * @return List<DbsServerMemberTopic> - List of DbsServerMemberTopic DTOs
	 */
	public List<DbsServerMemberTopic> findByDynamicWhere(String sqlWithParams, Object... params) throws DbsServerMemberTopicDaoException;

	/** 
	 * This method is a "all-in-one" primary key finder.
	 * 
	 * @param pk - the tablePk
	 * @return The DTO bean
	 */
	public DbsServerMemberTopic findByPrimaryKey(DbsServerMemberTopicPk pk) throws DbsServerMemberTopicDaoException;

} // end of interface
