/*
 * Contract through which services reply to a client and track its state: replies go out as XML
 * strings or as protocol buffer messages tagged with an action and message type. The session also
 * holds the username, authentication, a transaction count and keyed objects.
 */
package com.evdalor.common.server.service;

import com.google.protobuf.Message;

/**
 * The session of a client of the server: services write their replies through it.
 */
public interface UserSession {

  public void writeXmlMessage(String xmlResultMessage) throws Exception;

  public void writePBMessage(int action, int messageType, Message message) throws Exception;

  public void setUsername(String username);

  public void authenticate() throws Exception;

  public boolean isAuthenticated();

  public boolean close();

  public boolean close(boolean force);

  public int incrementTransactionCount();

  public int decrementTransactionCount();

  public int getTransactionCount();

  public Object getObject(String key);

  public void setObject(String key, Object object);

}
