/*
 * Runs one protobuf request through a service made by the service factory and returns every reply
 * that service wrote. setServiceFactory must be called before invokeService. Each call uses a new
 * session whose transaction count is raised before processing and lowered in a finally block.
 */
package com.evdalor.common.server.service;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.server.service.ServerProtocolBufMessageWrapperProtos.ServerProtocolBufMessageWrapper;
import com.evdalor.common.server.util.ServerConstants;

import java.util.List;

public class ProtocolBufInvocationProxy implements ServerConstants {

  private final static Logger logger = LoggerFactory.getLogger(ProtocolBufInvocationProxy.class);
  
  private ServiceFactory serviceFactory = null;

  public void setServiceFactory(ServiceFactory serviceFactory) {
    this.serviceFactory = serviceFactory;
  }
  
  public List<ServerProtocolBufMessageWrapper> invokeService(ServerProtocolBufMessageWrapper messageWrapper) throws Exception {

    List<ServerProtocolBufMessageWrapper> resultProtocolBufMessageList = null;
    try {
      logger.debug("invokeService: action: " + messageWrapper.getAction() + " messageType: " + messageWrapper.getMessageType());
      ProtocolBufService protocolBufService = this.serviceFactory.createProtocolBufService(messageWrapper);
      
      GenericUserSession userSession = new GenericUserSession();
      try {
        userSession.incrementTransactionCount();
        protocolBufService.process(userSession);
      } finally {
        userSession.decrementTransactionCount();
      }
      
      // The session's own list is returned; it is empty when the service wrote no reply.
      resultProtocolBufMessageList = userSession.getProtocolBufMessageList();
      
    } catch(Throwable th) {
      logger.error("process error", th);
      throw new Exception(th);
    }
    return resultProtocolBufMessageList;
  }

}
