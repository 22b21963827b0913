package com.evdalor.common.server.nameserver;

import com.evdalor.common.server.service.ServerMessageType;

/**
 * This interface provides a set of message types that are exchanged between the server and the client.
 */
public interface NameserverMessageType extends ServerMessageType
{
    /**
     * These numbers are written by writePBMessage and checked by validateMessageType, so client
     * and server must use the same values.
     */
    public static final int SERVERMEMBERREGISTRATIONMESSAGE = 10;
    public static final int SERVERMEMBERCONFIGMESSAGE = 11;
    public static final int SERVERMEMBERCONFIGLISTMESSAGE = 12;
    public static final int HEALTHCHECKREQUESTMESSAGE = 13;
    public static final int SERVERMEMBERINFOMESSAGE = 14;
    public static final int SERVERMEMBERINFOLISTMESSAGE = 15;
    public static final int LOOKUPSERVERMEMBERREQUESTMESSAGE = 16;
    public static final int AUTHMESSAGE = 17;
    public static final int INFOMESSAGE = 18;
}
