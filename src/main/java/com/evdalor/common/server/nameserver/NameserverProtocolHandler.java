package com.evdalor.common.server.nameserver;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.server.service.ServiceFactory;
import com.evdalor.common.server.service.UserSession;
import com.evdalor.common.server.util.ConnectionUtil;
import com.evdalor.common.server.util.MessageUtil;
import com.evdalor.common.server.xsocket.XSocketPingMembershipHandler;
import com.evdalor.common.server.xsocket.XSocketProtocolBufContentHandler;
import com.evdalor.common.server.xsocket.XSocketXmlContentHandler;

import java.io.IOException;
import java.nio.BufferUnderflowException;

import org.xsocket.MaxReadSizeExceededException;
import org.xsocket.connection.IConnectHandler;
import org.xsocket.connection.IConnectionTimeoutHandler;
import org.xsocket.connection.IDataHandler;
import org.xsocket.connection.IDisconnectHandler;
import org.xsocket.connection.IIdleTimeoutHandler;
import org.xsocket.connection.INonBlockingConnection;

/**
 * Reads only the message header: a reserved byte, a type byte and an int body length, 6 bytes in
 * all. It then passes the body to a content handler chosen by the type.
 */
public class NameserverProtocolHandler
    implements IDataHandler, IConnectHandler, IDisconnectHandler, IConnectionTimeoutHandler, IIdleTimeoutHandler
{
    // internal variables
    private static final Logger logger = LoggerFactory.getLogger(NameserverProtocolHandler.class);
    /**
     * Values of the header type byte: 1 means an XML body, 2 a protocol buffer body, -1 a ping.
     */
    private static final byte XMLTYPE = 1;
    private static final byte PROTOCOLBUFTYPE = 2;
    private static final byte PINGTYPE = -1;

    // member variables
    private ServiceFactory serviceFactory = new ServiceFactory();

    /**
     * This method sets the ServiceFactory used for user typed services.
     * @param serviceFactory is an object that supports user defined services.
     */
    public void setServiceFactory(ServiceFactory serviceFactory) {
        this.serviceFactory = serviceFactory;
    }

    /**
     * This method is called when the client connects to the server.
     * @param nbc is the non-blocking connection.
     * @return true if the connection handled successfully.
     * @throws IOException may be thrown for IO errors.
     * @throws BufferUnderflowException is thrown if the buffer is not large enough.
     * @throws MaxReadSizeExceededException is thrown if the max buffer size is exceeded.
     */
    public boolean onConnect(INonBlockingConnection nbc) 
        throws IOException, BufferUnderflowException, MaxReadSizeExceededException
    {
        logger.info("onConnect: IP address: " + nbc.getRemoteAddress());
        return true;
    }

    /**
     * This method is called when data is received from the client.
     * @param nbc is the non-blocking socket connection.
     * @return true if the data was handled successfully.
     * @throws IOException may be thrown for IO errors.
     * @throws BufferUnderflowException is thrown if the buffer is not large enough.
     * @throws MaxReadSizeExceededException is thrown if the max buffer size is exceeded.
     */
    public boolean onData(INonBlockingConnection nbc) 
        throws IOException, BufferUnderflowException, MaxReadSizeExceededException
    {
        // initialize variables
        byte reserved = -1;
        byte type = -1;
        int dataLength = -1;

        // get the header of the message
        nbc.markReadPosition();
        try {
            reserved = nbc.readByte();
            type = nbc.readByte();
            dataLength = nbc.readInt();
            // Drop the mark only once the whole header is read, so the header bytes stay consumed.
            nbc.removeReadMark();
        }
        catch (BufferUnderflowException bue) {
            nbc.resetToReadMark();
            return true;
        }

        logger.debug("Received header: IP address: " + nbc.getRemoteAddress() +
                " reserved: " + reserved + " type: " + type + " dataLength: " + dataLength);

        // check for xml or protocol buffer content handler
        if (type == XMLTYPE) {
            // For XML and protocol buffer bodies, the connection's handler is replaced; the new
            // handler reads the dataLength-byte body.
            nbc.setHandler(new XSocketXmlContentHandler(this, dataLength, this.serviceFactory));
        }
        else if (type == PROTOCOLBUFTYPE) {
            nbc.setHandler(new XSocketProtocolBufContentHandler(this, dataLength, this.serviceFactory));
        }
        else if (type == PINGTYPE) {
            // A ping is handled inline and the handler is not swapped, so the next header on this
            // connection comes back here.
            return new XSocketPingMembershipHandler(this, dataLength).onData(nbc);
        }
        else {
            // An unknown type gets an XML error document whatever the body format. The body bytes
            // are not read.
            logger.error("Unsupported message type. type: " + type);
            ConnectionUtil.writeXMLMessage(nbc,
                MessageUtil.createErrorDocument("1010", "invalid", "unsupported-message-type"));
            return false;
        }
        return true;
    }

    /**
     * This method is called when the connection has been idle too long.
     * @param nbc is the non-blocking socket connection.
     * @return false so the connection is closed.
     */
    public boolean onIdleTimeout(INonBlockingConnection nbc) {
        // The attachment, if set, is the UserSession; closing it here keeps it from outliving the
        // connection.
        UserSession userSession = (UserSession) nbc.getAttachment();
        if (userSession != null) {
            userSession.close();
            logger.debug("onIdleTimeout: userSession: " + userSession +
                " timeout: " + nbc.getConnectionTimeoutMillis() + " idle timeout: " + nbc.getIdleTimeoutMillis());
        }
        else {
            logger.debug("onIdleTimeout: userSession not found. " +
                " timeout: " + nbc.getConnectionTimeoutMillis() + " idle timeout: " + nbc.getIdleTimeoutMillis());
        }
        return false;
    }

    /**
     * This method is called when the connection timedout.
     * @param nbc is the non-blocking socket connection.
     * @return false so the connection is closed.
     */
    public boolean onConnectionTimeout(INonBlockingConnection nbc) {
        UserSession userSession = (UserSession) nbc.getAttachment();
        if (userSession != null) {
            userSession.close();
            logger.debug("onConnectionTimeout: userSession: " + userSession +
                " timeout: " + nbc.getConnectionTimeoutMillis() + " idle timeout: " + nbc.getIdleTimeoutMillis());
        }
        else {
            logger.debug("onConnectionTimeout: userSession not found. " +
                " timeout: " + nbc.getConnectionTimeoutMillis() + " idle timeout: " + nbc.getIdleTimeoutMillis());
        }
        return false;
    }

    /**
     * This method is called when the client disconnects.
     * @param nbc is the non-blocking socket connection.
     * @return true if disconnected successfully.
     * @throws IOException may be thrown for IO errors.
     */
    public boolean onDisconnect(INonBlockingConnection nbc) throws IOException {
        // Same session cleanup as the timeout handlers, but this one returns true.
        UserSession userSession = (UserSession) nbc.getAttachment();
        if (userSession != null) {
            userSession.close();
            logger.debug("onDisconnect: userSession: " + userSession +
                " timeout: " + nbc.getConnectionTimeoutMillis() + " idle timeout: " + nbc.getIdleTimeoutMillis());
        }
        else {
            logger.debug("onDisconnect: userSession not found. " +
                " timeout: " + nbc.getConnectionTimeoutMillis() + " idle timeout: " + nbc.getIdleTimeoutMillis());
        }
        return true;
    }
}
