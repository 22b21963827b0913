package com.evdalor.common.master.dao.spring;

import com.evdalor.common.master.dao.DbsServerMemberAllocationControlDao;
import com.evdalor.common.master.dto.DbsServerMemberAllocationControl;
import com.evdalor.common.master.dto.DbsServerMemberAllocationControlPk;
import com.evdalor.common.master.exceptions.DbsServerMemberAllocationControlDaoException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class implements the DAO interface. This class is to be used for basic CRUD
 * operations on the 'dbs_server_member_allocation_control' table.
 *
 */
public class DbsServerMemberAllocationControlDaoImpl
         extends AbstractDAO
         implements ParameterizedRowMapper<DbsServerMemberAllocationControl>, DbsServerMemberAllocationControlDao
{

	/** 
	 * The jdbc template used for query operations
	 */
	protected SimpleJdbcTemplate jdbcTemplate;
	protected DataSource dataSource;

	/**
	 * setDataSource must be called before any other method, because every statement runs through
	 * the template built here from the data source.
	 */
	public void setDataSource(DataSource dataSource)
	{
		this.dataSource = dataSource;
		jdbcTemplate = new SimpleJdbcTemplate(dataSource);
	}

	/** 
	 * Inserts a new row in the dbs_server_member_allocation_control table.
	 */
   @Transactional
   public DbsServerMemberAllocationControlPk insert( DbsServerMemberAllocationControl dto )
   {
		// The allocation number is taken from the dto as given and nothing is generated. When the
		// null flag is set, SQL NULL is sent for last_member_no instead of the primitive's value.
		// The other three columns are always bound from their getters.
		jdbcTemplate.update( "INSERT INTO " + getTableName() + " ( allocation_control_no, type_code, last_member_no, last_allocation_timestamp ) VALUES ( ?, ?, ?, ? )",
			// parameters
			new Object [] { dto.getAllocationControlNo(), dto.getTypeCode(), dto.isLastMemberNoNull() ? null : dto.getLastMemberNo(), dto.getLastAllocationTimestamp() } );

      // The key is built from the dto, not read back from the database. Spring's unchecked
      // data-access exceptions from insert, update and delete pass through unwrapped, unlike in
      // the finders.
      return dto.createPk();
   }
   
	/** 
	 * Updates a single row in the dbs_server_member_allocation_control table.
	 */
   @Transactional
   public void update(DbsServerMemberAllocationControlPk pk, DbsServerMemberAllocationControl dto) throws DbsServerMemberAllocationControlDaoException
   {
		// allocation_control_no is also in the SET list, so an update can renumber the row. For
		// example, pk 5 with a dto number of 7 moves row 5 to 7. If no row matches, the table is
		// left unchanged and nothing is raised.
		jdbcTemplate.update( "UPDATE " + getTableName() + " SET allocation_control_no = ?, type_code = ?, last_member_no = ?, last_allocation_timestamp = ? WHERE allocation_control_no = ?",
			// parameters
			new Object [] { dto.getAllocationControlNo(), dto.getTypeCode(), dto.isLastMemberNoNull() ? null : dto.getLastMemberNo(), dto.getLastAllocationTimestamp(), pk.getAllocationControlNo() } );
   }
   
	/** 
	 * Deletes a single row in the dbs_server_member_allocation_control table.
	 */
   @Transactional
   public void delete( DbsServerMemberAllocationControlPk pk ) throws DbsServerMemberAllocationControlDaoException
   {
		// The affected-row count is dropped, so deleting a missing key is silent.
		jdbcTemplate.update( "DELETE FROM " + getTableName() + " WHERE allocation_control_no = ?", new Object [] { pk.getAllocationControlNo() } );
   }	
   
	/** 
	 * Maps the current row of the passed in ResultSet to a DbsServerMemberAllocationControl dto.
	 * @param rs the <code>ResultSet</code> to map (pre-initialized for the current row)
	 * @return the <code>DbsServerMemberAllocationControl</code> dto mapped from the current row. Behaves like a ParameterizedRowMapper.
	 */
   public DbsServerMemberAllocationControl mapRow( ResultSet rs, int row ) throws SQLException
   {
      DbsServerMemberAllocationControl dto = new DbsServerMemberAllocationControl();
			// Columns are read by position, so every SELECT mapped here must list the four columns
			// in this order.
			dto.setAllocationControlNo( rs.getInt( 1 ) );
			dto.setTypeCode( rs.getShort( 2 ) );
			// wasNull refers to the last column read, so it must follow getInt(3) directly. getInt
			// returns 0 for NULL, and only the flag tells the two apart. Columns 1, 2 and 4 have
			// no such check, so a NULL there maps to 0.
			dto.setLastMemberNo( rs.getInt( 3 ) );
			if (rs.wasNull()) 
			{
			dto.setLastMemberNoNull( true );
 		}
			dto.setLastAllocationTimestamp( rs.getLong( 4 ) );
      
      return dto;
   }
   
   /**
    * Every statement in this class is built from this name.
    */
   public String getTableName()
   {
      return "dbs_server_member_allocation_control";
   }

	/** 
	 * Returns the rows from the dbs_server_member_allocation_control table that matches the specified primary-key value.
	 */
	@Transactional
 	public DbsServerMemberAllocationControl findByPrimaryKey( int allocationControlNo ) throws DbsServerMemberAllocationControlDaoException
	{
		try
		{		
			// Returns null when no row matches and the first row if several do. Any failure is
			// rethrown as the DAO exception with the cause attached.
			List<DbsServerMemberAllocationControl> list = jdbcTemplate.query( "SELECT allocation_control_no, type_code, last_member_no, last_allocation_timestamp FROM " + getTableName() + " WHERE allocation_control_no = ?", this, new Object[] { allocationControlNo } );		
			return list.size()==0 ? null : list.get(0);
		}
		catch (Exception e) {
			throw new DbsServerMemberAllocationControlDaoException( "Query failed", e );
		}
		
	}	

	/** 
	 * Returns all rows from the dbs_server_member_allocation_control table.
	 */
	@Transactional
	public List<DbsServerMemberAllocationControl> findAll() throws DbsServerMemberAllocationControlDaoException
	{
		try
		{	 		  
			return jdbcTemplate.query( "SELECT allocation_control_no, type_code, last_member_no, last_allocation_timestamp FROM " + getTableName() + " ORDER BY allocation_control_no", this );
		}
		catch (Exception e) {
			throw new DbsServerMemberAllocationControlDaoException( "Query failed", e );
		}
		
	}

	/** 
	 * Returns all rows from the dbs_server_member_allocation_control table that match the criteria 'ALLOCATION_CONTROL_NO = :allocationControlNo'.
	 */
	@Transactional
	public List<DbsServerMemberAllocationControl> findWhereAllocationControlNoEquals( int allocationControlNo ) throws DbsServerMemberAllocationControlDaoException
	{
		try
		{
			// All matched rows share the ordering value, so their order among themselves is left
			// to the database.
			return jdbcTemplate.query( "SELECT allocation_control_no, type_code, last_member_no, last_allocation_timestamp FROM " + getTableName() + " WHERE allocation_control_no = ? ORDER BY allocation_control_no", this, new Object[] { new Integer(allocationControlNo) } );
		}
		catch (Exception e) {
			throw new DbsServerMemberAllocationControlDaoException( "Query failed", e );
		}
	}

	/** 
	 * Returns all rows from the dbs_server_member_allocation_control table that match the criteria 'TYPE_CODE = :typeCode'.
	 */
	@Transactional
	public List<DbsServerMemberAllocationControl> findWhereTypeCodeEquals( short typeCode ) throws DbsServerMemberAllocationControlDaoException
	{
		try
		{
			return jdbcTemplate.query( "SELECT allocation_control_no, type_code, last_member_no, last_allocation_timestamp FROM " + getTableName() + " WHERE type_code = ? ORDER BY type_code", this, new Object[] { new Short(typeCode) } );
		}
		catch (Exception e) {
			throw new DbsServerMemberAllocationControlDaoException( "Query failed", e );
		}
	}

	/** 
	 * Returns all rows from the dbs_server_member_allocation_control table that match the criteria 'LAST_MEMBER_NO = :lastMemberNo'.
	 */
	@Transactional
	public List<DbsServerMemberAllocationControl> findWhereLastMemberNoEquals( int lastMemberNo ) throws DbsServerMemberAllocationControlDaoException
	{
		try
		{
			return jdbcTemplate.query( "SELECT allocation_control_no, type_code, last_member_no, last_allocation_timestamp FROM " + getTableName() + " WHERE last_member_no = ? ORDER BY last_member_no", this, new Object[] { new Integer(lastMemberNo) } );
		}
		catch (Exception e) {
			throw new DbsServerMemberAllocationControlDaoException( "Query failed", e );
		}
	}

	/** 
	 * Returns all rows from the dbs_server_member_allocation_control table that match the criteria 'LAST_ALLOCATION_TIMESTAMP = :lastAllocationTimestamp'.
	 */
	@Transactional
	public List<DbsServerMemberAllocationControl> findWhereLastAllocationTimestampEquals( long lastAllocationTimestamp ) throws DbsServerMemberAllocationControlDaoException
	{
		try
		{
			return jdbcTemplate.query( "SELECT allocation_control_no, type_code, last_member_no, last_allocation_timestamp FROM " + getTableName() + " WHERE last_allocation_timestamp = ? ORDER BY last_allocation_timestamp", this, new Object[] { new Long(lastAllocationTimestamp) } );
		}
		catch (Exception e) {
			throw new DbsServerMemberAllocationControlDaoException( "Query failed", e );
		}
	}

	/** 
	 * Method 'findByDynamicSelect'
	 * 
	 * @param select The SQL select string
	 * @param args The parameters in the sql string
	 * @return List of DbsServerMemberAllocationControl objects
	 */
	@Transactional
	public List<DbsServerMemberAllocationControl> findByDynamicSelect(String select, Object... args) throws DbsServerMemberAllocationControlDaoException
	{
		try {
			// The caller's SQL must return the four columns in mapRow's order, and args bind to
			// its placeholders by position.
			return jdbcTemplate.query( select, this, args );
		}
		catch (Exception e) {
			throw new DbsServerMemberAllocationControlDaoException( "Query failed", e );
		}
	}

	/** 
	 * Method 'findByDynamicWhere'
	 * 
	 * @param whereClause The SQL where string
	 * @param args The parameters in the sql string
	 * @return List of DbsServerMemberAllocationControl objects
	 */
	@Transactional
	public List<DbsServerMemberAllocationControl> findByDynamicWhere(String whereClause, Object... args) throws DbsServerMemberAllocationControlDaoException
	{

		try {
			// whereClause is appended verbatim after " WHERE ", so an empty clause leaves a
			// dangling WHERE and the query fails. args fill the clause's placeholders in order.
			return jdbcTemplate.query( "SELECT allocation_control_no, type_code, last_member_no, last_allocation_timestamp FROM " + getTableName() + " WHERE " + whereClause, this, args);
		}
		catch (Exception e) {
			throw new DbsServerMemberAllocationControlDaoException( "Query failed", e );
		}
		
	}

	/**
	 * Method 'findByPrimaryKey'
	 * 
	 * @param pk
	 * @return DbsServerMemberAllocationControl
	 */
	public DbsServerMemberAllocationControl findByPrimaryKey(DbsServerMemberAllocationControlPk pk) throws DbsServerMemberAllocationControlDaoException
	{
		// A null pk throws a NullPointerException here that is not wrapped. The call is made on
		// this, so it does not pass through a Spring transaction proxy.
		return findByPrimaryKey( pk.getAllocationControlNo() );
	}}
