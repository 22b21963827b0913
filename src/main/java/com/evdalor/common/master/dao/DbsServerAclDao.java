package com.evdalor.common.master.dao;

import com.evdalor.common.master.dto.DbsServerAcl;
import com.evdalor.common.master.dto.DbsServerAclPk;
import com.evdalor.common.master.exceptions.DbsServerAclDaoException;

import java.util.List;

/**
 * Data access for DbsServerAcl rows, keyed by aclNo. The ipMask field is held and matched as a
 * String. The insert method declares no checked exception, while the others declare
 * DbsServerAclDaoException. Both dynamic finders take SQL with ? placeholders that params fill.
 */
public interface DbsServerAclDao {

 	/**
	 * Method 'insert'
	 * 
	 * @param dto
	 * @return DbsServerAclPk
	 */
	public DbsServerAclPk insert(DbsServerAcl dto);

 	/**
	 * Method 'update'
	 * 
	 * @param pk
	 * @param dto
	 */
	public void update(DbsServerAclPk pk, DbsServerAcl dto) throws DbsServerAclDaoException;

 	/**
	 * Method 'delete'
	 * 
	 * @param pk
	 */
	public void delete(DbsServerAclPk pk) throws DbsServerAclDaoException;

 	/**
	 * Method 'findByPrimaryKey'
	 * 
	 * @param aclNo
	 * @return DbsServerAcl
	 */
	public DbsServerAcl findByPrimaryKey(int aclNo) throws DbsServerAclDaoException;

 	/**
	 * Method 'findAll'
	 * 
	 * @return List<DbsServerAcl>
	 */
	public List<DbsServerAcl> findAll() throws DbsServerAclDaoException;

 	/**
	 * Method 'findWhereAclNoEquals'
	 * 
	 * @param aclNo
	 * @return List<DbsServerAcl>
	 */
	public List<DbsServerAcl> findWhereAclNoEquals(int aclNo) throws DbsServerAclDaoException;

 	/**
	 * Method 'findWhereIpMaskEquals'
	 * 
	 * @param ipMask
	 * @return List<DbsServerAcl>
	 */
	public List<DbsServerAcl> findWhereIpMaskEquals(String ipMask) throws DbsServerAclDaoException;

	/**
	 * Method 'findByDynamicSelect'
	 * 
	 * @param sqlWithParams SQL select clause, eg. "SELECT * from dbs_server_acl WHERE status_cd = ?"
	 * @param params array of objects to fill in parameters
	 * @return List<DbsServerAcl> - List of DbsServerAcl DTOs
	 */
	public List<DbsServerAcl> findByDynamicSelect(String sqlWithParams, Object... params) throws DbsServerAclDaoException;

	/**
	 * Method 'findByDynamicWhere'
	 * 
	 * @param sqlWithParams SQL Select clause, eg. "SELECT * FROM foo WHERE status_cd = ?
	 * @param params array of objects to fill in parameters
	 * @return List<DbsServerAcl> - List of DbsServerAcl DTOs
	 */
	public List<DbsServerAcl> findByDynamicWhere(String sqlWithParams, Object... params) throws DbsServerAclDaoException;

	/** 
	 * This method is a "all-in-one" primary key finder.
	 * 
	 * @param pk - the tablePk
	 * @return The DTO bean
	 */
	public DbsServerAcl findByPrimaryKey(DbsServerAclPk pk) throws DbsServerAclDaoException;

} // end of interface
