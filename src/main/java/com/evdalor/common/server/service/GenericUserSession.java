/*
 * Per-request session that collects reply messages, stores keyed values and tracks login state and
 * how many transactions are in progress. Services append replies through writePBMessage or
 * writeXmlMessage, and callers read the lists back through the getters. The transaction counter is
 * what close consults: an unforced close reports false while the count is above zero.
 */
package com.evdalor.common.server.service;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.server.service.ServerProtocolBufMessageWrapperProtos.ServerProtocolBufMessageWrapper;
import com.google.protobuf.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class GenericUserSession implements  UserSession {

  private static Logger logger = LoggerFactory.getLogger(GenericUserSession.class);
  
  private boolean authenticated = false;
  private String username = null;
  /**
   * Access goes through getObject and setObject, which lock on the map itself.
   */
  private Map<String, Object> valueMap = new HashMap<String, Object>();
  private final AtomicInteger transactionCounter = new AtomicInteger();
  protected List<String> xmlMessageList = new ArrayList<String>();
  protected List<ServerProtocolBufMessageWrapper> protocolBufMessageList = new ArrayList<ServerProtocolBufMessageWrapper>();

  public void setUsername(String username) {
    this.username = username;
  }

  public Object getObject(String key) {
    synchronized (valueMap) {
      return valueMap.get(key);
    }
  }
  
  public void setObject(String key, Object object) {
    synchronized (valueMap) {
      valueMap.put(key, object);
    }
  }

  public void writeXmlMessage(String xmlResultMessage) throws Exception {
    xmlMessageList.add(xmlResultMessage);
  }


  public void writePBMessage(int action, int messageType, Message message) throws Exception {
    // Each reply is wrapped with its action and type, with the payload serialized to bytes, and
    // appended in call order.
    ServerProtocolBufMessageWrapper wrapper = ServerProtocolBufMessageWrapper
      .newBuilder()
      .setAction(action)
      .setMessageType(messageType)
      .setPayload(message.toByteString())
      .build();
    protocolBufMessageList.add(wrapper);
  }


  public void authenticate() throws Exception {
    // A username must be set first; otherwise this logs and throws and the session stays
    // unauthenticated.
    if (username == null) {
      logger.error("authenticate: The username has not been set for this user, and is required before setting authenticate.");
      throw new Exception("The username has not been set for this user, and is required before setting authenticate.");
    }
    
    authenticated = true;
  }

  public boolean isAuthenticated() {
    return authenticated;
  }
  
  public boolean close() {
    return close(false);
  }
  
  public boolean close(boolean force) {
    
    boolean closed = true;
    // Nothing is released here; the result only reports whether closing is allowed, which is true
    // when forced or when no transaction is open.
    if (!force && transactionCounter.get() > 0) {
      closed = false;
    }
    return closed;
  }

  public int incrementTransactionCount() {
    return transactionCounter.incrementAndGet();
  }

  public int decrementTransactionCount() {
    // The count stays at zero or above: at 0, a decrement leaves it at 0 and returns 0 instead of
    // -1.
    if (transactionCounter.get() > 0) {
      return transactionCounter.decrementAndGet();
    }
    transactionCounter.set(0);
    return transactionCounter.get();
  }
  
  public int getTransactionCount() {
    return transactionCounter.get();
  }

  /**
   * Returns the field itself, not a copy.
   */
  public List<String> getXmlMessageList() {
    return xmlMessageList;
  }
  
  public List<ServerProtocolBufMessageWrapper> getProtocolBufMessageList() {
    return protocolBufMessageList;
  }
}
