/*
 * Setters fill in the request's action, type and payload before process runs against the session.
 */
package com.evdalor.common.server.service;

import com.google.protobuf.ByteString;

public interface ProtocolBufService {
  
  public void setMessagePayload(ByteString messagePayload);
  
  public void setAction(int action);

  public void setMessageType(int messageType);
    
  public void process(UserSession userSession) throws Exception;

}
