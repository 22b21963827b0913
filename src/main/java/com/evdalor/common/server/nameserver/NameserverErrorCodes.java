/*
 * String error codes, beyond those in ServerErrorCodes, that NameserverServiceImpl puts into
 * ProtocolBufServiceException for an invalid action or an unauthorized server.
 */
package com.evdalor.common.server.nameserver;

import com.evdalor.common.server.service.ServerErrorCodes;

public class NameserverErrorCodes extends ServerErrorCodes
{
    public static final String INVALIDACTION = "1001";
    public static final String USERNOTAUTHORIZED = "1002";
    public static final String INVALIDMECHANISM = "1003";
    public static final String MISSINGREQUIREDVALUES = "1004";
}
