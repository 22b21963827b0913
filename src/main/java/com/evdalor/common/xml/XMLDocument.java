/*
 * Declares a contract for XPath lookups and serialisation that does not depend on the tree model:
 * nodes and documents are typed as Object, so the same caller works on a DOM or a JDOM tree, and
 * XMLDocumentFactory picks the implementation from its mode. Prefixes used in paths are bound
 * through addNamespace.
 */
package com.evdalor.common.xml;

import com.evdalor.common.util.ConfigException;

import java.util.List;

public interface XMLDocument {
	
	/**
	 * Each flag is a separate bit, so flags combine with OR; INCLUDEDECLARATION | PRETTYFORMAT is
	 * 0x09.
	 */
	public static final int INCLUDEDECLARATION = 0x01;
	public static final int INCLUDEENCODING = 0x02;
	public static final int COMPACTFORMAT = 0x04;
	public static final int PRETTYFORMAT = 0x08;

	/*
	 *  XPath Methods
	 */

	public String getString(String path)
	throws ConfigException;
	
	public String getString(Object context, String path)
	throws ConfigException;

	public List<Object> getElements(String path)
	throws ConfigException;
	
	public List<Object> getElements(Object context, String path)
	throws ConfigException;
	
	public Object getElement(String path)
	throws ConfigException;
	
	public Object getElement(Object context, String path)
	throws ConfigException;

	public Object getDocument()
	throws ConfigException;

	public String getDocumentAsString()
	throws ConfigException;

	public String getDocumentAsString(int options)
	throws ConfigException;

	public String getElementAsString(String xpath)
	throws ConfigException;

	public String getElementAsString(Object contextElement, String xpath)
	throws ConfigException;

	public String getElementAsString(String xpath, int options)
	throws ConfigException;

	public String getElementAsString(Object contextElement, String xpath, int options)
	throws ConfigException;
	
	public void addNamespace(String prefix, String uri)
	throws ConfigException;

}
