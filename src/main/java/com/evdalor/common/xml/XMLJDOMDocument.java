/*
 * Mirrors the XMLDocument contract, but contexts, results and the document are typed as JDOM
 * Document and Element, so callers need no casts. XMLDocumentFactory.loadJDOM returns this type,
 * and JDOMUtil stores its comment dictionaries as instances of it.
 */
package com.evdalor.common.xml;

import com.evdalor.common.util.ConfigException;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public interface XMLJDOMDocument {
	
	/**
	 * These flags have the same bit values as the XMLDocument flags, so one options value means
	 * the same in both interfaces, for example 0x09 for declaration plus pretty format.
	 */
	public static final int INCLUDEDECLARATION = 0x01;
	public static final int INCLUDEENCODING = 0x02;
	public static final int COMPACTFORMAT = 0x04;
	public static final int PRETTYFORMAT = 0x08;

	/*
	 *  XPath Methods.
	 */

	public String getString(String path)
	throws ConfigException;
	
	public String getString(Element context, String path)
	throws ConfigException;

	public List<Element> getElements(String path)
	throws ConfigException;
	
	public List<Element> getElements(Element context, String path)
	throws ConfigException;
	
	public Element getElement(String path)
	throws ConfigException;
	
	public Element getElement(Element context, String path)
	throws ConfigException;

	public Document getDocument()
	throws ConfigException;

	public String getDocumentAsString()
	throws ConfigException;

	public String getDocumentAsString(int options)
	throws ConfigException;

	public String getElementAsString(String xpath)
	throws ConfigException;

	public String getElementAsString(Element contextElement, String xpath)
	throws ConfigException;

	public String getElementAsString(String xpath, int options)
	throws ConfigException;

	public String getElementAsString(Element contextElement, String xpath, int options)
	throws ConfigException;
	
	public void addNamespace(String prefix, String uri)
	throws ConfigException;

}
