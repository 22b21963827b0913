/*
 * Integer message type codes; services tag error replies with ERRORRESULT.
 */
package com.evdalor.common.server.service;

public interface ServerMessageType {
  
  public static final int BLAZEDSSESSION = 1;
  
  public static final int SUCCESSRESULT = 1;
  public static final int ERRORRESULT = 2;
}
