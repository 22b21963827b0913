package com.evdalor.common.server.nameserver;

import com.evdalor.common.server.service.ServiceFactory;

/**
 * This class maps protocol buffer action messages to service names.
 */
public class NameserverServiceFactory extends ServiceFactory
{
    static {
        protocolBufServiceMap.put(13, "pbManagementService");
        protocolBufServiceMap.put(10, "pbNameserverService");
        protocolBufServiceMap.put(11, "pbNameserverService");
        protocolBufServiceMap.put(12, "pbNameserverService");
        protocolBufServiceMap.put(14, "pbNameserverService");
        protocolBufServiceMap.put(15, "pbNameserverService");
    }
}
