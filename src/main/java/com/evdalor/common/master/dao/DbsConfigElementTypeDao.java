package com.evdalor.common.master.dao;

import com.evdalor.common.master.dto.DbsConfigElementType;
import com.evdalor.common.master.dto.DbsConfigElementTypePk;
import com.evdalor.common.master.exceptions.DbsConfigElementTypeDaoException;

import java.util.List;

/**
 * Data access for DbsConfigElementType rows, keyed by elementTypeNo. This is the same number that
 * the type finders in DbsConfigElementDao take. The findWhereElementTypeNoEquals method matches
 * that key but returns a list, so it holds at most one row. The name, description and template
 * finders each return lists. The insert method declares no checked exception, while the others
 * declare DbsConfigElementTypeDaoException. Both dynamic finders take SQL with ? placeholders that
 * params fill.
 */
public interface DbsConfigElementTypeDao {

 	/**
	 * Method 'insert'
	 * 
	 * @param dto
	 * @return DbsConfigElementTypePk
	 */
	public DbsConfigElementTypePk insert(DbsConfigElementType dto);

 	/**
	 * Method 'update'
	 * 
	 * @param pk
	 * @param dto
	 */
	public void update(DbsConfigElementTypePk pk, DbsConfigElementType dto) throws DbsConfigElementTypeDaoException;

 	/**
	 * Method 'delete'
	 * 
	 * @param pk
	 */
	public void delete(DbsConfigElementTypePk pk) throws DbsConfigElementTypeDaoException;

 	/**
	 * Method 'findByPrimaryKey'
	 * 
	 * @param elementTypeNo
	 * @return DbsConfigElementType
	 */
	public DbsConfigElementType findByPrimaryKey(int elementTypeNo) throws DbsConfigElementTypeDaoException;

 	/**
	 * Method 'findAll'
	 * 
	 * @return List<DbsConfigElementType>
	 */
	public List<DbsConfigElementType> findAll() throws DbsConfigElementTypeDaoException;

 	/**
	 * Method 'findWhereElementTypeNoEquals'
	 * 
	 * @param elementTypeNo
	 * @return List<DbsConfigElementType>
	 */
	public List<DbsConfigElementType> findWhereElementTypeNoEquals(int elementTypeNo) throws DbsConfigElementTypeDaoException;

 	/**
	 * Method 'findWhereElementTypeNameEquals'
	 * 
	 * @param elementTypeName
	 * @return List<DbsConfigElementType>
	 */
	public List<DbsConfigElementType> findWhereElementTypeNameEquals(String elementTypeName) throws DbsConfigElementTypeDaoException;

 	/**
	 * Method 'findWhereElementTypeDescriptionEquals'
	 * 
	 * @param elementTypeDescription
	 * @return List<DbsConfigElementType>
	 */
	public List<DbsConfigElementType> findWhereElementTypeDescriptionEquals(String elementTypeDescription) throws DbsConfigElementTypeDaoException;

 	/**
	 * Method 'findWhereElementTypeTemplateEquals'
	 * 
	 * @param elementTypeTemplate
	 * @return List<DbsConfigElementType>
	 */
	public List<DbsConfigElementType> findWhereElementTypeTemplateEquals(String elementTypeTemplate) throws DbsConfigElementTypeDaoException;

	/**
	 * Method 'findByDynamicSelect'
	 * 
	 * @param sqlWithParams SQL select clause, eg. "SELECT * from dbs_config_element_type WHERE status_cd = ?"
	 * @param params array of objects to fill in parameters
	 * @return List<DbsConfigElementType> - List of DbsConfigElementType DTOs
	 */
	public List<DbsConfigElementType> findByDynamicSelect(String sqlWithParams, Object... params) throws DbsConfigElementTypeDaoException;

	/**
	 * Method 'findByDynamicWhere'
	 * 
	 * @param sqlWithParams SQL Select clause, eg. "SELECT * FROM foo WHERE status_cd = ?
	 * @param params array of objects to fill in parameters
	 * @return List<DbsConfigElementType> - List of DbsConfigElementType DTOs
	 */
	public List<DbsConfigElementType> findByDynamicWhere(String sqlWithParams, Object... params) throws DbsConfigElementTypeDaoException;

	/** 
	 * This method is a "all-in-one" primary key finder.
	 * 
	 * @param pk - the tablePk
	 * @return The DTO bean
	 */
	public DbsConfigElementType findByPrimaryKey(DbsConfigElementTypePk pk) throws DbsConfigElementTypeDaoException;

} // end of interface
