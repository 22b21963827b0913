/*
 * Adds two entries to the protobuf action-to-service-name map inherited from ServiceFactory,
 * health check and server-member registration, when this class is first loaded.
 */
package com.evdalor.common.server.nameserver;

import com.evdalor.common.server.service.ServiceFactory;

public class NameserverAdminServiceFactory extends ServiceFactory {

	static
	{
		protocolBufServiceMap.put(NameserverAction.HEALTHCHECK, "pbManagementService");
		protocolBufServiceMap.put(NameserverAction.REGISTERSERVERMEMBER, "pbNameserverService");
	}
	
}
