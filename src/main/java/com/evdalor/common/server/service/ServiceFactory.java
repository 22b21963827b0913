package com.evdalor.common.server.service;

import com.evdalor.common.server.service.ServerProtocolBufMessageWrapperProtos.ServerProtocolBufMessageWrapper;
import com.evdalor.common.spring.SpringContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the service that processes a request: the prototype bean of the Spring context that
 * the request's action (protocol buffers) is mapped to. Subclasses fill the map in static blocks.
 */
public class ServiceFactory {

  protected static Map<Integer, String> protocolBufServiceMap = new HashMap<Integer, String>();

  public ServiceFactory() {
  }

  public ProtocolBufService createProtocolBufService(byte[] wrapperBytes) throws Exception {
    return createProtocolBufService(ServerProtocolBufMessageWrapper.parseFrom(wrapperBytes));
  }

  public ProtocolBufService createProtocolBufService(ServerProtocolBufMessageWrapper messageWrapper) throws Exception {
    String beanName = protocolBufServiceMap.get(messageWrapper.getAction());
    if (beanName == null) {
      throw new Exception("No protocol buffer service is mapped to action " + messageWrapper.getAction());
    }
    ProtocolBufService service = (ProtocolBufService) SpringContext.getDefault().getContext().getBean(beanName);
    service.setAction(messageWrapper.getAction());
    service.setMessageType(messageWrapper.getMessageType());
    service.setMessagePayload(messageWrapper.getPayload());
    return service;
  }

  public XMLService createXMLService(String xmlMessage) throws Exception {
    throw new Exception("No XML service is mapped to the message");
  }

}
