package com.evdalor.common.server.service;

/**
 * A service that processes an XML request and writes its replies to the user session.
 */
public interface XMLService {

  public void process(UserSession userSession) throws Exception;

}
