/*
 * String error codes placed in error replies by AbstractProtocolBufService.
 */
package com.evdalor.common.server.service;

public class ServerErrorCodes {

  public static final String SERVICEPROCESSFAULT = "0001";
  public static final String INVALIDMESSAGETYPE = "0002";
  
}
