package com.evdalor.common.master.dao;

import com.evdalor.common.master.dto.CoCode;
import com.evdalor.common.master.dto.CoCodePk;
import com.evdalor.common.master.exceptions.CoCodeDaoException;

import java.util.List;

/**
 * Data access for CoCode rows. The three-argument findByPrimaryKey shows that a row is identified
 * by table name, column name and code together, so each single-field finder returns a list. The
 * code is a short, so an int literal needs a cast, as in findWhereCodeEquals((short) 3). The
 * insert method declares no checked exception, while the others declare CoCodeDaoException, so a
 * failing insert can only surface as an unchecked exception. Both dynamic finders take SQL with ?
 * placeholders that params fill.
 */
public interface CoCodeDao {

 	/**
	 * Method 'insert'
	 * 
	 * @param dto
	 * @return CoCodePk
	 */
	public CoCodePk insert(CoCode dto);

 	/**
	 * Method 'update'
	 * 
	 * @param pk
	 * @param dto
	 */
	public void update(CoCodePk pk, CoCode dto) throws CoCodeDaoException;

 	/**
	 * Method 'delete'
	 * 
	 * @param pk
	 */
	public void delete(CoCodePk pk) throws CoCodeDaoException;

 	/**
	 * Method 'findByPrimaryKey'
	 * 
	 * @param tableName
	 * @param columnName
	 * @param code
	 * @return CoCode
	 */
	public CoCode findByPrimaryKey(String tableName, String columnName, short code) throws CoCodeDaoException;

 	/**
	 * Method 'findAll'
	 * 
	 * @return List<CoCode>
	 */
	public List<CoCode> findAll() throws CoCodeDaoException;

 	/**
	 * Method 'findWhereTableNameEquals'
	 * 
	 * @param tableName
	 * @return List<CoCode>
	 */
	public List<CoCode> findWhereTableNameEquals(String tableName) throws CoCodeDaoException;

 	/**
	 * Method 'findWhereColumnNameEquals'
	 * 
	 * @param columnName
	 * @return List<CoCode>
	 */
	public List<CoCode> findWhereColumnNameEquals(String columnName) throws CoCodeDaoException;

 	/**
	 * Method 'findWhereCodeEquals'
	 * 
	 * @param code
	 * @return List<CoCode>
	 */
	public List<CoCode> findWhereCodeEquals(short code) throws CoCodeDaoException;

 	/**
	 * Method 'findWhereCodeNameEquals'
	 * 
	 * @param codeName
	 * @return List<CoCode>
	 */
	public List<CoCode> findWhereCodeNameEquals(String codeName) throws CoCodeDaoException;

 	/**
	 * Method 'findWhereShortNameEquals'
	 * 
	 * @param shortName
	 * @return List<CoCode>
	 */
	public List<CoCode> findWhereShortNameEquals(String shortName) throws CoCodeDaoException;

 	/**
	 * Method 'findWhereCodeDescriptionEquals'
	 * 
	 * @param codeDescription
	 * @return List<CoCode>
	 */
	public List<CoCode> findWhereCodeDescriptionEquals(String codeDescription) throws CoCodeDaoException;

	/**
	 * Method 'findByDynamicSelect'
	 * 
	 * @param sqlWithParams SQL select clause, eg. "SELECT * from co_code WHERE status_cd = ?"
	 * @param params array of objects to fill in parameters
	 * @return List<CoCode> - List of CoCode DTOs
	 */
	public List<CoCode> findByDynamicSelect(String sqlWithParams, Object... params) throws CoCodeDaoException;

	/**
	 * Method 'findByDynamicWhere'
	 * 
	 * @param sqlWithParams SQL Select clause, eg. "SELECT * FROM foo WHERE status_cd = ?
	 * @param params array of objects to fill in parameters
	 * @return List<CoCode> - List of CoCode DTOs
	 */
	public List<CoCode> findByDynamicWhere(String sqlWithParams, Object... params) throws CoCodeDaoException;

	/** 
	 * This method is a "all-in-one" primary key finder.
	 * 
	 * @param pk - the tablePk
	 * @return The DTO bean
	 */
	public CoCode findByPrimaryKey(CoCodePk pk) throws CoCodeDaoException;

} // end of interface
