package com.evdalor.common.master.dao;

import com.evdalor.common.master.dto.DbsConfigElement;
import com.evdalor.common.master.dto.DbsConfigElementPk;
import com.evdalor.common.master.exceptions.DbsConfigElementDaoException;

import java.util.List;

/**
 * Data access for DbsConfigElement rows, keyed by elementNo. Several finders come in pairs that
 * take the same argument. The findByDbsConfig and findWhereConfigNoEquals methods both take
 * configNo. The findByDbsConfigElement and findWhereParentElementNoEquals methods both take
 * parentElementNo. The findByDbsConfigElementType and findWhereElementTypeNoEquals methods both
 * take elementTypeNo. Because findByDbsConfigElement takes a parent number, it returns the
 * elements below that element, not the element itself; use findByPrimaryKey(int) to get the
 * element itself. The insert method declares no checked exception, while the others declare
 * DbsConfigElementDaoException.
 */
public interface DbsConfigElementDao {

 	/**
	 * Method 'insert'
	 * 
	 * @param dto
	 * @return DbsConfigElementPk
	 */
	public DbsConfigElementPk insert(DbsConfigElement dto);

 	/**
	 * Method 'update'
	 * 
	 * @param pk
	 * @param dto
	 */
	public void update(DbsConfigElementPk pk, DbsConfigElement dto) throws DbsConfigElementDaoException;

 	/**
	 * Method 'delete'
	 * 
	 * @param pk
	 */
	public void delete(DbsConfigElementPk pk) throws DbsConfigElementDaoException;

 	/**
	 * Method 'findByPrimaryKey'
	 * 
	 * @param elementNo
	 * @return DbsConfigElement
	 */
	public DbsConfigElement findByPrimaryKey(int elementNo) throws DbsConfigElementDaoException;

 	/**
	 * Method 'findAll'
	 * 
	 * @return List<DbsConfigElement>
	 */
	public List<DbsConfigElement> findAll() throws DbsConfigElementDaoException;

 	/**
	 * Method 'findByDbsConfig'
	 * 
	 * @param configNo
	 * @return List<DbsConfigElement>
	 */
	public List<DbsConfigElement> findByDbsConfig(int configNo) throws DbsConfigElementDaoException;

 	/**
	 * Method 'findByDbsConfigElement'
	 * 
	 * @param parentElementNo
	 * @return List<DbsConfigElement>
	 */
	public List<DbsConfigElement> findByDbsConfigElement(int parentElementNo) throws DbsConfigElementDaoException;

 	/**
	 * Method 'findByDbsConfigElementType'
	 * 
	 * @param elementTypeNo
	 * @return List<DbsConfigElement>
	 */
	public List<DbsConfigElement> findByDbsConfigElementType(int elementTypeNo) throws DbsConfigElementDaoException;

 	/**
	 * Method 'findWhereElementNoEquals'
	 * 
	 * @param elementNo
	 * @return List<DbsConfigElement>
	 */
	public List<DbsConfigElement> findWhereElementNoEquals(int elementNo) throws DbsConfigElementDaoException;

 	/**
	 * Method 'findWhereParentElementNoEquals'
	 * 
	 * @param parentElementNo
	 * @return List<DbsConfigElement>
	 */
	public List<DbsConfigElement> findWhereParentElementNoEquals(int parentElementNo) throws DbsConfigElementDaoException;

 	/**
	 * Method 'findWhereElementTypeNoEquals'
	 * 
	 * @param elementTypeNo
	 * @return List<DbsConfigElement>
	 */
	public List<DbsConfigElement> findWhereElementTypeNoEquals(int elementTypeNo) throws DbsConfigElementDaoException;

 	/**
	 * Method 'findWhereElementNameEquals'
	 * 
	 * @param elementName
	 * @return List<DbsConfigElement>
	 */
	public List<DbsConfigElement> findWhereElementNameEquals(String elementName) throws DbsConfigElementDaoException;

 	/**
	 * Method 'findWhereElementContentEquals'
	 * 
	 * @param elementContent
	 * @return List<DbsConfigElement>
	 */
	public List<DbsConfigElement> findWhereElementContentEquals(String elementContent) throws DbsConfigElementDaoException;

 	/**
	 * Method 'findWhereConfigNoEquals'
	 * 
	 * @param configNo
	 * @return List<DbsConfigElement>
	 */
	public List<DbsConfigElement> findWhereConfigNoEquals(int configNo) throws DbsConfigElementDaoException;

	/**
	 * Method 'findByDynamicSelect'
	 * 
	 * @param sqlWithParams SQL select clause, eg. "SELECT * from dbs_config_element WHERE status_cd = ?"
	 * @param params array of objects to fill in parameters
	 * @return List<DbsConfigElement> - List of DbsConfigElement DTOs
	 */
	public List<DbsConfigElement> findByDynamicSelect(String sqlWithParams, Object... params) throws DbsConfigElementDaoException;

	/**
	 * Method 'findByDynamicWhere'
	 * 
	 * @param sqlWithParams SQL Select clause, eg. "SELECT * FROM foo WHERE status_cd = ?
	 * @param params array of objects to fill in parameters
	 * @return List<DbsConfigElement> - List of DbsConfigElement DTOs
	 */
	public List<DbsConfigElement> findByDynamicWhere(String sqlWithParams, Object... params) throws DbsConfigElementDaoException;

	/** 
	 * This method is a "all-in-one" primary key finder.
	 * 
	 * @param pk - the tablePk
	 * @return The DTO bean
	 */
	public DbsConfigElement findByPrimaryKey(DbsConfigElementPk pk) throws DbsConfigElementDaoException;

} // end of interface
