package com.evdalor.common.server.service;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Registry of authenticated user sessions, keyed by username.
 */
public class UserSessionRegistry {
  private final Map<String, UserSession> registry = new TreeMap<String, UserSession>();
  private static final UserSessionRegistry _default = new UserSessionRegistry();

  public static UserSessionRegistry getDefault() {
    return _default;
  }

  public void addUser(String username, UserSession userSession) {
    synchronized (registry) {
      registry.put(username, userSession);
    }
  }

  /**
   * Removes a user; a session that never authenticated has no username, and nothing is removed.
   */
  public void removeUser(String username) {
    if (username == null) {
      return;
    }
    synchronized (registry) {
      registry.remove(username);
    }
  }

  public UserSession getUserSession(String username) {
    synchronized (registry) {
      return registry.get(username);
    }
  }

  public Set<String> getUserSessionKeys() {
    synchronized (registry) {
      return new HashSet<String>(registry.keySet());
    }
  }

}
