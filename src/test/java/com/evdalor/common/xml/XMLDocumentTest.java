/*
 * Checks that XMLDocumentFactory gives the same XPath answers and serialized text in both its DOM
 * and JDOM modes. Each mode is tested with documents loaded from a string and from a file, and
 * malformed XML must raise ConfigException. A second test builds a JDOM tree by hand with JDOMUtil
 * helpers and checks the comment-dictionary lookup and the indented comment placed before a
 * property element. The factory mode is static state shared across tests, so the @After hook puts
 * it back to DOM.
 */
package com.evdalor.common.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

import com.evdalor.common.util.ConfigException;

public class XMLDocumentTest {

	private static final String XML = "<config><server name=\"a\" port=\"1\"/><server name=\"b\" port=\"2\">text</server></config>";

	@After
	public void resetMode() {
		XMLDocumentFactory.setMode(XMLDocumentFactory.DOM);
	}

	@Test
	public void loadQueryAndWriteInBothModes() throws Exception {
		File file = File.createTempFile("config", ".xml");
		Files.write(file.toPath(), XML.getBytes());
		for (int mode : new int[] { XMLDocumentFactory.DOM, XMLDocumentFactory.JDOM }) {
			XMLDocumentFactory.setMode(mode);
			// Checking a string-loaded and a file-loaded document covers both load paths in each
			// mode.
			for (XMLDocument doc : new XMLDocument[] { XMLDocumentFactory.load(XML), XMLDocumentFactory.load(file) }) {
				assertEquals("2", doc.getString("/config/server[@name='b']/@port"));
				// XPath positions start at 1, so server[2] is the second server, whose text
				// content is "text".
				assertEquals("text", doc.getString("/config/server[2]"));
				assertEquals(2, doc.getElements("/config/server").size());
				String written = doc.getDocumentAsString();
				assertTrue("mode " + mode + ": " + written, written.contains("<server name=\"b\" port=\"2\">text</server>"));
				assertTrue(doc.getElementAsString("/config/server[1]").contains("name=\"a\""));
				// With flags 0 the element is written without a declaration, so it must equal the
				// exact tag text. The INCLUDEDECLARATION form must end with this same text,
				// meaning only a declaration is put in front.
				String element = doc.getElementAsString("/config/server[2]", 0);
				assertEquals("mode " + mode, "<server name=\"b\" port=\"2\">text</server>", element);
				assertTrue(doc.getElementAsString("/config/server[2]", XMLDocument.INCLUDEDECLARATION).trim().endsWith(element));
				// Without flags the document text begins right at the root element;
				// INCLUDEDECLARATION puts the XML declaration first.
				assertTrue("mode " + mode + ": " + written, written.startsWith("<config>"));
				assertTrue(doc.getDocumentAsString(XMLDocument.INCLUDEDECLARATION).startsWith("<?xml version=\"1.0\""));
			}
			try {
				// The unclosed element makes the input malformed, and in both modes the load must
				// fail with ConfigException in particular.
				XMLDocumentFactory.load("<config><unclosed></config>");
				fail("broken XML is refused");
			} catch (ConfigException e) {
				// expected
			}
		}
	}

	@Test
	public void commentsAndPropertyElements() throws Exception {
		JDOMUtil.loadCommentDictionaryDoc("test", new java.io.ByteArrayInputStream(
			"<comment-dictionary><comment name=\"port\"><!-- the port to listen on --></comment></comment-dictionary>".getBytes()));
		assertEquals(" the port to listen on ", JDOMUtil.getCommentText("test", "port"));

		Document doc = new Document(new Element("config"));
		Element group = new Element("group");
		doc.getRootElement().addContent(group);
		Element property = JDOMUtil.buildPropertyElement("port", "8090");
		group.addContent(property);
		// The property has two ancestor elements, group and config, and its level is expected to
		// be 2.
		assertEquals(2, JDOMUtil.getElementLevel(property));
		JDOMUtil.addCommentBeforeElement(property, "first\nsecond");
		String text = XMLDocumentFactory.loadJDOM(doc).getDocumentAsString();
		// The second comment line is expected to be indented by four spaces. The comment must sit
		// directly before the property, which is written as a self-closing tag with name and value
		// attributes.
		assertTrue(text, text.contains("<!--first\n    second--><property name=\"port\" value=\"8090\" />"));
	}
}
