package com.evdalor.common.server;

import com.evdalor.common.server.service.UserSession;
import com.evdalor.common.server.service.XMLService;
import com.evdalor.common.server.util.MessageUtil;
import com.evdalor.common.xml.XMLDocumentFactory;

import org.jdom.Element;

/**
 * An application's XML service: <login user="..."/> authenticates the session,
 * <echo>text</echo> answers with a success document of type text (and the login state).
 */
public class TestXmlService implements XMLService {

	private String xmlMessage;

	public void setXmlMessage(String xmlMessage) {
		this.xmlMessage = xmlMessage;
	}

	public void process(UserSession userSession) throws Exception {
		// The root element name selects the action.
		Element root = XMLDocumentFactory.loadJDOM(xmlMessage).getDocument().getRootElement();
		if (root.getName().equals("login")) {
			// Any user is accepted here. authenticate() marks the session, and later echoes report
			// that as ":known".
			userSession.setUsername(root.getAttributeValue("user"));
			userSession.authenticate();
			userSession.writeXmlMessage(MessageUtil.createSuccessDocument("login"));
		} else {
			// Echo answers with the text plus the login state: "<echo>again</echo>" after a login
			// gives type "again:known".
			userSession.writeXmlMessage(MessageUtil.createSuccessDocument(root.getText() + (userSession.isAuthenticated() ? ":known" : ":anonymous")));
		}
	}
}
