/*
 * Accepts xSocket connections and routes each incoming message by its header. onData reads a
 * 6-byte header (a reserved byte, a type byte and an int body length). It then installs an XML or
 * protobuf content handler on the connection, passing itself, the length and the service factory,
 * or it runs a ping handler straight away. A negative length or an unknown type gets an XML error
 * document, and onData returns false. The idle-timeout, connection-timeout and disconnect
 * callbacks each close the UserSession attached to the connection, if there is one.
 */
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

public class NameserverAdminProtocolHandler implements IDataHandler, IConnectHandler, IDisconnectHandler, IConnectionTimeoutHandler, IIdleTimeoutHandler
{
    private static final Logger logger = LoggerFactory.getLogger(NameserverAdminProtocolHandler.class);

    /**
     * Header type codes; any other value is rejected in onData.
     */
    private final static byte XMLTYPE = 1;
    private final static byte PROTOCOLBUFTYPE = 2;
    private final static byte PINGTYPE = -1;
    
    /**
     * Defaults to a plain ServiceFactory. setServiceFactory must run before data arrives, since
     * each content handler gets whichever factory is current when its header is read.
     */
    private ServiceFactory serviceFactory = new ServiceFactory();

    
    public void setServiceFactory(ServiceFactory serviceFactory)
    {
    	this.serviceFactory = serviceFactory;
    }

    public NameserverAdminProtocolHandler()
    {
    	
    }
    
    // start IConnectHandler implementation
    public boolean onConnect(INonBlockingConnection conn) throws IOException, BufferUnderflowException, MaxReadSizeExceededException
    {
    	logger.info("onConnect: IP address: " + conn.getRemoteAddress());
        return true;
    }
    
    // start IDataHandler implementation
    public boolean onData(INonBlockingConnection conn) throws IOException, BufferUnderflowException, MaxReadSizeExceededException
    {
    	// read header
    	byte reserved = -1;
    	byte type = -1;

    	int dataLength = -1;
    	
    	// The mark lets a partial header be rewound and read again once more bytes arrive.
    	// Example: with only 4 of the 6 header bytes buffered, readInt underflows, the position
    	// returns to the mark, and onData returns true to wait.
    	conn.markReadPosition();
    	
    	try
    	{
        	reserved = conn.readByte();
        	type = conn.readByte();
        	dataLength = conn.readInt();

        	// The mark is dropped once the full header is read, leaving the position at the start
        	// of the body.
        	conn.removeReadMark();
    	}
    	catch(BufferUnderflowException bue)
    	{
    		// header not complete yet, wait for more data
    		conn.resetToReadMark();
    		return true;
    	}
    	
    	logger.debug("Received header: IP address: " + conn.getRemoteAddress() + " reserved: " + reserved + " type: " + type + " dataLength: " + dataLength);
    	// A zero length passes; only negative lengths are rejected.
    	if(dataLength < 0)
    	{
    		logger.error("Invalid message length. dataLength: " + dataLength);

            ConnectionUtil.writeXMLMessage(conn, MessageUtil.createErrorDocument("1010", "invalid", "invalid-message-length"));

            return false;
    	}
    	if(type == XMLTYPE)
    	{
            // setHandler swaps this handler out, so later data on the connection goes to the new
            // handler.
            conn.setHandler(new XSocketXmlContentHandler(this, dataLength, serviceFactory));
    	}
    	else if(type == PROTOCOLBUFTYPE)
    	{
    		conn.setHandler(new XSocketProtocolBufContentHandler(this, dataLength, serviceFactory));
    	}
    	else if(type == PINGTYPE)
    	{
    		// A ping does not take over the connection: its handler runs now on the same data, and
    		// its result becomes this call's result.
    		return new XSocketPingMembershipHandler(this, dataLength).onData(conn);
    	}
    	else
    	{
    		logger.error("Unsupported message type. type: " + type);

            ConnectionUtil.writeXMLMessage(conn, MessageUtil.createErrorDocument("1010", "invalid", "unsupported-message-type"));

            return false;
    	}
    	return true;
    }

    public boolean onIdleTimeout(INonBlockingConnection conn)
	{
        // The cast expects any attachment on the connection to be a UserSession.
        UserSession userSession = (UserSession) conn.getAttachment();
        if(userSession != null)
        {
        	userSession.close();
        	logger.debug("onIdleTimeout: userSession: " + userSession + " timeout: " + conn.getConnectionTimeoutMillis() + " idle timeout: " + conn.getIdleTimeoutMillis() );
        }
        else
        {
        	logger.debug("onIdleTimeout: userSession not found.  timeout: " + conn.getConnectionTimeoutMillis() + " idle timeout: " + conn.getIdleTimeoutMillis() );
        }
    	
        return false;
	}
    
    public boolean onConnectionTimeout(INonBlockingConnection conn)
	{
        UserSession userSession = (UserSession) conn.getAttachment();
        if(userSession != null)
        {
        	userSession.close();
        	logger.debug("onConnectionTimeout: userSession: " + userSession + " timeout: " + conn.getConnectionTimeoutMillis() + " idle timeout: " + conn.getIdleTimeoutMillis() );
        }
        else
        {
        	logger.debug("onConnectionTimeout: userSession not found.  timeout: " + conn.getConnectionTimeoutMillis() + " idle timeout: " + conn.getIdleTimeoutMillis() );
        }
    	
        return false;
	}

    /**
     * Closes the session the same way the two timeout callbacks do, but returns true where they
     * return false.
     */
    public boolean onDisconnect(INonBlockingConnection conn) throws IOException
	{
		// remove session

        UserSession userSession = (UserSession) conn.getAttachment();
        if(userSession != null)
        {
        	userSession.close();
        	logger.debug("onDisconnect: userSession: " + userSession + " timeout: " + conn.getConnectionTimeoutMillis() + " idle timeout: " + conn.getIdleTimeoutMillis() );
        }
        else
        {
        	logger.debug("onDisconnect: userSession not found.  timeout: " + conn.getConnectionTimeoutMillis() + " idle timeout: " + conn.getIdleTimeoutMillis() );
        }
    	
        return true;
	}
}
