package com.evdalor.common.server.xsocket;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.server.service.ProtocolBufService;
import com.evdalor.common.server.service.ServiceFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xsocket.connection.IDataHandler;
import org.xsocket.connection.IHandler;
import org.xsocket.connection.INonBlockingConnection;

/**
 * This class receives data until enough has been put into the internal
 * ByteArrayOutputStream to read the length specified. Once it gets the right
 * amount it will pass it to the ServiceFactory for processing.
 * 
 *
 */
public class XSocketProtocolBufContentHandler implements IDataHandler {

	private static final Logger logger = LoggerFactory.getLogger(XSocketProtocolBufContentHandler.class);

	/**
	 * The number of bytes remaining to read.
	 */
	private int remaining = -1;

	private IHandler protocolHandler = null;

	private ByteArrayOutputStream payloadOutputStream = new ByteArrayOutputStream();

	private ServiceFactory serviceFactory = null;

	/**
	 * The constructor.
	 * 
	 * @param protocolHandler
	 * @param dataLength The length of data to read.
	 * @param serviceFactory
	 * @throws IOException
	 */
	public XSocketProtocolBufContentHandler(IHandler protocolHandler, int dataLength, ServiceFactory serviceFactory) throws IOException {

		try {
			this.protocolHandler = protocolHandler;
			remaining = dataLength;
			this.serviceFactory = serviceFactory;
		} catch (Throwable th) {
			logger.error("Constructor error", th);
			throw new IOException(th.getMessage());
		}

		logger.debug("XSocketProtocolBufContentHandler: remaining: " + remaining);
	}

	public boolean onData(INonBlockingConnection nbc) throws IOException {
		try {

			int available = nbc.available();
			// -1 means the connection has ended, and returning false stops handling.
			if (available == -1) {
				logger.debug("available == -1");
				return false;
			}

			// Reads only what has arrived, capped at remaining, so bytes of a following message
			// stay buffered. For example, dataLength 100 with 40 available reads 40 and leaves 60
			// for the next call.
			int lengthToRead = remaining;
			if (available < remaining) {
				lengthToRead = available;
			}

			logger.debug("available: " + available + " lengthToRead: " + lengthToRead);

			payloadOutputStream.write(nbc.readBytesByLength(lengthToRead));

			remaining = remaining - lengthToRead;

			// A dataLength of 0 gives an empty payload, processed on the next data event. The
			// handler is reset before processing, so any bytes after this message go to the main
			// handler.
			if (remaining == 0) {
				// set the handler to the protocolHandler so we dont come back here
				nbc.setHandler(protocolHandler);

				// Process the message
				ProtocolBufService protocolBufService = serviceFactory.createProtocolBufService(payloadOutputStream.toByteArray());

				// Get the UserSession object from the connection
				XSocketUserSession userSession = (XSocketUserSession) nbc.getAttachment();

				// A session created here is not attached to the connection, so each such message
				// gets a fresh session.
				if (userSession == null) {
					userSession = new XSocketUserSession();
					userSession.setConnection(nbc);
				}

				try {
					// The finally block keeps the count balanced even when process throws.
					userSession.incrementTransactionCount();
					protocolBufService.process(userSession);
				} finally {
					userSession.decrementTransactionCount();
				}
			}

			return true;
		} catch (Throwable th) {
			// Unlike the ping handlers, no error document is sent back here.
			logger.error("onData error", th);
			return false;
		}

	}

}
