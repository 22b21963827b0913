/*
 * Stores one cluster member's identity, addresses, ports, timestamps, status, roles and free-form
 * values, and sends it messages over a single IBlockingConnection. Setters fill the record, and
 * setConnection attaches the socket. writePBMessage and writeXmlMessage both hand that socket to
 * ConnectionUtil; protobuf payloads are first wrapped with an action and a message type. close
 * shuts the socket and removes the member from the default MemberRegistry under its id, so the id
 * must match the registry key.
 */
package com.evdalor.common.server.xsocket;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.membership.Member;
import com.evdalor.common.membership.MemberRegistry;
import com.evdalor.common.server.service.ServerProtocolBufMessageWrapperProtos;
import com.evdalor.common.server.util.ConnectionUtil;
import com.google.protobuf.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xsocket.connection.IBlockingConnection;

public class XSocketMemberImpl implements Member {

	private static final Logger logger = LoggerFactory.getLogger(XSocketMemberImpl.class);

	/**
	 * Stays null until setConnection receives a non-null value; close and both write methods use
	 * it directly.
	 */
	private IBlockingConnection bc = null;
	/**
	 * Holds keyed values for callers; getObject and setObject each take the map's own lock before
	 * touching it.
	 */
	private Map<String, Object> valueMap = new HashMap<String, Object>();
	/**
	 * Duplicates are kept: adding a role twice and removing it once leaves hasRole true, because
	 * ArrayList.remove drops only the first match.
	 */
	private List<String> roleList = new ArrayList<String>();

	private String id = null;
	private String ipAddress = null;
	private int port = 0;
	private String publicIPAddress = null;
	private int adminPort = 0;
	private long lastUpdateTime = 0;
	private String memberName = null;
	private long startTime = 0;
	private int status = 0;

	public XSocketMemberImpl() {
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	@Override
	public String getMemberName() {
		return memberName;
	}

	@Override
	public void addRole(String roleName) {
		// Null names are dropped, so this method never adds a null entry to the list.
		if (roleName == null) {
			return;
		}
		synchronized (roleList) {
			roleList.add(roleName);
		}
	}

	@Override
	public boolean hasRole(String roleName) {
		return roleList.contains(roleName);
	}

	@Override
	public void removeRole(String roleName) {
		if (roleName == null) {
			return;
		}
		synchronized (roleList) {
			roleList.remove(roleName);
		}
	}

	@Override
	public List<String> getRoleList() {
		// Returns the live list rather than a copy, so edits by the caller change this member's
		// roles without taking the lock.
		return roleList;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void close() {
		try {
			// A failed close is only logged, so the registry removal below still runs.
			bc.close();
		} catch (IOException ioe) {
			logger.error("Error closing connection", ioe);
		}
		MemberRegistry.getDefault().removeMember(id);
		logger.debug("close: Member closed. id: " + id);
	}

	public void setIPAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * Returns the local address for this member so it can be found locally on
	 * the network.
	 */
	@Override
	public String getIPAddress() {
		return ipAddress;
	}

	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public int getPort() {
		return port;
	}

	public void setPublicIPAddress(String publicIPAddress) {
		this.publicIPAddress = publicIPAddress;
	}

	@Override
	public String getPublicIPAddress() {
		return publicIPAddress;
	}

	public void setAdminPort(int adminPort) {
		this.adminPort = adminPort;
	}

	@Override
	public int getAdminPort() {
		return adminPort;
	}

	public void setConnection(Object connection) {
		// A null argument leaves any existing connection in place; a value that is not an
		// IBlockingConnection throws ClassCastException on the cast.
		if (connection == null) {
			return;
		}
		this.bc = (IBlockingConnection) connection;
	}

	@Override
	public Object getConnnection() {
		return bc;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	@Override
	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public long getUptime() {
		// This is the plain difference of the two stored times: start 1000 and last update 61000
		// give 60000. Before any update time is set the result is negative, e.g. 0 - 5000 = -5000.
		return lastUpdateTime - startTime;
	}

	@Override
	public Object getObject(String key) {
		synchronized (valueMap) {
			return valueMap.get(key);
		}
	}

	@Override
	public void setObject(String key, Object object) {
		synchronized (valueMap) {
			valueMap.put(key, object);
		}
	}

	@Override
	public void writePBMessage(int action, int messageType, Message message) throws Exception {
		// The payload carries the message's serialized bytes, so the receiver gets them alongside
		// the action and messageType integers.
		ServerProtocolBufMessageWrapperProtos.ServerProtocolBufMessageWrapper wrapper = ServerProtocolBufMessageWrapperProtos.ServerProtocolBufMessageWrapper.newBuilder().setAction(action).setMessageType(messageType).setPayload(message.toByteString()).build();

		ConnectionUtil.writePBMessage(bc, wrapper);
	}

	@Override
	public void writeXmlMessage(String xmlMessage) throws Exception {
		ConnectionUtil.writeXMLMessage(bc, xmlMessage);
	}

}
