/*
 * Answers a ping the same way as the plain ping handler and also records the ping time on the
 * sending member. After writing the empty reply header it restores the protocol handler. It then
 * builds a member id from the remote address and port, and stamps that member in the default
 * MemberRegistry.
 */
package com.evdalor.common.server.xsocket;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.membership.Member;
import com.evdalor.common.membership.MemberRegistry;
import com.evdalor.common.server.util.ConnectionUtil;
import com.evdalor.common.server.util.MessageUtil;

import java.io.IOException;
import java.util.Calendar;

import org.xsocket.connection.IDataHandler;
import org.xsocket.connection.IHandler;
import org.xsocket.connection.INonBlockingConnection;

/**
 * 
 * This class handles ping and updates the given membership with the last update
 * time of this ping.
 *
 */
public class XSocketPingMembershipHandler implements IDataHandler {

	private static final Logger logger = LoggerFactory
			.getLogger(XSocketPingMembershipHandler.class);

	private IHandler protocolHandler = null;

	public XSocketPingMembershipHandler(IHandler protocolHandler, int dataLength)
			throws IOException {

		try {
			this.protocolHandler = protocolHandler;
		} catch (Throwable th) {
			logger.error("Constructor error", th);
			throw new IOException(th.getMessage());
		}

		logger.debug("XSocketPingContentHandler: dataLength: " + dataLength);
	}

	public boolean onData(INonBlockingConnection nbc) throws IOException {
		try {

			// Reply header: reserved 0, type -1, and an int length of 0, so the ping reply carries
			// no body.
			nbc.write((byte) 0);
			nbc.write((byte) -1);
			nbc.write(0);

			// the ping has no body: hand the connection back for the next request
			nbc.setHandler(protocolHandler);

			// The id is the remote address's string form, a colon and the port, so a peer on port
			// 5000 is looked up as that address followed by :5000.
			String memberId = nbc.getRemoteAddress() + ":"
					+ nbc.getRemotePort();

			Member member = MemberRegistry.getDefault().getMember(memberId);
			// Pings from peers that are not in the registry are still answered but update nothing.
			if (member != null) {
				// Stored in milliseconds since the epoch; getUptime subtracts the start time from
				// this value.
				member.setLastUpdateTime(Calendar.getInstance()
						.getTimeInMillis());
			}

			return true;
		} catch (Throwable th) {
			logger.error("onData error", th);
			ConnectionUtil
					.writeXMLMessage(
							nbc,
							MessageUtil
									.createErrorDocument("1020",
											"fault",
											"service-process-fault"));
			return false;
		}

	}

}
