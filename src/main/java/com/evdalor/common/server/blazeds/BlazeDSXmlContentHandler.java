/*
 * Handles one XML request for a session and returns the XML replies gathered on that session.
 * process builds an XMLService from the raw message through the ServiceFactory bean, looks up the
 * session for the given ID or builds a new one, and runs the service with the session's
 * transaction count raised for the duration of the call. A request that came without a session ID
 * gets a sessionID element added to its replies.
 */
package com.evdalor.common.server.blazeds;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.server.service.ServiceFactory;
import com.evdalor.common.server.service.XMLService;
import com.evdalor.common.spring.SpringContext;
import com.evdalor.common.xml.XMLDocumentFactory;

import java.util.List;

public class BlazeDSXmlContentHandler {

	private static Logger logger =  LoggerFactory.getLogger(BlazeDSXmlContentHandler.class);
	
	private ServiceFactory serviceFactory = null;

	static {
		// Runs once when the class loads and sets the XML document mode for the whole process,
		// ahead of any process call.
		XMLDocumentFactory.setMode(XMLDocumentFactory.JDOM);
	}

	public BlazeDSXmlContentHandler() {
		// The Spring context must already be set up when a handler is constructed, or this lookup
		// fails.
		serviceFactory = (ServiceFactory) SpringContext.getDefault().getContext().getBean("serviceFactory");
	}
	
	public List<String> process(String sessionID, String xmlMessage) throws BlazeDSException {
		List<String> resultXmlMessageList = null;
		try
		{		
			logger.debug("process: sessionID: " + sessionID + " xmlMessage: " + xmlMessage);
			
			XMLService xmlService = serviceFactory.createXMLService(xmlMessage);
			logger.debug("process: xmlMessage: " + xmlMessage);
			BlazeDSUserSession userSession = BlazeDSSessionManager.INSTANCE.getSession(sessionID, false);
			if(userSession == null)
			{
				userSession = new BlazeDSUserSession();
			}
		
			try
			{
				// The finally block lowers the count again even when the service throws, so the
				// count only reflects calls still running.
				userSession.incrementTransactionCount();
				xmlService.process(userSession);
			}
			finally
			{
				userSession.decrementTransactionCount();
			}
			
			// a new session reports its ID back to the client
			if(sessionID == null || sessionID.equals(""))
			{
				sessionID = userSession.getSessionID();
				if(sessionID != null)
				{
					userSession.writeXmlMessage("<sessionID>" + sessionID + "</sessionID>");
				}
			}
			resultXmlMessageList = userSession.getXmlMessageList();
			return resultXmlMessageList;
		}
		catch(Throwable th)
		{
			logger.error("process error", th);
			// Every failure, including errors thrown as Throwable, leaves here as a
			// BlazeDSException with code 10001 and the original message text.
			throw new BlazeDSException(10001, th.getMessage());
		}
	}
}
