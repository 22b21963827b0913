package com.evdalor.common.server.blazeds;

import com.evdalor.common.server.service.GenericUserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The session of a Flex client: its replies are collected and handed back by BlazeDSXmlContentHandler.
 * Once authenticated it has a sessionID and is kept by the BlazeDSSessionManager.
 */
public class BlazeDSUserSession extends GenericUserSession {

	private String sessionID = null;

	public String getSessionID() {
		return sessionID;
	}

	/**
	 * Hands over the replies collected since the last call and starts an empty list.
	 */
	@Override
	public List<String> getXmlMessageList() {
		List<String> replies = xmlMessageList;
		xmlMessageList = new ArrayList<String>();
		return replies;
	}

	@Override
	public void authenticate() throws Exception {
		super.authenticate();
		if (sessionID == null) {
			sessionID = UUID.randomUUID().toString();
			BlazeDSSessionManager.INSTANCE.addSession(this);
		}
	}

	@Override
	public boolean close(boolean force) {
		boolean closed = super.close(force);
		if (closed && sessionID != null) {
			BlazeDSSessionManager.INSTANCE.removeSession(sessionID);
		}
		return closed;
	}
}
