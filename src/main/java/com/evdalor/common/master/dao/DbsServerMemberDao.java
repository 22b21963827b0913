package com.evdalor.common.master.dao;

import com.evdalor.common.master.dto.DbsServerMember;
import com.evdalor.common.master.dto.DbsServerMemberPk;
import com.evdalor.common.master.exceptions.DbsServerMemberDaoException;

import java.util.List;

/**
 * Data access for DbsServerMember rows, keyed by memberNo. The memberId field is a separate String
 * field, so findWhereMemberIdEquals returns a list. The typeCode field is a short and needs a cast
 * for int literals, while statusCode is an int, so the two code finders do not take the same
 * argument type. The startTime and lastUpdateTime fields are longs rather than Dates. The
 * ipAddress and publicIpAddress fields are separate columns with separate finders. The insert
 * method declares no checked exception, while the others declare DbsServerMemberDaoException.
 */
public interface DbsServerMemberDao {

 	/**
	 * Method 'insert'
	 * 
	 * @param dto
	 * @return DbsServerMemberPk
	 */
	public DbsServerMemberPk insert(DbsServerMember dto);

 	/**
	 * Method 'update'
	 * 
	 * @param pk
	 * @param dto
	 */
	public void update(DbsServerMemberPk pk, DbsServerMember dto) throws DbsServerMemberDaoException;

 	/**
	 * Method 'delete'
	 * 
	 * @param pk
	 */
	public void delete(DbsServerMemberPk pk) throws DbsServerMemberDaoException;

 	/**
	 * Method 'findByPrimaryKey'
	 * 
	 * @param memberNo
	 * @return DbsServerMember
	 */
	public DbsServerMember findByPrimaryKey(int memberNo) throws DbsServerMemberDaoException;

 	/**
	 * Method 'findAll'
	 * 
	 * @return List<DbsServerMember>
	 */
	public List<DbsServerMember> findAll() throws DbsServerMemberDaoException;

 	/**
	 * Method 'findWhereMemberNoEquals'
	 * 
	 * @param memberNo
	 * @return List<DbsServerMember>
	 */
	public List<DbsServerMember> findWhereMemberNoEquals(int memberNo) throws DbsServerMemberDaoException;

 	/**
	 * Method 'findWhereMemberIdEquals'
	 * 
	 * @param memberId
	 * @return List<DbsServerMember>
	 */
	public List<DbsServerMember> findWhereMemberIdEquals(String memberId) throws DbsServerMemberDaoException;

 	/**
	 * Method 'findWhereMemberNameEquals'
	 * 
	 * @param memberName
	 * @return List<DbsServerMember>
	 */
	public List<DbsServerMember> findWhereMemberNameEquals(String memberName) throws DbsServerMemberDaoException;

 	/**
	 * Method 'findWhereTypeCodeEquals'
	 * 
	 * @param typeCode
	 * @return List<DbsServerMember>
	 */
	public List<DbsServerMember> findWhereTypeCodeEquals(short typeCode) throws DbsServerMemberDaoException;

 	/**
	 * Method 'findWhereIpAddressEquals'
	 * 
	 * @param ipAddress
	 * @return List<DbsServerMember>
	 */
	public List<DbsServerMember> findWhereIpAddressEquals(String ipAddress) throws DbsServerMemberDaoException;

 	/**
	 * Method 'findWherePublicIpAddressEquals'
	 * 
	 * @param publicIpAddress
	 * @return List<DbsServerMember>
	 */
	public List<DbsServerMember> findWherePublicIpAddressEquals(String publicIpAddress) throws DbsServerMemberDaoException;

 	/**
	 * Method 'findWherePortEquals'
	 * 
	 * @param port
	 * @return List<DbsServerMember>
	 */
	public List<DbsServerMember> findWherePortEquals(int port) throws DbsServerMemberDaoException;

 	/**
	 * Method 'findWhereAdminPortEquals'
	 * 
	 * @param adminPort
	 * @return List<DbsServerMember>
	 */
	public List<DbsServerMember> findWhereAdminPortEquals(int adminPort) throws DbsServerMemberDaoException;

 	/**
	 * Method 'findWhereRoleEquals'
	 * 
	 * @param role
	 * @return List<DbsServerMember>
	 */
	public List<DbsServerMember> findWhereRoleEquals(String role) throws DbsServerMemberDaoException;

 	/**
	 * Method 'findWhereStatusCodeEquals'
	 * 
	 * @param statusCode
	 * @return List<DbsServerMember>
	 */
	public List<DbsServerMember> findWhereStatusCodeEquals(int statusCode) throws DbsServerMemberDaoException;

 	/**
	 * Method 'findWhereStartTimeEquals'
	 * 
	 * @param startTime
	 * @return List<DbsServerMember>
	 */
	public List<DbsServerMember> findWhereStartTimeEquals(long startTime) throws DbsServerMemberDaoException;

 	/**
	 * Method 'findWhereLastUpdateTimeEquals'
	 * 
	 * @param lastUpdateTime
	 * @return List<DbsServerMember>
	 */
	public List<DbsServerMember> findWhereLastUpdateTimeEquals(long lastUpdateTime) throws DbsServerMemberDaoException;

	/**
	 * Method 'findByDynamicSelect'
	 * 
	 * @param sqlWithParams SQL select clause, eg. "SELECT * from dbs_server_member WHERE status_cd = ?"
	 * @param params array of objects to fill in parameters
	 * @return List<DbsServerMember> - List of DbsServerMember DTOs
	 */
	public List<DbsServerMember> findByDynamicSelect(String sqlWithParams, Object... params) throws DbsServerMemberDaoException;

	/**
	 * Method 'findByDynamicWhere'
	 * 
	 * @param sqlWithParams SQL Select clause, eg. "SELECT * FROM foo WHERE status_cd = ?
	 * @param params array of objects to fill in parameters
	 * @return List<DbsServerMember> - List of DbsServerMember DTOs
	 */
	public List<DbsServerMember> findByDynamicWhere(String sqlWithParams, Object... params) throws DbsServerMemberDaoException;

	/** 
	 * This method is a "all-in-one" primary key finder.
	 * 
	 * @param pk - the tablePk
	 * @return The DTO bean
	 */
	public DbsServerMember findByPrimaryKey(DbsServerMemberPk pk) throws DbsServerMemberDaoException;

} // end of interface
