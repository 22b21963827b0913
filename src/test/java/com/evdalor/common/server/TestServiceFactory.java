package com.evdalor.common.server;

import com.evdalor.common.server.service.ServiceFactory;

/**
 * An application's service factory: maps its XML requests to its service.
 */
public class TestServiceFactory extends ServiceFactory {
	static {
		// Both root element names route to the same service bean.
		xmlServiceMap.put("login", "testXmlService");
		xmlServiceMap.put("echo", "testXmlService");
	}
}
