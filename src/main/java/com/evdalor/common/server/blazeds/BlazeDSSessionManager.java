package com.evdalor.common.server.blazeds;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the sessions of Flex clients by sessionID.
 */
public class BlazeDSSessionManager {

	public static final BlazeDSSessionManager INSTANCE = new BlazeDSSessionManager();

	private final Map<String, BlazeDSUserSession> sessions = new HashMap<String, BlazeDSUserSession>();

	/**
	 * @return the session with this ID; when there is none, a new session if create is true, else null
	 */
	public BlazeDSUserSession getSession(String sessionID, boolean create) {
		synchronized (sessions) {
			BlazeDSUserSession session = sessionID == null ? null : sessions.get(sessionID);
			if (session == null && create) {
				session = new BlazeDSUserSession();
			}
			return session;
		}
	}

	void addSession(BlazeDSUserSession session) {
		synchronized (sessions) {
			sessions.put(session.getSessionID(), session);
		}
	}

	void removeSession(String sessionID) {
		synchronized (sessions) {
			sessions.remove(sessionID);
		}
	}
}
