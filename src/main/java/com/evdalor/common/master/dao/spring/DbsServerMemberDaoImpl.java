package com.evdalor.common.master.dao.spring;

import com.evdalor.common.master.dao.DbsServerMemberDao;
import com.evdalor.common.master.dto.DbsServerMember;
import com.evdalor.common.master.dto.DbsServerMemberPk;
import com.evdalor.common.master.exceptions.DbsServerMemberDaoException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class implements the DAO interface. This class is to be used for basic CRUD
 * operations on the 'dbs_server_member' table.
 *
 */
public class DbsServerMemberDaoImpl
         extends AbstractDAO
         implements ParameterizedRowMapper<DbsServerMember>, DbsServerMemberDao
{

	/** 
	 * The jdbc template used for query operations
	 */
	protected SimpleJdbcTemplate jdbcTemplate;
	protected DataSource dataSource;

	/**
	 * setDataSource must be called before any other method, because every statement runs through
	 * the template built here.
	 */
	public void setDataSource(DataSource dataSource)
	{
		this.dataSource = dataSource;
		jdbcTemplate = new SimpleJdbcTemplate(dataSource);
	}

	/** 
	 * Inserts a new row in the dbs_server_member table.
	 */
   @Transactional
   public DbsServerMemberPk insert( DbsServerMember dto )
   {
		// member_no comes from the dto and nothing is generated. Six primitive columns use their
		// null flags to send SQL NULL. String columns are bound as they are, so a null string also
		// becomes NULL. Parameter order must match the twelve listed columns.
		jdbcTemplate.update( "INSERT INTO " + getTableName() + " ( member_no, member_id, member_name, type_code, ip_address, public_ip_address, port, admin_port, role, status_code, start_time, last_update_time ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )",
			// parameters
			new Object [] { dto.getMemberNo(), dto.getMemberId(), dto.getMemberName(), dto.isTypeCodeNull() ? null : dto.getTypeCode(), dto.getIpAddress(), dto.getPublicIpAddress(), dto.isPortNull() ? null : dto.getPort(), dto.isAdminPortNull() ? null : dto.getAdminPort(), dto.getRole(), dto.isStatusCodeNull() ? null : dto.getStatusCode(), dto.isStartTimeNull() ? null : dto.getStartTime(), dto.isLastUpdateTimeNull() ? null : dto.getLastUpdateTime() } );

      // The key is built from the dto, not read back. Spring's unchecked data-access exceptions
      // from insert, update and delete pass through unwrapped, unlike in the finders.
      return dto.createPk();
   }
   
	/** 
	 * Updates a single row in the dbs_server_member table.
	 */
   @Transactional
   public void update(DbsServerMemberPk pk, DbsServerMember dto) throws DbsServerMemberDaoException
   {
		// member_no is also in the SET list, so an update can renumber a member. For example, pk 3
		// with a dto member number of 8 moves row 3 to 8. The WHERE value is the thirteenth
		// parameter and comes from pk, not dto. If no row matches, nothing is raised.
		jdbcTemplate.update( "UPDATE " + getTableName() + " SET member_no = ?, member_id = ?, member_name = ?, type_code = ?, ip_address = ?, public_ip_address = ?, port = ?, admin_port = ?, role = ?, status_code = ?, start_time = ?, last_update_time = ? WHERE member_no = ?",
			// parameters
			new Object [] { dto.getMemberNo(), dto.getMemberId(), dto.getMemberName(), dto.isTypeCodeNull() ? null : dto.getTypeCode(), dto.getIpAddress(), dto.getPublicIpAddress(), dto.isPortNull() ? null : dto.getPort(), dto.isAdminPortNull() ? null : dto.getAdminPort(), dto.getRole(), dto.isStatusCodeNull() ? null : dto.getStatusCode(), dto.isStartTimeNull() ? null : dto.getStartTime(), dto.isLastUpdateTimeNull() ? null : dto.getLastUpdateTime(), pk.getMemberNo() } );
   }
   
	/** 
	 * Deletes a single row in the dbs_server_member table.
	 */
   @Transactional
   public void delete( DbsServerMemberPk pk ) throws DbsServerMemberDaoException
   {
		// The affected-row count is ignored, so deleting a member that does not exist raises
		// nothing.
		jdbcTemplate.update( "DELETE FROM " + getTableName() + " WHERE member_no = ?", new Object [] { pk.getMemberNo() } );
   }	
   
	/** 
	 * Maps the current row of the passed in ResultSet to a DbsServerMember dto.
	 * @param rs the <code>ResultSet</code> to map (pre-initialized for the current row)
	 * @return the <code>DbsServerMember</code> dto mapped from the current row. Behaves like a ParameterizedRowMapper.
	 */
   public DbsServerMember mapRow( ResultSet rs, int row ) throws SQLException
   {
      DbsServerMember dto = new DbsServerMember();
			// Columns are read by position 1 to 12, matching the SELECT lists in this class.
			// member_no has no null check, so a NULL there maps to 0.
			dto.setMemberNo( rs.getInt( 1 ) );
			dto.setMemberId( rs.getString( 2 ) );
			dto.setMemberName( rs.getString( 3 ) );
			dto.setTypeCode( rs.getShort( 4 ) );
			// wasNull reports on the column just read, so each check must sit right after its
			// getter. A numeric getter returns 0 for NULL, and only the flag records the
			// difference.
			if (rs.wasNull()) 
			{
			dto.setTypeCodeNull( true );
 		}
			// String columns need no flag because getString returns null for SQL NULL.
			dto.setIpAddress( rs.getString( 5 ) );
			dto.setPublicIpAddress( rs.getString( 6 ) );
			dto.setPort( rs.getInt( 7 ) );
			if (rs.wasNull()) 
			{
			dto.setPortNull( true );
 		}
			dto.setAdminPort( rs.getInt( 8 ) );
			if (rs.wasNull()) 
			{
			dto.setAdminPortNull( true );
 		}
			dto.setRole( rs.getString( 9 ) );
			dto.setStatusCode( rs.getInt( 10 ) );
			if (rs.wasNull()) 
			{
			dto.setStatusCodeNull( true );
 		}
			dto.setStartTime( rs.getLong( 11 ) );
			if (rs.wasNull()) 
			{
			dto.setStartTimeNull( true );
 		}
			dto.setLastUpdateTime( rs.getLong( 12 ) );
			if (rs.wasNull()) 
			{
			dto.setLastUpdateTimeNull( true );
 		}
      
      return dto;
   }
   
   /**
    * Every statement in this class is built from this name.
    */
   public String getTableName()
   {
      return "dbs_server_member";
   }

	/** 
	 * Returns the rows from the dbs_server_member table that matches the specified primary-key value.
	 */
	@Transactional
 	public DbsServerMember findByPrimaryKey( int memberNo ) throws DbsServerMemberDaoException
	{
		try
		{		
			// Returns null when no member matches and the first row if several do. Failures are
			// rethrown as the DAO exception with the cause attached.
			List<DbsServerMember> list = jdbcTemplate.query( "SELECT member_no, member_id, member_name, type_code, ip_address, public_ip_address, port, admin_port, role, status_code, start_time, last_update_time FROM " + getTableName() + " WHERE member_no = ?", this, new Object[] { memberNo } );		
			return list.size()==0 ? null : list.get(0);
		}
		catch (Exception e) {
			throw new DbsServerMemberDaoException( "Query failed", e );
		}
		
	}	

	/** 
	 * Returns all rows from the dbs_server_member table.
	 */
	@Transactional
	public List<DbsServerMember> findAll() throws DbsServerMemberDaoException
	{
		try
		{	 		  
			return jdbcTemplate.query( "SELECT member_no, member_id, member_name, type_code, ip_address, public_ip_address, port, admin_port, role, status_code, start_time, last_update_time FROM " + getTableName() + " ORDER BY member_no", this );
		}
		catch (Exception e) {
			throw new DbsServerMemberDaoException( "Query failed", e );
		}
		
	}

	/** 
	 * Returns all rows from the dbs_server_member table that match the criteria 'MEMBER_NO = :memberNo'.
	 */
	@Transactional
	public List<DbsServerMember> findWhereMemberNoEquals( int memberNo ) throws DbsServerMemberDaoException
	{
		try
		{
			// All matched rows share the ordering value, so their order among themselves is left
			// to the database. The same holds for the other single-column finders.
			return jdbcTemplate.query( "SELECT member_no, member_id, member_name, type_code, ip_address, public_ip_address, port, admin_port, role, status_code, start_time, last_update_time FROM " + getTableName() + " WHERE member_no = ? ORDER BY member_no", this, new Object[] { new Integer(memberNo) } );
		}
		catch (Exception e) {
			throw new DbsServerMemberDaoException( "Query failed", e );
		}
	}

	/** 
	 * Returns all rows from the dbs_server_member table that match the criteria 'MEMBER_ID = :memberId'.
	 */
	@Transactional
	public List<DbsServerMember> findWhereMemberIdEquals( String memberId ) throws DbsServerMemberDaoException
	{
		try
		{
			// A null memberId compares as = NULL, which matches no row in SQL, so the result is
			// empty. The same holds for the other string finders.
			return jdbcTemplate.query( "SELECT member_no, member_id, member_name, type_code, ip_address, public_ip_address, port, admin_port, role, status_code, start_time, last_update_time FROM " + getTableName() + " WHERE member_id = ? ORDER BY member_id", this, new Object[] { memberId } );
		}
		catch (Exception e) {
			throw new DbsServerMemberDaoException( "Query failed", e );
		}
	}

	/** 
	 * Returns all rows from the dbs_server_member table that match the criteria 'MEMBER_NAME = :memberName'.
	 */
	@Transactional
	public List<DbsServerMember> findWhereMemberNameEquals( String memberName ) throws DbsServerMemberDaoException
	{
		try
		{
			return jdbcTemplate.query( "SELECT member_no, member_id, member_name, type_code, ip_address, public_ip_address, port, admin_port, role, status_code, start_time, last_update_time FROM " + getTableName() + " WHERE member_name = ? ORDER BY member_name", this, new Object[] { memberName } );
		}
		catch (Exception e) {
			throw new DbsServerMemberDaoException( "Query failed", e );
		}
	}

	/** 
	 * Returns all rows from the dbs_server_member table that match the criteria 'TYPE_CODE = :typeCode'.
	 */
	@Transactional
	public List<DbsServerMember> findWhereTypeCodeEquals( short typeCode ) throws DbsServerMemberDaoException
	{
		try
		{
			return jdbcTemplate.query( "SELECT member_no, member_id, member_name, type_code, ip_address, public_ip_address, port, admin_port, role, status_code, start_time, last_update_time FROM " + getTableName() + " WHERE type_code = ? ORDER BY type_code", this, new Object[] { new Short(typeCode) } );
		}
		catch (Exception e) {
			throw new DbsServerMemberDaoException( "Query failed", e );
		}
	}

	/** 
	 * Returns all rows from the dbs_server_member table that match the criteria 'IP_ADDRESS = :ipAddress'.
	 */
	@Transactional
	public List<DbsServerMember> findWhereIpAddressEquals( String ipAddress ) throws DbsServerMemberDaoException
	{
		try
		{
			return jdbcTemplate.query( "SELECT member_no, member_id, member_name, type_code, ip_address, public_ip_address, port, admin_port, role, status_code, start_time, last_update_time FROM " + getTableName() + " WHERE ip_address = ? ORDER BY ip_address", this, new Object[] { ipAddress } );
		}
		catch (Exception e) {
			throw new DbsServerMemberDaoException( "Query failed", e );
		}
	}

	/** 
	 * Returns all rows from the dbs_server_member table that match the criteria 'PUBLIC_IP_ADDRESS = :publicIpAddress'.
	 */
	@Transactional
	public List<DbsServerMember> findWherePublicIpAddressEquals( String publicIpAddress ) throws DbsServerMemberDaoException
	{
		try
		{
			return jdbcTemplate.query( "SELECT member_no, member_id, member_name, type_code, ip_address, public_ip_address, port, admin_port, role, status_code, start_time, last_update_time FROM " + getTableName() + " WHERE public_ip_address = ? ORDER BY public_ip_address", this, new Object[] { publicIpAddress } );
		}
		catch (Exception e) {
			throw new DbsServerMemberDaoException( "Query failed", e );
		}
	}

	/** 
	 * Returns all rows from the dbs_server_member table that match the criteria 'PORT = :port'.
	 */
	@Transactional
	public List<DbsServerMember> findWherePortEquals( int port ) throws DbsServerMemberDaoException
	{
		try
		{
			// A stored NULL port reads back as 0 with its null flag set. Searching for 0 does not
			// find it, because the comparison is made in SQL against NULL. The same holds for the
			// other numeric finders on nullable columns.
			return jdbcTemplate.query( "SELECT member_no, member_id, member_name, type_code, ip_address, public_ip_address, port, admin_port, role, status_code, start_time, last_update_time FROM " + getTableName() + " WHERE port = ? ORDER BY port", this, new Object[] { new Integer(port) } );
		}
		catch (Exception e) {
			throw new DbsServerMemberDaoException( "Query failed", e );
		}
	}

	/** 
	 * Returns all rows from the dbs_server_member table that match the criteria 'ADMIN_PORT = :adminPort'.
	 */
	@Transactional
	public List<DbsServerMember> findWhereAdminPortEquals( int adminPort ) throws DbsServerMemberDaoException
	{
		try
		{
			return jdbcTemplate.query( "SELECT member_no, member_id, member_name, type_code, ip_address, public_ip_address, port, admin_port, role, status_code, start_time, last_update_time FROM " + getTableName() + " WHERE admin_port = ? ORDER BY admin_port", this, new Object[] { new Integer(adminPort) } );
		}
		catch (Exception e) {
			throw new DbsServerMemberDaoException( "Query failed", e );
		}
	}

	/** 
	 * Returns all rows from the dbs_server_member table that match the criteria 'ROLE = :role'.
	 */
	@Transactional
	public List<DbsServerMember> findWhereRoleEquals( String role ) throws DbsServerMemberDaoException
	{
		try
		{
			return jdbcTemplate.query( "SELECT member_no, member_id, member_name, type_code, ip_address, public_ip_address, port, admin_port, role, status_code, start_time, last_update_time FROM " + getTableName() + " WHERE role = ? ORDER BY role", this, new Object[] { role } );
		}
		catch (Exception e) {
			throw new DbsServerMemberDaoException( "Query failed", e );
		}
	}

	/** 
	 * Returns all rows from the dbs_server_member table that match the criteria 'STATUS_CODE = :statusCode'.
	 */
	@Transactional
	public List<DbsServerMember> findWhereStatusCodeEquals( int statusCode ) throws DbsServerMemberDaoException
	{
		try
		{
			return jdbcTemplate.query( "SELECT member_no, member_id, member_name, type_code, ip_address, public_ip_address, port, admin_port, role, status_code, start_time, last_update_time FROM " + getTableName() + " WHERE status_code = ? ORDER BY status_code", this, new Object[] { new Integer(statusCode) } );
		}
		catch (Exception e) {
			throw new DbsServerMemberDaoException( "Query failed", e );
		}
	}

	/** 
	 * Returns all rows from the dbs_server_member table that match the criteria 'START_TIME = :startTime'.
	 */
	@Transactional
	public List<DbsServerMember> findWhereStartTimeEquals( long startTime ) throws DbsServerMemberDaoException
	{
		try
		{
			return jdbcTemplate.query( "SELECT member_no, member_id, member_name, type_code, ip_address, public_ip_address, port, admin_port, role, status_code, start_time, last_update_time FROM " + getTableName() + " WHERE start_time = ? ORDER BY start_time", this, new Object[] { new Long(startTime) } );
		}
		catch (Exception e) {
			throw new DbsServerMemberDaoException( "Query failed", e );
		}
	}

	/** 
	 * Returns all rows from the dbs_server_member table that match the criteria 'LAST_UPDATE_TIME = :lastUpdateTime'.
	 */
	@Transactional
	public List<DbsServerMember> findWhereLastUpdateTimeEquals( long lastUpdateTime ) throws DbsServerMemberDaoException
	{
		try
		{
			return jdbcTemplate.query( "SELECT member_no, member_id, member_name, type_code, ip_address, public_ip_address, port, admin_port, role, status_code, start_time, last_update_time FROM " + getTableName() + " WHERE last_update_time = ? ORDER BY last_update_time", this, new Object[] { new Long(lastUpdateTime) } );
		}
		catch (Exception e) {
			throw new DbsServerMemberDaoException( "Query failed", e );
		}
	}

	/** 
	 * Method 'findByDynamicSelect'
	 * 
	 * @param select The SQL select string
	 * @param args The parameters in the sql string
	 * @return List of DbsServerMember objects
	 */
	@Transactional
	public List<DbsServerMember> findByDynamicSelect(String select, Object... args) throws DbsServerMemberDaoException
	{
		try {
			// The caller's SQL must return the twelve columns in mapRow's order, and args bind to
			// its placeholders by position.
			return jdbcTemplate.query( select, this, args );
		}
		catch (Exception e) {
			throw new DbsServerMemberDaoException( "Query failed", e );
		}
	}

	/** 
	 * Method 'findByDynamicWhere'
	 * 
	 * @param whereClause The SQL where string
	 * @param args The parameters in the sql string
	 * @return List of DbsServerMember objects
	 */
	@Transactional
	public List<DbsServerMember> findByDynamicWhere(String whereClause, Object... args) throws DbsServerMemberDaoException
	{

		try {
			// whereClause is appended verbatim after " WHERE ", so an empty clause leaves a
			// dangling WHERE and the query fails. args fill the clause's placeholders in order.
			return jdbcTemplate.query( "SELECT member_no, member_id, member_name, type_code, ip_address, public_ip_address, port, admin_port, role, status_code, start_time, last_update_time FROM " + getTableName() + " WHERE " + whereClause, this, args);
		}
		catch (Exception e) {
			throw new DbsServerMemberDaoException( "Query failed", e );
		}
		
	}

	/**
	 * Method 'findByPrimaryKey'
	 * 
	 * @param pk
	 * @return DbsServerMember
	 */
	public DbsServerMember findByPrimaryKey(DbsServerMemberPk pk) throws DbsServerMemberDaoException
	{
		// A null pk throws a NullPointerException here that is not wrapped. The call is made on
		// this, so it does not pass through a Spring transaction proxy.
		return findByPrimaryKey( pk.getMemberNo() );
	}}
