/*
 * Extends ServiceFactory with a static block that fills the inherited protocolBufServiceMap when
 * the class is loaded, so each listed protocol-buffer action resolves to a service name.
 */
package com.evdalor.common.server.nameserver;

import com.evdalor.common.server.service.ServiceFactory;

/**
 * This class maps protocol buffer action messages to service names.
 */
public class NameserverServiceFactory extends ServiceFactory
{
    static {
        // HEALTHCHECK is the one action sent to the management service; the other five share the
        // name pbNameserverService.
        protocolBufServiceMap.put(NameserverAction.HEALTHCHECK, "pbManagementService");
        protocolBufServiceMap.put(NameserverAction.REGISTERSERVERMEMBER, "pbNameserverService");
        protocolBufServiceMap.put(NameserverAction.GETSERVERMEMBERINFOLIST, "pbNameserverService");
        protocolBufServiceMap.put(NameserverAction.LOOKUPSERVERMEMBERLIST, "pbNameserverService");
        protocolBufServiceMap.put(NameserverAction.AUTHENTICATESERVER, "pbNameserverService");
        protocolBufServiceMap.put(NameserverAction.GETIPADDRESS, "pbNameserverService");
    }
}
