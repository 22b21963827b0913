/*
 * Wraps a W3C DOM Document and answers XPath queries on it through Jaxen, returning text values,
 * single elements or element lists, and writes the whole document or a selected element out as a
 * string through a JAXP Transformer. Each expression is compiled once per path string into
 * xpathCache. At that moment it takes the prefixes in namespaceMap, so addNamespace must be called
 * before the first query that uses a prefix. Errors from parsing, XPath or serialisation reach
 * callers wrapped in ConfigException. The instance holds plain HashMaps without locking.
 */
package com.evdalor.common.xml;

import com.evdalor.common.util.ConfigException;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jaxen.XPath;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLDOMDocumentImpl implements XMLDocument {

	private Document doc;
	/**
	 * Compiled expressions keyed by the exact path string, so "a/b" and "./a/b" are compiled
	 * separately; nothing in this class removes entries.
	 */
	private Map<String,XPath> xpathCache = new HashMap();
	private Map<String,String> namespaceMap = new HashMap();
	
	/**
	 * Casts the argument to a DOM Document, so any other type fails here with ClassCastException;
	 * null is accepted, and only getDocument checks for it.
	 */
	public XMLDOMDocumentImpl(Object doc) {
		this.doc = (Document)doc;
	}
	
	/**
	 * Parses with a namespace-aware, non-validating builder, so elements in a namespace can be
	 * matched only through prefixes registered with addNamespace; the stream is left open.
	 */
	public XMLDOMDocumentImpl(InputStream is) throws ConfigException {
		try {
 			DocumentBuilderFactory factory = 
				DocumentBuilderFactory.newInstance(); 
			factory.setValidating(false); 
			factory.setNamespaceAware(true); 
			// Do not resolve external entities or DTDs.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// If the JAXP implementation does not know one of these feature names, setFeature
			// throws and construction fails with ConfigException.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder(); 
			this.doc = builder.parse(is); 
		} catch (Exception e) {
			throw new ConfigException(e);
		}
	}
	
	/**
	 * Returns the cached expression or compiles and caches it; an expression cached before a later
	 * addNamespace call keeps its old bindings.
	 */
	private XPath getXPath(String path)
	throws Exception {
		XPath xpath = xpathCache.get(path);
		if (xpath==null) {
			xpath = new DOMXPath(path);
			// Set namespaces
			for (String prefix : namespaceMap.keySet()) {
				xpath.addNamespace(
					prefix, 
					namespaceMap.get(prefix)
				);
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
		namespaceMap.put(prefix, uri);
	}
	
	public String getString(String path)
	throws ConfigException {
		try {
			XPath xpath = getXPath(path);
			// The result is cast to Node, so path must select nodes; an exception from the cast or
			// from Jaxen is wrapped in ConfigException below.
			Node node = (Node)xpath.selectSingleNode(doc);
			if (node ==null) {
				return null;
			}
			if (node instanceof Attr) {
				return ((Attr)node).getValue();
			} else {
				// getTextContent joins the text of all descendants, so selecting a in
				// <a>x<b>y</b></a> gives "xy".
				return node.getTextContent();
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
			// Only Element matches are kept, and attribute and text nodes are dropped, so the list
			// can be shorter than the match set and is empty, not null, when nothing matches.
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
			// A relative path such as "name" resolves from context, while a path starting with "/"
			// still resolves from the document root.
			Node node = (Node)xpath.selectSingleNode(context);
			if (node ==null) {
				return null;
			}
			if (node instanceof Attr) {
				return ((Attr)node).getValue();
			} else {
				return node.getTextContent();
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
			Node node = (Node)xpath.selectSingleNode(doc);
			if (node==null) {
				return null;
			} else if (node instanceof Attr) {
				// This ConfigException is caught by the block below and wrapped in a second
				// ConfigException.
				throw new ConfigException("The node is an attribute, not an element.");
			} else {
				// Other non-element nodes, such as text, fail this cast and also surface as
				// ConfigException.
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
			Node node = (Node)xpath.selectSingleNode(context);
			if (node==null) {
				return null;
			} else if (node instanceof Attr) {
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
		// Option 0 means no XML declaration and no indentation.
		return toXml(doc, 0);
	}

	public String getDocumentAsString(int options)
	throws ConfigException {
		return toXml(doc, options);
	}

	public String getElementAsString(String xpath, int options)
	throws ConfigException {
		// Unlike getElement, a path with no match is an error here, not null.
		Element element = (Element)getElement(xpath);
		if (element==null) {
			throw new ConfigException("The xpath did not return a result. xpath: "+xpath);
		}
		return toXml(element, options);
	}

	public String getElementAsString(Object contextElement, String xpath, int options)
	throws ConfigException {
		Element element = (Element)getElement(contextElement, xpath);
		if (element==null) {
			throw new ConfigException("The xpath did not return a result. xpath: "+xpath);
		}
		return toXml(element, options);
	}

	public String getElementAsString(Object contextElement, String xpath)
	throws ConfigException {
		Element element = (Element)getElement(contextElement, xpath);
		if (element==null) {
			throw new ConfigException("The xpath did not return a result. xpath: "+xpath);
		}
		return toXml(element, 0);
	}

	public String getElementAsString(String xpath)
	throws ConfigException {
		Element element = (Element)getElement(xpath);
		if (element==null) {
			throw new ConfigException("The xpath did not return a result. xpath: "+xpath);
		}
		return toXml(element, 0);
	}

	/**
	 * Serialise a DOM node as XML text, with a declaration only for INCLUDEDECLARATION
	 * and indented only for PRETTYFORMAT, as XMLJDOMDocumentImpl does.
	 */
	private static String toXml(Node node, int options)
	throws ConfigException {
		try {
			StringWriter w = new StringWriter();
			// A new Transformer is built on each call. Only the INCLUDEDECLARATION and
			// PRETTYFORMAT bits are read: options 0x09 gives a declaration and indented output,
			// while 0x02 (INCLUDEENCODING) gives the same output as 0.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, (INCLUDEDECLARATION & options)==INCLUDEDECLARATION ? "no" : "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, (PRETTYFORMAT & options)==PRETTYFORMAT ? "yes" : "no");
			transformer.transform(new DOMSource(node), new StreamResult(w));
			return w.toString();
		} catch (Exception e) {
			throw new ConfigException(e);
		}
	}

}
