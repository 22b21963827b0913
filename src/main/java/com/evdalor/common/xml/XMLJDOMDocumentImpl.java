/*
 * Implements XMLDocument over a JDOM tree; XMLDocumentFactory builds it when its mode is not DOM.
 * Queries go through JDOM's XPath. Each expression is compiled once per path string into
 * xpathCache and bound at that moment to every namespace added so far, so addNamespace must come
 * before the first query that uses a prefix. Each serialisation call builds a fresh Format and
 * XMLOutputter with "\n" line separators, and logs any Throwable before wrapping it in
 * ConfigException. Parsing, XPath and cast failures all reach callers as ConfigException.
 */
package com.evdalor.common.xml;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.util.ConfigException;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

public class XMLJDOMDocumentImpl implements XMLDocument {
	
	private static final Logger logger = LoggerFactory.getLogger(XMLJDOMDocumentImpl.class);

	private Document doc;
	/**
	 * Compiled expressions keyed by the exact path string; nothing in this class removes entries.
	 */
	private Map<String,XPath> xpathCache = new HashMap();
	/**
	 * A list, not a map, so registering a prefix twice keeps both entries, and both are added in
	 * order to expressions compiled afterwards.
	 */
	private List<Namespace> namespaceList = new ArrayList();
	
	/**
	 * Casts the argument to a JDOM Document, so a DOM or other object fails here with
	 * ClassCastException; null is accepted, and only getDocument rejects it.
	 */
	public XMLJDOMDocumentImpl(Object doc) {
		this.doc = (Document)doc;
	}
	
	public XMLJDOMDocumentImpl(InputStream is) throws ConfigException {
		try {
			// false turns validation off; any parser setup or parse error is rethrown as
			// ConfigException, and the stream is left open.
			SAXBuilder builder = new SAXBuilder(false);
			// Do not resolve external entities or DTDs.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			this.doc = builder.build(is);
		} catch (Exception e) {
			throw new ConfigException(e);
		}
	}
	
	private XPath getXPath(String path)
	throws Exception {
		XPath xpath = xpathCache.get(path);
		if (xpath==null) {
			// Bindings are read only here, so an expression cached before a later addNamespace
			// call never sees the new prefix.
			xpath = XPath.newInstance(path);
			// Set namespaces
			for (Namespace namespace : namespaceList) {
				xpath.addNamespace(namespace);
			}
			xpathCache.put(path,xpath);
		}
		return xpath;
	}
	
	public Object getDocument()
	throws ConfigException {
		if (doc==null) {
			throw new ConfigException("The document is null.");
		}
		return doc;
	}
	
	public void addNamespace(String prefix, String uri)
	throws ConfigException {
		if (prefix==null || uri==null) {
			throw new ConfigException("The prefix and uri are required.");
		}
		Namespace namespace = Namespace.getNamespace(prefix, uri); 
		namespaceList.add(namespace);
	}
	
	public String getString(String path)
	throws ConfigException {
		try {
			XPath xpath = getXPath(path);
			// A path with no match yields null, which is returned as is.
			Object node = xpath.selectSingleNode(doc);
			if (node ==null) {
				return null;
			}
			if (node instanceof Attribute) {
				return ((Attribute)node).getValue();
			} else {
				// Any result that is not an attribute is cast to Element, so a text or comment
				// match fails and is wrapped in ConfigException. getText returns only the
				// element's direct text: selecting a in <a>x<b>y</b></a> gives "x", where the DOM
				// implementation gives "xy".
				return ((Element)node).getText();
			}
		} catch (Exception e) {
			throw new ConfigException(e);
		}
	}
	
	public List<Object> getElements(String path)
	throws ConfigException {
		try {
			XPath xpath = getXPath(path);
			List nodes = (List)xpath.selectNodes(doc);
			List<Object> ret = new ArrayList(nodes.size());
			// Keeps only Element matches; attributes and text nodes are dropped, and an empty list
			// is returned when nothing matches.
			for (Object obj : nodes) {
				if (obj instanceof Element) {
					ret.add((Element)obj);
				}
			}
			return ret;
		} catch (Exception e) {
			throw new ConfigException(e);
		}
	}
	
	public String getString(Object context, String path)
	throws ConfigException {
		try {
			XPath xpath = getXPath(path);
			// Relative paths start from context; a path beginning with "/" still resolves from the
			// document root.
			Object node = xpath.selectSingleNode(context);
			if (node ==null) {
				return null;
			}
			if (node instanceof Attribute) {
				return ((Attribute)node).getValue();
			} else {
				return ((Element)node).getText();
			}
		} catch (Exception e) {
			throw new ConfigException(e);
		}
	}
	
	public List<Object> getElements(Object context, String path)
	throws ConfigException {
		try {
			XPath xpath = getXPath(path);
			List nodes = (List)xpath.selectNodes(context);
			List<Object> ret = new ArrayList(nodes.size());
			for (Object obj : nodes) {
				if (obj instanceof Element) {
					ret.add((Element)obj);
				}
			}
			return ret;
		} catch (Exception e) {
			throw new ConfigException(e);
		}
	}
	
	public Object getElement(String path)
	throws ConfigException {
		try {
			XPath xpath = getXPath(path);
			Object node = xpath.selectSingleNode(doc);
			if (node==null) {
				return null;
			} else if (node instanceof Attribute) {
				// This ConfigException is caught by the block below and wrapped in a second
				// ConfigException.
				throw new ConfigException("The node is an attribute, not an element.");
			} else {
				return (Element)node;
			}
		} catch (Exception e) {
			throw new ConfigException(e);
		}
	}
	
	public Object getElement(Object context, String path)
	throws ConfigException {
		try {
			XPath xpath = getXPath(path);
			Object node = xpath.selectSingleNode(context);
			if (node==null) {
				return null;
			} else if (node instanceof Attribute) {
				throw new ConfigException("The node is an attribute, not an element.");
			} else {
				return (Element)node;
			}
		} catch (Exception e) {
			throw new ConfigException(e);
		}
	}

	public String getDocumentAsString()
	throws ConfigException {
		// Compact format normalises whitespace in text, and both the declaration and its encoding
		// are omitted.
		Format format = Format.getCompactFormat();
		format.setOmitDeclaration(true);
		format.setOmitEncoding(true);
		// Fixed "\n" whatever the platform, unlike JDOMUtil.getPrettyFormat, which uses the system
		// line separator.
		format.setLineSeparator("\n");
		XMLOutputter xmlOutputter = new XMLOutputter(format);
		java.io.StringWriter stringWriter = new java.io.StringWriter();
		try { 
			xmlOutputter.output(doc,stringWriter); 
			return stringWriter.toString();
		} catch (Throwable th) {
			// Throwable is caught, so Errors raised during output are also logged and turned into
			// ConfigException.
			logger.error("getDocumentAsString",th);
			throw new ConfigException("getDocumentAsString",th);
		}
	}

	public String getDocumentAsString(int options)
	throws ConfigException {
		Format format = null;
		// Each flag is tested on its own bit: options 0x09 gives pretty output with a declaration
		// but no encoding attribute, while 0x03 gives compact output with a full declaration.
		// COMPACTFORMAT is never tested, because compact is the fallback.
		if ((XMLDocument.PRETTYFORMAT & options)==XMLDocument.PRETTYFORMAT) {
			format = Format.getPrettyFormat();
		} else {
			format = Format.getCompactFormat();
		}
		if ((XMLDocument.INCLUDEDECLARATION & options)==XMLDocument.INCLUDEDECLARATION) {
			format.setOmitDeclaration(false);
		} else {
			format.setOmitDeclaration(true);			
		}
		if ((XMLDocument.INCLUDEENCODING & options)==XMLDocument.INCLUDEENCODING) {
			format.setOmitEncoding(false);
		} else {
			format.setOmitEncoding(true);
		}
		format.setLineSeparator("\n");
		XMLOutputter xmlOutputter = new XMLOutputter(format);
		java.io.StringWriter stringWriter = new java.io.StringWriter();
		try { 
			xmlOutputter.output(doc,stringWriter); 
			return stringWriter.toString();
		} catch (Throwable th) {
			logger.error("getDocumentAsString",th);
			throw new ConfigException("getDocumentAsString",th);
		}
	}

	public String getElementAsString(String xpath)
	throws ConfigException {
		Format format = Format.getCompactFormat();
		format.setOmitDeclaration(true);
		format.setOmitEncoding(true);
		format.setLineSeparator("\n");
		XMLOutputter xmlOutputter = new XMLOutputter(format);
		java.io.StringWriter stringWriter = new java.io.StringWriter();
		// The lookup sits outside the try, so a missing match or a getElement failure propagates
		// without being logged, unlike the overloads that take options.
		Element element = (Element)getElement(xpath);
		if (element==null) {
			throw new ConfigException("The xpath did not return a result. xpath: "+xpath);
		}
		try { 
			xmlOutputter.output(element,stringWriter); 
			return stringWriter.toString();
		} catch (Throwable th) {
			logger.error("getElementAsString",th);
			throw new ConfigException("getElementAsString",th);
		}
	}

	public String getElementAsString(String xpath, int options)
	throws ConfigException {
		Format format = null;
		if ((XMLDocument.PRETTYFORMAT & options)==XMLDocument.PRETTYFORMAT) {
			format = Format.getPrettyFormat();
		} else {
			format = Format.getCompactFormat();
		}
		if ((XMLDocument.INCLUDEDECLARATION & options)==XMLDocument.INCLUDEDECLARATION) {
			format.setOmitDeclaration(false);
		} else {
			format.setOmitDeclaration(true);			
		}
		if ((XMLDocument.INCLUDEENCODING & options)==XMLDocument.INCLUDEENCODING) {
			format.setOmitEncoding(false);
		} else {
			format.setOmitEncoding(true);
		}
		format.setLineSeparator("\n");
		XMLOutputter xmlOutputter = new XMLOutputter(format);
		java.io.StringWriter stringWriter = new java.io.StringWriter();
		try { 
			// Inside the try, so a missing match is logged and rewrapped as
			// ConfigException("getElementAsString") with the first exception as cause.
			Element element = (Element)getElement(xpath);
			if (element==null) {
				throw new ConfigException("The xpath did not return a result. xpath: "+xpath);
			}
			xmlOutputter.output(element,stringWriter); 
			return stringWriter.toString();
		} catch (Throwable th) {
			logger.error("getElementAsString",th);
			throw new ConfigException("getElementAsString",th);
		}
	}

	public String getElementAsString(Object contextElement, String xpath, int options)
	throws ConfigException {
		Format format = null;
		if ((XMLDocument.PRETTYFORMAT & options)==XMLDocument.PRETTYFORMAT) {
			format = Format.getPrettyFormat();
		} else {
			format = Format.getCompactFormat();
		}
		if ((XMLDocument.INCLUDEDECLARATION & options)==XMLDocument.INCLUDEDECLARATION) {
			format.setOmitDeclaration(false);
		} else {
			format.setOmitDeclaration(true);			
		}
		if ((XMLDocument.INCLUDEENCODING & options)==XMLDocument.INCLUDEENCODING) {
			format.setOmitEncoding(false);
		} else {
			format.setOmitEncoding(true);
		}
		format.setLineSeparator("\n");
		XMLOutputter xmlOutputter = new XMLOutputter(format);
		java.io.StringWriter stringWriter = new java.io.StringWriter();
		try { 
			// As in the path-only options overload, the no-match exception is logged and wrapped
			// again by the catch below.
			Element element = (Element)getElement(contextElement,xpath);
			if (element==null) {
				throw new ConfigException("The xpath did not return a result. xpath: "+xpath);
			}
			xmlOutputter.output(element,stringWriter); 
			return stringWriter.toString();
		} catch (Throwable th) {
			logger.error("getElementAsString",th);
			throw new ConfigException("getElementAsString",th);
		}
	}

	public String getElementAsString(Object contextElement, String xpath)
	throws ConfigException {
		Format format = Format.getCompactFormat();
		format.setOmitDeclaration(true);
		format.setOmitEncoding(true);
		format.setLineSeparator("\n");
		XMLOutputter xmlOutputter = new XMLOutputter(format);
		java.io.StringWriter stringWriter = new java.io.StringWriter();
		// Outside the try, as in getElementAsString(String), so lookup failures propagate without
		// being logged.
		Element element = (Element)getElement(contextElement,xpath);
		if (element==null) {
			throw new ConfigException("The xpath did not return a result. xpath: "+xpath);
		}
		try { 
			xmlOutputter.output(element,stringWriter); 
			return stringWriter.toString();
		} catch (Throwable th) {
			logger.error("getElementAsString",th);
			throw new ConfigException("getElementAsString",th);
		}
	}

}
