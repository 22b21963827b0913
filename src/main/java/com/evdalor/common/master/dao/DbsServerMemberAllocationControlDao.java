package com.evdalor.common.master.dao;

import com.evdalor.common.master.dto.DbsServerMemberAllocationControl;
import com.evdalor.common.master.dto.DbsServerMemberAllocationControlPk;
import com.evdalor.common.master.exceptions.DbsServerMemberAllocationControlDaoException;

import java.util.List;

/**
 * Data access for DbsServerMemberAllocationControl rows, keyed by allocationControlNo. The
 * typeCode field is a short, so an int literal needs a cast, as in findWhereTypeCodeEquals((short)
 * 1). The lastAllocationTimestamp field is a long rather than a Date as in DbsConfigDao, so
 * callers pass the raw number in the same unit as the stored value. The insert method declares no
 * checked exception, while the others declare DbsServerMemberAllocationControlDaoException. Both
 * dynamic finders take SQL with ? placeholders that params fill.
 */
public interface DbsServerMemberAllocationControlDao {

 	/**
	 * Method 'insert'
	 * 
	 * @param dto
	 * @return DbsServerMemberAllocationControlPk
	 */
	public DbsServerMemberAllocationControlPk insert(DbsServerMemberAllocationControl dto);

 	/**
	 * Method 'update'
	 * 
	 * @param pk
	 * @param dto
	 */
	public void update(DbsServerMemberAllocationControlPk pk, DbsServerMemberAllocationControl dto) throws DbsServerMemberAllocationControlDaoException;

 	/**
	 * Method 'delete'
	 * 
	 * @param pk
	 */
	public void delete(DbsServerMemberAllocationControlPk pk) throws DbsServerMemberAllocationControlDaoException;

 	/**
	 * Method 'findByPrimaryKey'
	 * 
	 * @param allocationControlNo
	 * @return DbsServerMemberAllocationControl
	 */
	public DbsServerMemberAllocationControl findByPrimaryKey(int allocationControlNo) throws DbsServerMemberAllocationControlDaoException;

 	/**
	 * Method 'findAll'
	 * 
	 * @return List<DbsServerMemberAllocationControl>
	 */
	public List<DbsServerMemberAllocationControl> findAll() throws DbsServerMemberAllocationControlDaoException;

 	/**
	 * Method 'findWhereAllocationControlNoEquals'
	 * 
	 * @param allocationControlNo
	 * @return List<DbsServerMemberAllocationControl>
	 */
	public List<DbsServerMemberAllocationControl> findWhereAllocationControlNoEquals(int allocationControlNo) throws DbsServerMemberAllocationControlDaoException;

 	/**
	 * Method 'findWhereTypeCodeEquals'
	 * 
	 * @param typeCode
	 * @return List<DbsServerMemberAllocationControl>
	 */
	public List<DbsServerMemberAllocationControl> findWhereTypeCodeEquals(short typeCode) throws DbsServerMemberAllocationControlDaoException;

 	/**
	 * Method 'findWhereLastMemberNoEquals'
	 * 
	 * @param lastMemberNo
	 * @return List<DbsServerMemberAllocationControl>
	 */
	public List<DbsServerMemberAllocationControl> findWhereLastMemberNoEquals(int lastMemberNo) throws DbsServerMemberAllocationControlDaoException;

 	/**
	 * Method 'findWhereLastAllocationTimestampEquals'
	 * 
	 * @param lastAllocationTimestamp
	 * @return List<DbsServerMemberAllocationControl>
	 */
	public List<DbsServerMemberAllocationControl> findWhereLastAllocationTimestampEquals(long lastAllocationTimestamp) throws DbsServerMemberAllocationControlDaoException;

	/**
	 * Method 'findByDynamicSelect'
	 * 
	 * @param sqlWithParams SQL select clause, eg. "SELECT * from dbs_server_member_allocation_control WHERE status_cd = ?"
	 * @param params array of objects to fill in parameters
	 * @return List<DbsServerMemberAllocationControl> - List of DbsServerMemberAllocationControl DTOs
	 */
	public List<DbsServerMemberAllocationControl> findByDynamicSelect(String sqlWithParams, Object... params) throws DbsServerMemberAllocationControlDaoException;

	/**
	 * Method 'findByDynamicWhere'
	 * 
	 * @param sqlWithParams SQL Select clause, eg. "SELECT * FROM foo WHERE status_cd = ?
	 * @param params array of objects to fill in parameters
	 * @return List<DbsServerMemberAllocationControl> - List of DbsServerMemberAllocationControl DTOs
	 */
	public List<DbsServerMemberAllocationControl> findByDynamicWhere(String sqlWithParams, Object... params) throws DbsServerMemberAllocationControlDaoException;

	/** 
	 * This method is a "all-in-one" primary key finder.
	 * 
	 * @param pk - the tablePk
	 * @return The DTO bean
	 */
	public DbsServerMemberAllocationControl findByPrimaryKey(DbsServerMemberAllocationControlPk pk) throws DbsServerMemberAllocationControlDaoException;

} // end of interface
