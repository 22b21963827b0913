package com.evdalor.common.server.xsocket;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.server.service.ServiceFactory;
import com.evdalor.common.server.service.UserSession;
import com.evdalor.common.server.util.ConnectionUtil;
import com.evdalor.common.server.util.MessageUtil;

import java.io.IOException;
import java.nio.BufferUnderflowException;

import org.xsocket.MaxReadSizeExceededException;
import org.xsocket.connection.IConnectHandler;
import org.xsocket.connection.IDataHandler;
import org.xsocket.connection.IDisconnectHandler;
import org.xsocket.connection.INonBlockingConnection;

/**
 * This is the main handler. All network requests are send to here first to be
 * parsed and forwarded on for processing based on type. Also handles a connect
 * and disconnect and performs actions on both.
 *
 */
public class ProtocolHandlerImpl implements IDataHandler, IConnectHandler, IDisconnectHandler {

	private static final Logger logger = LoggerFactory.getLogger(ProtocolHandlerImpl.class);

	private static final byte XMLTYPE = 1;
	private static final byte PROTOCOLBUFTYPE = 2;
	private static final byte PINGTYPE = -1;

	private ServiceFactory serviceFactory = new ServiceFactory();

	public ProtocolHandlerImpl() {
	}

	/**
	 * Sets the service factory class. The ServiceFactory class creates instance
	 * of ProtocolBufService and XmlService for processing.
	 * 
	 * @param serviceFactory
	 */
	public void setServiceFactory(ServiceFactory serviceFactory) {
		this.serviceFactory = serviceFactory;
	}

	public boolean onConnect(INonBlockingConnection conn) throws IOException, BufferUnderflowException, MaxReadSizeExceededException {

		return true;
	}

	@Override
	public boolean onData(INonBlockingConnection conn) throws IOException, BufferUnderflowException, MaxReadSizeExceededException {

		byte reserved = -1;
		byte type = -1;
		int dataLength = -1;

		// Marks the position so a header that has only partly arrived (it needs 1 + 1 + 4 = 6
		// bytes) can be rewound and read again whole on a later call.
		conn.markReadPosition();

		try {
			reserved = conn.readByte();

			type = conn.readByte();

			dataLength = conn.readInt();

			// The header is complete, so drop the mark; otherwise a later reset could rewind into
			// bytes that belong to the body.
			conn.removeReadMark();
		} catch (BufferUnderflowException bue) {
			// reset to the marked position
			conn.resetToReadMark();
			// just return true then, we will eventually get the next bytes...
			return true;
		}

		logger.debug("Received header: IP address: " + conn.getRemoteAddress() + " reserved: " + reserved + " type: " + type + " dataLength: " + dataLength);

		// set the current handler to the appropriate one
		if (type == XMLTYPE) {
			// From here on, data events go to the content handler. It reads dataLength body bytes
			// and then sets this handler back.
			conn.setHandler(new XSocketXmlContentHandler(this, dataLength, serviceFactory));
		} else if (type == PROTOCOLBUFTYPE) {
			conn.setHandler(new XSocketProtocolBufContentHandler(this, dataLength, serviceFactory));
		} else if (type == PINGTYPE) {
			// A ping is answered at once on this call. The ping handler also sets this handler
			// back, so the next header is read here.
			return new XSocketPingHandler(this, dataLength).onData(conn);
		} else {
			logger.error("Unsupported message type. type: " + type);
			ConnectionUtil.writeXMLMessage(conn, MessageUtil.createErrorDocument("1010", "invalid", "unsupported-message-type"));
			// Returning false for an unknown type comes after the error document is written.
			return false;
		}

		return true;
	}

	@Override
	public boolean onDisconnect(INonBlockingConnection conn) throws IOException {

		// Only a session attached to the connection is closed. With no attachment there is nothing
		// to release.
		UserSession userSession = (UserSession) conn.getAttachment();
		if (userSession != null) {
			userSession.close();
		}

		return true;
	}

}
