/*
 * Receives binary messages from a socket server on port 8090, builds a service from each message's
 * bytes through the service factory, and returns that service's first reply as a binary message.
 * run must be called first; the server then calls process for each incoming message. Every message
 * gets a fresh session, so no state carries over between messages.
 */
package com.evdalor.common.server.nio;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.messaging.BinaryMessage;
import com.evdalor.common.messaging.Message;
import com.evdalor.common.messaging.MessageConsumer;
import com.evdalor.common.messaging.server.NioServer;
import com.evdalor.common.server.service.GenericUserSession;
import com.evdalor.common.server.service.ProtocolBufService;
import com.evdalor.common.server.service.ServiceFactory;

public class NioSocketServer implements MessageConsumer {

	private static final Logger logger = LoggerFactory.getLogger(NioSocketServer.class);
	
	private NioServer server;
	private ServiceFactory serviceFactory;
	
	public NioSocketServer(ServiceFactory serviceFactory) {
		this.serviceFactory = serviceFactory;
	}
	
	public void run() {
		try {
			int port = 8090;
			logger.info("Starting NIO NameServer on port " + port);
			int numWorkerThreads = 5;
			// Passing this registers process as the handler for incoming messages.
			server = new NioServer("", port, numWorkerThreads, true, this);
			server.start();
		} catch(Throwable th) {
			logger.error("Error", th);
			throw new RuntimeException("Failed to start the NIO server", th);
		}
	}

	public Message process(Message message) throws Exception {
		
		logger.debug("Received message: " + message);
		
		if (message instanceof BinaryMessage) {
			BinaryMessage m = (BinaryMessage) message;
			ProtocolBufService protocolBufService = this.serviceFactory.createProtocolBufService(m.getData());
			GenericUserSession userSession = new GenericUserSession();
			// The count is raised before the service runs and lowered in finally, so it returns to
			// zero even when the service throws.
			try {
				userSession.incrementTransactionCount();
				protocolBufService.process(userSession);
			} finally {
				userSession.decrementTransactionCount();
			}
			// the service's reply goes back to the client
			if (!userSession.getProtocolBufMessageList().isEmpty()) {
				// Only the first queued reply is sent and any later ones are dropped; when none
				// was written, null is returned.
				return new BinaryMessage(userSession.getProtocolBufMessageList().get(0).toByteArray());
			}
		} else {
			logger.warn("Ignoring unexpected message type " + message.getClass().getName());
		}
		return null;
	}

	public void close() throws Exception {
	}

}
