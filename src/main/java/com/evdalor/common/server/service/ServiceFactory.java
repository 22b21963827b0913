/*
 * Turns an incoming request into a ready service. A protocol buffer wrapper is looked up by its
 * action number, and an XML message by the name of its root element, in maps of bean names. The
 * bean is then fetched from the default Spring context and given the request's contents. Both maps
 * are static and shared by every ServiceFactory instance, so entries added by any subclass apply
 * to all of them.
 */
package com.evdalor.common.server.service;

import com.evdalor.common.server.service.ServerProtocolBufMessageWrapperProtos.ServerProtocolBufMessageWrapper;
import com.evdalor.common.spring.SpringContext;
import com.evdalor.common.xml.XMLDocumentFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the service that processes a request: the prototype bean of the Spring context that
 * the request's action (protocol buffers) or root element (XML) is mapped to. Subclasses fill
 * the maps in static blocks.
 */
public class ServiceFactory {

  /**
   * A HashMap with no locking, so entries must be in place before requests read it concurrently.
   */
  protected static Map<Integer, String> protocolBufServiceMap = new HashMap<Integer, String>();

  protected static Map<String, String> xmlServiceMap = new HashMap<String, String>();

  public ServiceFactory() {
  }

  public ProtocolBufService createProtocolBufService(byte[] wrapperBytes) throws Exception {
    // parseFrom throws InvalidProtocolBufferException on bytes that are not a wrapper, before any
    // lookup.
    return createProtocolBufService(ServerProtocolBufMessageWrapper.parseFrom(wrapperBytes));
  }

  public ProtocolBufService createProtocolBufService(ServerProtocolBufMessageWrapper messageWrapper) throws Exception {
    String beanName = protocolBufServiceMap.get(messageWrapper.getAction());
    if (beanName == null) {
      throw new Exception("No protocol buffer service is mapped to action " + messageWrapper.getAction());
    }
    // The cast throws ClassCastException if the named bean is not a ProtocolBufService.
    ProtocolBufService service = (ProtocolBufService) SpringContext.getDefault().getContext().getBean(beanName);
    // The action, message type and payload are copied onto the service so that doProcess can check
    // and decode them.
    service.setAction(messageWrapper.getAction());
    service.setMessageType(messageWrapper.getMessageType());
    service.setMessagePayload(messageWrapper.getPayload());
    return service;
  }

  public XMLService createXMLService(String xmlMessage) throws Exception {
    // The message is parsed only to read the root element's local name, so <HealthCheck/> looks up
    // "HealthCheck". Malformed XML throws before the map is consulted.
    String rootName = XMLDocumentFactory.loadJDOM(xmlMessage).getDocument().getRootElement().getName();
    String beanName = xmlServiceMap.get(rootName);
    if (beanName == null) {
      throw new Exception("No XML service is mapped to the element " + rootName);
    }
    XMLService service = (XMLService) SpringContext.getDefault().getContext().getBean(beanName);
    // The service receives the raw string, not the parsed document.
    service.setXmlMessage(xmlMessage);
    return service;
  }

}
