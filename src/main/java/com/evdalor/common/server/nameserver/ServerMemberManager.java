/*
 * Allocates server members of a given type in round-robin order and lists the members assigned to
 * a topic, reading the dbs_server_member tables through DaoFactory DAOs and turning rows into
 * models with ModelHelper. Allocation keeps a cursor, the last allocated member number, in a
 * per-type allocation control row and picks the next active member by ascending member_no,
 * wrapping to the lowest. Each chosen member is probed over a socket connection before it is
 * returned. Members that fail a probe are marked suspect, and performSuspectServerMemberCheck
 * later sets them back to active when a probe succeeds, or to dead once their last update is older
 * than the expiry timeout. Spring builds the instance through the setters, and getDefault fetches
 * it from the application context.
 */
package com.evdalor.common.server.nameserver;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.master.dto.DbsServerMember;
import com.evdalor.common.master.dto.DbsServerMemberAllocationControl;
import com.evdalor.common.master.factory.DaoFactory;
import com.evdalor.common.master.model.MDbsServerMember;
import com.evdalor.common.master.model.MDbsServerMemberAllocationControl;
import com.evdalor.common.master.model.MDbsServerMemberTopic;
import com.evdalor.common.server.util.MessageUtil;
import com.evdalor.common.spring.SpringContext;
import com.evdalor.firestorm.runtime.util.ModelHelper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.xsocket.connection.BlockingConnection;
import org.xsocket.connection.IBlockingConnection;

public class ServerMemberManager {

	private static final Logger logger = LoggerFactory.getLogger(ServerMemberManager.class);

	private static ServerMemberManager _default = null;

	/**
	 * Timeout in milliseconds for health-check probes; connectToMember uses it as both the connect
	 * timeout and the read timeout. The default of 2000 is 2 seconds.
	 */
	private int healthCheckTimeout = 2000;
	/**
	 * Age in milliseconds after which a suspect member that still fails its probe becomes dead.
	 * The default of 600000 is 10 minutes.
	 */
	private int expireSuspectServerMemberTimeout = 600000;

	private PlatformTransactionManager txManager = null;
	private TransactionStatus txStatus = null;

	private DataSource dataSource = null;
	/**
	 * Built by setDataSource from the same DataSource.
	 */
	private JdbcTemplate jdbcTemplate = null;

	/**
	 * The twelve columns every member query selects, in the same order; the topic queries repeat
	 * this list with the sm. prefix.
	 */
	private static final String baseServerMemberSql = "" +
				"SELECT member_no, member_id, member_name, type_code, ip_address, \n" +
				" public_ip_address, port, admin_port, role, status_code, start_time, last_update_time \n" +
				"FROM dbs_server_member \n";

	/**
	 * Lowest-numbered member of a type and status; it starts the rotation and is the wrap-around
	 * target.
	 */
	private static final String firstMemberSql = baseServerMemberSql +
				"WHERE type_code = ? \n" +
				" AND status_code = ? \n" +
				"ORDER BY member_no ASC \n" +
				"LIMIT 1";

	/**
	 * First member numbered above the cursor. For example, with active members 3, 7 and 9, a
	 * cursor of 7 yields 9, while a cursor of 9 yields no row, which triggers the wrap to 3.
	 */
	private static final String nextMemberSql = baseServerMemberSql +
				"WHERE type_code = ? \n" +
				" AND status_code = ? \n" +
				" AND member_no > ? \n" +
				"ORDER BY member_no ASC \n" +
				"LIMIT 1";

	/**
	 * The topic number is fixed by a parameter, so the ordering is effectively by member_no alone.
	 */
	private static final String memberListByTopicNoSql = "" +
				"SELECT sm.member_no, sm.member_id, sm.member_name, sm.type_code, sm.ip_address, \n" +
				" sm.public_ip_address, sm.port, sm.admin_port, sm.role, sm.status_code, sm.start_time, sm.last_update_time \n" +
				"FROM dbs_server_member sm, dbs_server_member_topic smt \n" +
				"WHERE sm.member_no = smt.member_no \n" +
				" AND status_code = ? \n" +
				" AND smt.topic_no = ? \n" +
				"ORDER BY smt.topic_no ASC, sm.member_no ASC";

	/**
	 * The third parameter is a cutoff in epoch milliseconds, so only members updated after it are
	 * returned, most recently updated first.
	 */
	private static final String memberListByTopicNameSql = "" +
				"SELECT sm.member_no, sm.member_id, sm.member_name, sm.type_code, sm.ip_address, \n" +
				" sm.public_ip_address, sm.port, sm.admin_port, sm.role, sm.status_code, sm.start_time, sm.last_update_time \n" +
				"FROM dbs_server_member sm, dbs_server_member_topic smt, dbs_topic t \n" +
				"WHERE sm.member_no = smt.member_no \n" +
				" AND status_code = ? \n" +
				" AND smt.topic_no = t.topic_no \n" +
				" AND t.topic_name = ? \n" +
				" AND sm.last_update_time > ? \n" +
				"ORDER BY sm.last_update_time DESC";


	/**
	 *	get the static ServerMemberManager
	 */
	public static ServerMemberManager getDefault() {
		// The first call looks up the "serverMemberManager" bean and caches it; later calls return
		// the cached instance. SpringContext must already hold a context.
		if (_default == null) {
			_default = (ServerMemberManager) SpringContext.getDefault().getContext().getBean("serverMemberManager");
		}
		return(_default);
	}

	/**
	 *	called by spring to setup ServerMemberManager
	 */
	public void setTxManager(PlatformTransactionManager txManager) {
		this.txManager = txManager;
	}

	/**
	 *	called by spring to setup ServerMemberManager
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
		// A new JdbcTemplate is created every time a data source is set.
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	/**
	 *	called by spring to setup ServerMemberManager
	 */
	public void setHealthCheckTimeout(int healthCheckTimeout) {
		this.healthCheckTimeout = healthCheckTimeout;
	}

	/**
	 *	called by spring to setup ServerMemberManager
	 */
	public void setExpireSuspectServerMemberTimeout(int expireSuspectServerMemberTimeout) {
		this.expireSuspectServerMemberTimeout = expireSuspectServerMemberTimeout;
	}

	/**
	 *	allocate server member
	 */
	public MDbsServerMember allocateServerMemberByTypeCode(short typeCode) throws Exception {

		MDbsServerMember mDbsServerMember = null;
		MDbsServerMemberAllocationControl mDbsServerMemberAllocationControl = null;

		// select server member allocation control record
		List<DbsServerMemberAllocationControl> dbsServerMemberAllocationControlList =
			DaoFactory.createDbsServerMemberAllocationControlDao().findWhereTypeCodeEquals(typeCode);
		// Exactly one control row per type code is required; zero rows or several rows throw
		// before anything is updated.
		if (dbsServerMemberAllocationControlList.size() > 1) {
			throw new Exception("More than 1 dbsServerMemberAllocationControl row was found. typeCode: " + typeCode);
		}
		if (dbsServerMemberAllocationControlList.size() == 0) {
			throw new Exception("The dbsServerMemberAllocationControl row could not be found. typeCode: " + typeCode);
		}
		mDbsServerMemberAllocationControl =
			(MDbsServerMemberAllocationControl) ModelHelper.buildModel(dbsServerMemberAllocationControlList.get(0));
		try {

			// update member allocation control record
			mDbsServerMemberAllocationControl.setLastAllocationTimestamp(System.currentTimeMillis());
			ModelHelper.applyUpdates(mDbsServerMemberAllocationControl);

			int lastMemberNo = mDbsServerMemberAllocationControl.getLastMemberNo();
			List<DbsServerMember> dbsServerMemberList = null;

			// A cursor of 0 starts from the lowest-numbered active member.
			if (lastMemberNo == 0) {

				// select the first server member
				dbsServerMemberList = DaoFactory.createDbsServerMemberDao().findByDynamicSelect(firstMemberSql, typeCode, (short)ManagementMessagesProto.ServerMemberStatus.SERVERMEMBER_ACTIVESTATUS.getNumber());
				if (dbsServerMemberList.size() == 0) {
					throw new Exception("An active dbsServerMember could not be allocated. typeCode: " + typeCode);
				}
				mDbsServerMember = (MDbsServerMember)ModelHelper.buildModel(dbsServerMemberList.get(0));

			} else {

				// select the next server member
				dbsServerMemberList = DaoFactory.createDbsServerMemberDao().findByDynamicSelect(nextMemberSql, typeCode, ManagementMessagesProto.ServerMemberStatus.SERVERMEMBER_ACTIVESTATUS.getNumber(), lastMemberNo);
				// No active member is numbered above the cursor, so the rotation wraps to the
				// lowest active one.
				if (dbsServerMemberList.size() == 0) {

					// wrap around to the first active server member
					dbsServerMemberList = DaoFactory.createDbsServerMemberDao().findByDynamicSelect(firstMemberSql, typeCode, ManagementMessagesProto.ServerMemberStatus.SERVERMEMBER_ACTIVESTATUS.getNumber());
					if (dbsServerMemberList.size() == 0) {
						throw new Exception("An active dbsServerMember could not be allocated. typeCode: " + typeCode);
					}
				}
				mDbsServerMember = (MDbsServerMember)ModelHelper.buildModel(dbsServerMemberList.get(0));
			}

			// make sure the sever is healthy
			if (!performServerMemberHealthCheck(mDbsServerMember.getIpAddress(), mDbsServerMember.getPort())) {
				// Marking the member suspect removes it from the active-status queries. The retry
				// reloads the control row, whose cursor has not moved, so it finds the next active
				// member. For example, with cursor 7, member 9 down and member 3 up: 9 is marked
				// suspect, the retry finds nothing above 7 and wraps to 3. Recursion ends when a
				// healthy member is found or when no active member remains, which throws.
				mDbsServerMember.setStatusCode(ManagementMessagesProto.ServerMemberStatus.SERVERMEMBER_SUSPECTSTATUS.getNumber()); // suspect the server
				ModelHelper.applyUpdates(mDbsServerMember);
				// try again
				return(allocateServerMemberByTypeCode(typeCode));
			}

			// update member allocation control record
			mDbsServerMemberAllocationControl.setLastMemberNo(mDbsServerMember.getMemberNo());
			// The cursor advances only to a member that passed its health check.
			ModelHelper.applyUpdates(mDbsServerMemberAllocationControl);

		} catch (Exception ex) {
			// Any failure is wrapped in a new Exception, and each recursion level adds another
			// wrapping layer around the cause.
			throw new Exception(ex);
		} catch (Throwable t) {
			throw new Exception(t);
		} // try

		return(mDbsServerMember);
	}

	/**
	 *	retrieve list of server members by topicNo from dbs_server_member_topic and dbs_server_member tables
	 */
	public List<MDbsServerMember> retrieveServerMemberListByTopic(int topicNo) throws Exception {

		// Holds only members that passed their health check, so it may be empty even when rows
		// exist.
		List<MDbsServerMember> mDbsServerMemberList = new ArrayList<MDbsServerMember>();

		try {

			// select topic assigned server members
			List<DbsServerMember> dbsServerMemberList = DaoFactory.createDbsServerMemberDao().findByDynamicSelect(memberListByTopicNoSql, (short)ManagementMessagesProto.ServerMemberStatus.SERVERMEMBER_ACTIVESTATUS.getNumber(), topicNo);
			for (DbsServerMember dbsServerMember : dbsServerMemberList) {
				MDbsServerMember mDbsServerMember = (MDbsServerMember)ModelHelper.buildModel(dbsServerMember);

				// make sure the server is healthy
				if (!performServerMemberHealthCheck(mDbsServerMember.getIpAddress(), mDbsServerMember.getPort())) {
					// Unhealthy members are marked suspect and skipped instead of failing the
					// whole lookup.
					mDbsServerMember.setStatusCode(ManagementMessagesProto.ServerMemberStatus.SERVERMEMBER_SUSPECTSTATUS.getNumber()); // suspect the server
					ModelHelper.applyUpdates(mDbsServerMember);
					continue;
				}
				mDbsServerMemberList.add(mDbsServerMember);
			}

		} catch (Exception ex) {
			throw new Exception(ex);
		} catch (Throwable t) {
			throw new Exception(t);
		} // try

		return(mDbsServerMemberList);
	}

	/**
	 *	retrieve list of server members by topicName from dbs_server_member_topic and dbs_server_member tables
	 */
	public List<MDbsServerMember> retrieveServerMemberListByTopic(String topicName) throws Exception {

		List<MDbsServerMember> mDbsServerMemberList = new ArrayList<MDbsServerMember>();

		try {

			// select active server members with recent last update timestamps
			List<DbsServerMember> dbsServerMemberList = DaoFactory.createDbsServerMemberDao().findByDynamicSelect(memberListByTopicNameSql, (short)ManagementMessagesProto.ServerMemberStatus.SERVERMEMBER_ACTIVESTATUS.getNumber(), topicName, System.currentTimeMillis() - 90000L);
			// The cutoff is now minus 90000 ms, or 90 seconds; at now = 1,000,000 it is 910,000.
			// Unlike the topic-number variant, these members are not health-checked.
			for (DbsServerMember dbsServerMember : dbsServerMemberList) {
				MDbsServerMember mDbsServerMember = (MDbsServerMember) ModelHelper.buildModel(dbsServerMember);
				// Loads the member's topic assignments and then the topic of each one, which
				// buildServerMemberInfoMessage needs in order to read topic names.
				List<MDbsServerMemberTopic> mDbsServerMemberTopicList = (List<MDbsServerMemberTopic>) ModelHelper.populateChildList(mDbsServerMember, "dbsServerMemberTopicList");
				ModelHelper.populateForeignKey(mDbsServerMemberTopicList, "topic");
				logger.info("dbsServerMemberList: mDbsServerMember.getMemberNo: " + dbsServerMember.getMemberId() + " mDbsServerMemberTopicList.size: " + mDbsServerMemberTopicList.size());
				mDbsServerMemberList.add(mDbsServerMember);
			}

		} catch (Exception ex) {
			throw new Exception(ex);
		} catch (Throwable t) {
			throw new Exception(t);
		} // try

		return(mDbsServerMemberList);
	}

	/**
	 *	build a ServerMemberInfoMessage
	 */
	public ManagementMessagesProto.ServerMemberInfoMessage buildServerMemberInfoMessage(MDbsServerMember mDbsServerMember) throws Exception {

		// A null member is rejected before any builder work is done.
		if (mDbsServerMember == null) {
			throw new Exception("The mDbsServerMember is required.");
		}

		ManagementMessagesProto.ServerMemberInfoMessage.Builder serverMemberInfoMessageBuilder = ManagementMessagesProto.ServerMemberInfoMessage.newBuilder();

		ManagementMessagesProto.ServerMemberStatus serverMemberStatus = null;
		// Maps the stored numeric status to the enum; any other code leaves serverMemberStatus
		// null when it is passed to setStatus.
		if (mDbsServerMember.getStatusCode() == ManagementMessagesProto.ServerMemberStatus.SERVERMEMBER_ACTIVESTATUS.getNumber()) {
			serverMemberStatus = ManagementMessagesProto.ServerMemberStatus.SERVERMEMBER_ACTIVESTATUS;
		} else if (mDbsServerMember.getStatusCode() == ManagementMessagesProto.ServerMemberStatus.SERVERMEMBER_INACTIVESTATUS.getNumber()) {
			serverMemberStatus = ManagementMessagesProto.ServerMemberStatus.SERVERMEMBER_INACTIVESTATUS;
		} else if (mDbsServerMember.getStatusCode() == ManagementMessagesProto.ServerMemberStatus.SERVERMEMBER_SUSPECTSTATUS.getNumber()) {
			serverMemberStatus = ManagementMessagesProto.ServerMemberStatus.SERVERMEMBER_SUSPECTSTATUS;
		} else if (mDbsServerMember.getStatusCode() == ManagementMessagesProto.ServerMemberStatus.SERVERMEMBER_DEADSTATUS.getNumber()) {
			serverMemberStatus = ManagementMessagesProto.ServerMemberStatus.SERVERMEMBER_DEADSTATUS;
		}

		serverMemberInfoMessageBuilder.setServerMemberId(mDbsServerMember.getMemberId());
		serverMemberInfoMessageBuilder.setStatus(serverMemberStatus);
		serverMemberInfoMessageBuilder.setStartTime(mDbsServerMember.getStartTime());
		serverMemberInfoMessageBuilder.setLastUpdateTime(mDbsServerMember.getLastUpdateTime());
		serverMemberInfoMessageBuilder.setPublicIpAddress(mDbsServerMember.getPublicIpAddress());
		serverMemberInfoMessageBuilder.setPort(mDbsServerMember.getPort());
		serverMemberInfoMessageBuilder.setAddress(mDbsServerMember.getIpAddress());
		serverMemberInfoMessageBuilder.setRole(mDbsServerMember.getRole());
		// topicNameList
		for (MDbsServerMemberTopic mDbsServerMemberTopic : mDbsServerMember.getDbsServerMemberTopicList()) {
			// The topic list and each entry's topic must already be populated, as
			// retrieveServerMemberListByTopic(String) does.
			serverMemberInfoMessageBuilder.addTopicName(mDbsServerMemberTopic.getTopic().getTopicName());
		}

		return(serverMemberInfoMessageBuilder.build());
	}

	/**
	 *	perform server member health check
	 */
	public boolean performServerMemberHealthCheck(String ipAddress, int port) {

		try {

			// connectToMember reports connection failures by returning null rather than by
			// throwing, so a null here means unhealthy.
			IBlockingConnection bc = connectToMember(ipAddress, port, this.healthCheckTimeout, false);
			if (bc == null) {
				return(false);
			}

			ManagementMessagesProto.HealthCheckRequestMessage healthCheckRequestMessage = ManagementMessagesProto.HealthCheckRequestMessage.newBuilder().build();
			// Healthy means the connection opened and the request was sent without throwing; no
			// reply is read here. The returned connection, if any, is closed.
			bc = MessageUtil.sendPBMessage(bc, NameserverAction.HEALTHCHECK, NameserverMessageType.HEALTHCHECKREQUESTMESSAGE, healthCheckRequestMessage);
			if (bc != null) {
				bc.close();
			}

			return(true); // healthy

		} catch (Throwable t) {
			// Any throwable, including one from sending, counts as unhealthy and is only logged.
			logger.warn("performServerMemberHealthCheck failed. error: " + t.getMessage());
		} // try

		return(false); // unhealthy
	}

	/**
	 *	perform suspect server member health check
	 */
	public void performSuspectServerMemberCheck() throws Exception {

		// With no suspect members there is nothing to probe.
		List<DbsServerMember> dbsServerMemberList = DaoFactory.createDbsServerMemberDao().findWhereStatusCodeEquals(ManagementMessagesProto.ServerMemberStatus.SERVERMEMBER_SUSPECTSTATUS.getNumber());
		if (dbsServerMemberList.size() == 0) {
			return;
		}

		// Converts the whole row list to models in one call.
		List<MDbsServerMember> mDbsServerMemberList = (List<MDbsServerMember>) ModelHelper.buildModel(dbsServerMemberList);
		for (MDbsServerMember mDbsServerMember : mDbsServerMemberList) {

			if (performServerMemberHealthCheck(mDbsServerMember.getIpAddress(), mDbsServerMember.getPort())) {
				// A suspect member that answers again becomes active, with its last update time
				// refreshed so the age check restarts.
				mDbsServerMember.setStatusCode(ManagementMessagesProto.ServerMemberStatus.SERVERMEMBER_ACTIVESTATUS.getNumber());
				mDbsServerMember.setLastUpdateTime(System.currentTimeMillis());
				ModelHelper.applyUpdates(mDbsServerMember);
				logger.info("performSuspectServerMemberCheck: SUSPECT server member is now operational. Setting server member to ACTIVESTATUS.  mDbsServerMember.getIpAddress: " + mDbsServerMember.getIpAddress() + " mDbsServerMember.getPort: " + mDbsServerMember.getPort());
			} else {
				// Marking a member suspect elsewhere does not touch its last update time, so the
				// age is measured from its last recorded update. For example, last update
				// 1,000,000 and now 1,700,000 gives 700,000, which exceeds 600,000, so the member
				// becomes dead; otherwise it stays suspect for the next pass.
				if ((System.currentTimeMillis() - mDbsServerMember.getLastUpdateTime()) > this.expireSuspectServerMemberTimeout) {
					mDbsServerMember.setStatusCode(ManagementMessagesProto.ServerMemberStatus.SERVERMEMBER_DEADSTATUS.getNumber());
					mDbsServerMember.setLastUpdateTime(System.currentTimeMillis());
					ModelHelper.applyUpdates(mDbsServerMember);
					logger.info("performSuspectServerMemberCheck: SUSPECT server member expired. Setting server member to DEADSTATUS and terminating EC2 instance.  mDbsServerMember.getIpAddress: " + mDbsServerMember.getIpAddress() + " mDbsServerMember.getPort: " + mDbsServerMember.getPort());
				}
			}
		}
	}

	/**
	 * connect to a server member
	 *
	 * @param ipAddress
	 * @param port
	 * @param timeout
	 * @param authenticateRequired
	 * @return IBlockingConnection, or null if the connection failed
	 * @throws Exception
	 */
	private IBlockingConnection connectToMember(String ipAddress, int port, int timeout, boolean authenticateRequired) throws Exception {

		IBlockingConnection bc = null;
		try {

			// The same timeout bounds both the connect attempt and each later read on the
			// connection.
			bc = new BlockingConnection(InetAddress.getByName(ipAddress), port, timeout);
			bc.setReadTimeoutMillis(timeout);

		} catch (Exception e) {
			// Failures such as unknown hosts or refused connections are logged and turned into a
			// null return.
			logger.error("connectToMember error", e);
			return(null);
		}
		logger.debug("connectToMember: success: ipAddress: " + ipAddress + " port: " + port);
		return(bc);
	}

}
