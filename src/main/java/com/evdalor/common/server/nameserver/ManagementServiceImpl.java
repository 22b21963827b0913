/*
 * Answers a health check: doProcess validates that the request is a health check request message,
 * then writes a success result labelled "health-check" back through the user session, under the
 * request's own action.
 */
package com.evdalor.common.server.nameserver;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.server.service.AbstractProtocolBufService;
import com.evdalor.common.server.service.ProtocolBufServiceException;
import com.evdalor.common.server.util.MessageUtil;

/**
 * The health check service (action 13): answers a HealthCheckRequestMessage with a SuccessResult.
 */
public class ManagementServiceImpl extends AbstractProtocolBufService
{
    private static final Logger logger = LoggerFactory.getLogger(ManagementServiceImpl.class);

    /**
     * Hands this class's logger to the base class field, so logging done by the base class is
     * attributed to ManagementServiceImpl.
     */
    @Override
    protected void setLogger() {
        super.logger = logger;
    }

    @Override
    public void doProcess() throws ProtocolBufServiceException, Exception {
        validateMessageType(NameserverMessageType.HEALTHCHECKREQUESTMESSAGE);
        this.userSession.writePBMessage(this.action, NameserverMessageType.SUCCESSRESULT,
            MessageUtil.createSuccessPB("health-check"));
    }
}
