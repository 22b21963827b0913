package com.evdalor.common.xml;

import com.evdalor.common.util.ConfigException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jdom.Document;

/**
 * Implementation independent factory for {@link XMLDocument} objects.
 */
public class XMLDocumentFactory {
	
	/**
	 * DOM (Jaxen) constant
	 */
	public static final int DOM = 1;
	
	/**
	 * JDOM constant
	 */
	public static final int JDOM = 2;
	
	/**
	 * Current mode. (Default - DOM)
	 */
	public static int mode = DOM;
	
	/**
	 * Set the default mode for the factory.
	 * 
	 * @param mode The desired mode.
	 */
	public static void setMode(int mode) {
		// The value is not checked. Mode is one static shared by every caller in the process, so
		// it affects all later load calls.
		XMLDocumentFactory.mode = mode;
	}

	/**
	 * Create document from an already loaded Dom or JDom object.
	 * 
	 * @param doc Dom or JDom document
	 * @return XMLDocument
	 * @throws com.evdalor.common.util.ConfigException
	 */
	public static XMLDocument load(Object doc)
	throws ConfigException {
		// Any mode other than DOM, not just JDOM, selects the JDOM implementation.
		if (mode==DOM) {
			// doc must be a DOM Document in DOM mode and a JDOM Document otherwise; a mismatch
			// fails the cast in the constructor.
			return new XMLDOMDocumentImpl(doc);
		} else {
			return new XMLJDOMDocumentImpl(doc);
		}
	}
	
	/**
	 * Load an xml document document from an input stream.
	 * 
	 * @param is The source inputStream
	 * @return XMLDocument
	 * @throws com.evdalor.common.util.ConfigException
	 */
	public static XMLDocument load(InputStream is)
	throws ConfigException {
		if (mode==DOM) {
			return new XMLDOMDocumentImpl(is);
		} else {
			return new XMLJDOMDocumentImpl(is);
		}
	}

	/**
	 * Load an xml document document from a String.
	 * 
	 * @param xml The source xml
	 * @return XMLDocument
	 * @throws com.evdalor.common.util.ConfigException
	 */
	public static XMLDocument load(String xml)
	throws ConfigException {
		// getBytes uses the platform default charset; a null xml throws NullPointerException here.
		InputStream is = new ByteArrayInputStream(xml.getBytes());
		if (mode==DOM) {
			return new XMLDOMDocumentImpl(is);
		} else {
			return new XMLJDOMDocumentImpl(is);
		}
	}

	/**
	 * Load an xml document document from a file
	 * 
	 * @param file The source file
	 * @return XMLDocument
	 * @throws com.evdalor.common.util.ConfigException
	 */
	public static XMLDocument load(File file)
	throws ConfigException, IOException {
		// The stream is closed in the finally block whether parsing succeeds or fails.
		InputStream is = new FileInputStream(file);
		try {
			return load(is);
		} finally {
			is.close();
		}
	}
	
	/**
	 * Create document from an already loaded JDom object
	 * using the native JDOM implementation.
	 * 
	 * @param doc JDom document
	 * @return XMLJDOMDocument
	 * @throws com.evdalor.common.util.ConfigException
	 */
	public static XMLJDOMDocument loadJDOM(Document doc)
	throws ConfigException {
		// The loadJDOM methods ignore mode and always build XMLJDOMNativeDocumentImpl.
		return new XMLJDOMNativeDocumentImpl(doc);
	}

	/**
	 * Load an xml document document from an inputStream
	 * using the native JDOM implementation.
	 * 
	 * @param is The source inputStream
	 * @return XMLJDOMDocument
	 * @throws com.evdalor.common.util.ConfigException
	 */
	public static XMLJDOMDocument loadJDOM(InputStream is)
	throws ConfigException {
		return new XMLJDOMNativeDocumentImpl(is);
	}

	/**
	 * Load an xml document document from an inputStream
	 * using the native JDOM implementation.
	 * 
	 * @param is The source inputStream
	 * @param validate If true, validate the xml Document
	 * @return XMLJDOMDocument
	 * @throws com.evdalor.common.util.ConfigException
	 */
	public static XMLJDOMDocument loadJDOM(
	InputStream is, 
	boolean validate)
	throws ConfigException {
		// validate is passed unchanged to the implementation.
		return new XMLJDOMNativeDocumentImpl(is, validate);
	}

	/**
	 * Load an xml document document from a string
	 * using the native JDOM implementation.
	 * 
	 * @param xml The source xml
	 * @return XMLJDOMDocument
	 * @throws com.evdalor.common.util.ConfigException
	 */
	public static XMLJDOMDocument loadJDOM(String xml)
	throws ConfigException {
		InputStream is = new ByteArrayInputStream(xml.getBytes());
		return new XMLJDOMNativeDocumentImpl(is);
	}

	/**
	 * Load an xml document document from a string
	 * using the native JDOM implementation.
	 * 
	 * @param xml The source xml
	 * @param validate If true, validate the xml Document
	 * @return XMLJDOMDocument
	 * @throws com.evdalor.common.util.ConfigException
	 */
	public static XMLJDOMDocument loadJDOM(
	String xml, boolean validate)
	throws ConfigException {
		InputStream is = new ByteArrayInputStream(xml.getBytes());
		return new XMLJDOMNativeDocumentImpl(is, validate);
	}

	/**
	 * Load an xml document document from a file
	 * using the native JDOM implementation.
	 * 
	 * @param file The source file
	 * @return XMLJDOMDocument
	 * @throws com.evdalor.common.util.ConfigException
	 */
	public static XMLJDOMDocument loadJDOM(File file)
	throws ConfigException, IOException {
		InputStream is = new FileInputStream(file);
		return loadJDOM(is);
	}
	
	/**
	 * Load an xml document document from a file
	 * using the native JDOM implementation.
	 * 
	 * @param file The source file
	 * @param validate If true, validate the xml Document
	 * @return XMLJDOMDocument
	 * @throws com.evdalor.common.util.ConfigException
	 */
	public static XMLJDOMDocument loadJDOM(File file, boolean validate)
	throws ConfigException, IOException {
		InputStream is = new FileInputStream(file);
		return loadJDOM(is, validate);
	}
	
	
}
