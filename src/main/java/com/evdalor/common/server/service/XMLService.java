package com.evdalor.common.server.service;

/**
 * A service that processes an XML request and writes its replies to the user session.
 * Applications define them as prototype beans; the ServiceFactory picks one by the
 * request's root element and hands it the request.
 */
public interface XMLService {

  public void setXmlMessage(String xmlMessage);

  public void process(UserSession userSession) throws Exception;

}
