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
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * Wraps one JDOM Document and runs XPath lookups against it. Compiled XPaths are cached per
 * instance in a plain HashMap, and namespaces are kept in a plain list; neither is synchronized.
 */
public class XMLJDOMNativeDocumentImpl implements XMLJDOMDocument {
    /**
     * Use the standard logging framework
     */
    private final static Logger logger = LoggerFactory.getLogger(XMLJDOMNativeDocumentImpl.class);

    /**
     * The document for the Xpathed xml.
     */
    private Document doc;

    /**
     * The xpath cache.
     */
    private Map<String, XPath> xpathCache = new HashMap<String, XPath>();

    /**
     * The namespaces added to every xpath.
     */
    private List<Namespace> namespaceList = new ArrayList<Namespace>();

    /**
     * Constructor
     *
     */
    public XMLJDOMNativeDocumentImpl(Object doc)
    {
        // Anything other than a JDOM Document fails here with ClassCastException. Null is
        // accepted, and getDocument then throws for it.
        this.doc = (Document) doc;
    }

    /**
     * Constructor
     *
     */
    public XMLJDOMNativeDocumentImpl(InputStream is) throws ConfigException
    {
        try
        {
            // Non-validating parser. External general and parameter entities are switched off, so
            // the parse never pulls entity content from outside the stream.
            final SAXBuilder saxBuilder = new SAXBuilder(false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            doc = saxBuilder.build(is);
        }
        catch (Exception e)
        {
            // Any parse, I/O or feature failure reaches callers as a ConfigException.
            throw new ConfigException(e);
        }
    }

    /**
     * Constructor
     *
     */
    public XMLJDOMNativeDocumentImpl(InputStream is, boolean validate) throws ConfigException
    {
        try
        {
            // Same as the single-argument constructor except that DTD validation can be enabled.
            // External entities stay off either way.
            final SAXBuilder saxBuilder = new SAXBuilder(validate);
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            doc = saxBuilder.build(is);
        }
        catch (Exception e)
        {
            throw new ConfigException(e);
        }
    }

    /**
     * This method caches xpaths so that they are only computed one time.
     *
     * @param path The xpath to load.
     *
     * @exception Exception
     */
    private XPath getXPath(String path) throws Exception
    {
        // The key is the exact path string, so equivalent expressions written differently are
        // compiled and cached separately.
        XPath xpath = xpathCache.get(path);
        if (xpath == null)
        {
            // Namespaces are attached when the XPath is compiled. A cached instance keeps only the
            // namespaces that existed at that time, which is why addNamespace clears the cache.
            xpath = XPath.newInstance(path);

            // add the namespaces to the xpath.
            for (Namespace namespace : namespaceList)
            {
                xpath.addNamespace(namespace);
            }

            // Entries are removed only by addNamespace, so the cache grows by one entry per
            // distinct path.
            xpathCache.put(path, xpath);
        }

        return xpath;
    }

    /**
     * This method simply returns the XML Document that this class encapsulates.
     *
     * @return The xml Document
     */
    public Document getDocument() throws ConfigException
    {
        // This happens only when the Object constructor was given null.
        if (doc == null)
        {
            throw new ConfigException("The document is null.");
        }

        return doc;
    }

    /**
     * This method adds a namespace to the xpath.
     */
    public void addNamespace(String prefix, String uri) throws ConfigException
    {
        if (prefix == null || uri == null)
        {
            throw new ConfigException("The prefix and uri are required.");
        }

        // Nothing checks for duplicate prefixes. Every entry is appended and later added, in
        // order, to each newly compiled XPath.
        final Namespace namespace = Namespace.getNamespace(prefix, uri);
        namespaceList.add(namespace);
        // the cached xpaths were built without this namespace
        xpathCache.clear();
    }

    /**
     * This method returns a string. It is a convenience method for getting the value for attributes and the
     * text value for elements.
     *
     * @param path The xpath to get the xml.
     *
     * @return The text value for elements and the value of an attribute.
     */
    public String getString(String path) throws ConfigException
    {
        try
        {
            final XPath xpath = getXPath(path);
            // Only the first match is used. The method returns null when nothing matches.
            final Object node = xpath.selectSingleNode(doc);
            if (node == null)
            {
                return null;
            }

            if (node instanceof Attribute)
            {
                return ((Attribute) node).getValue();
            }
            if (node instanceof Element)
            {
                return ((Element) node).getText();
            }
            if (node instanceof Comment)
            {
                return ((Comment) node).getText();
            }
            // Other results end up here, for example a Text node selected with text().
            throw new Exception("An unsupported XML type was found. xpath: " + xpath);
        }
        catch (Exception e)
        {
            // XPath syntax errors and the unsupported-type exception above are both wrapped here
            // as the cause.
            throw new ConfigException(e);
        }
    }

    /**
     * This method returns a list of elements that matched xpath.
     *
     * @param path The xpath.
     *
     * @return The list of elements for xpath. If none are found then the list has no elements.
     */
    public List<Element> getElements(String path) throws ConfigException
    {
        try
        {
            final XPath xpath = getXPath(path);
            // Non-element matches such as attributes or text are dropped, so the list can be
            // shorter than the match count. It is empty when nothing matches.
            final List nodes = xpath.selectNodes(doc);
            final List<Element> ret = new ArrayList<Element>(nodes.size());
            for (Object obj : nodes)
            {
                if (obj instanceof Element)
                {
                    final Element element = (Element) obj;
                    ret.add(element);
                }
            }
            return ret;
        }
        catch (Exception e)
        {
            throw new ConfigException(e);
        }
    }

    /**
     * This method returns a string. It is a convenience method for getting the value for attributes and the
     * text value for elements.
     *
     * @param context The xml subtree context.
     * @param path    The xpath to get the xml.
     *
     * @return The text value for elements and the value of an attribute.
     */
    public String getString(Element context, String path) throws ConfigException
    {
        try
        {
            final XPath xpath = getXPath(path);
            // Relative paths start from context. Absolute paths still start at the root of the
            // document that contains context.
            final Object node = xpath.selectSingleNode(context);
            if (node == null)
            {
                return null;
            }

            if (node instanceof Attribute)
            {
                return ((Attribute) node).getValue();
            }
            if (node instanceof Element)
            {
                return ((Element) node).getText();
            }
            if (node instanceof Comment)
            {
                return ((Comment) node).getText();
            }
            throw new Exception("An unsupported XML type was found. xpath: " + xpath);
        }
        catch (Exception e)
        {
            throw new ConfigException(e);
        }
    }

    /**
     * Returns a list of Elements that matched xpath.
     *
     * @param context The xml subtree context.
     * @param path    The xpath to get the xml.
     *
     * @return The list of elements for xpath. If none are found then the list has no elements.
     */
    public List<Element> getElements(Element context, String path) throws ConfigException
    {
        try
        {
            final XPath xpath = getXPath(path);
            final List nodes = xpath.selectNodes(context);
            final List<Element> ret = new ArrayList<Element>(nodes.size());
            for (Object obj : nodes)
            {
                if (obj instanceof Element)
                {
                    final Element element = (Element) obj;
                    ret.add(element);
                }
            }

            return ret;
        }
        catch (Exception e)
        {
            throw new ConfigException(e);
        }
    }

    /**
     * This method returns an element for xpath.
     *
     * @param path The xpath for the element.
     *
     * @return The element.
     */
    public Element getElement(String path) throws ConfigException
    {
        try
        {
            final XPath xpath = getXPath(path);
            final Object node = xpath.selectSingleNode(doc);
            if (node == null)
            {
                return null;
            }

            if (node instanceof Attribute)
            {
                // This exception is wrapped again by the catch below. A Text or Comment match
                // instead fails at the cast with ClassCastException, which is wrapped in the same
                // way.
                throw new ConfigException("The node is an attribute, not an element.");
            }
            return (Element) node;
        }
        catch (Exception e)
        {
            throw new ConfigException(e);
        }
    }

    /**
     * This method returns an element for xpath.
     *
     * @param context The xml subtree context.
     * @param path    The xpath for the element.
     *
     * @return The element.
     */
    public Element getElement(Element context, String path) throws ConfigException
    {
        try
        {
            final XPath xpath = getXPath(path);
            final Object node = xpath.selectSingleNode(context);
            if (node == null)
            {
                return null;
            }

            if (node instanceof Attribute)
            {
                throw new ConfigException("The node is an attribute, not an element.");
            }
            return (Element) node;
        }
        catch (Exception e)
        {
            throw new ConfigException(e);
        }
    }

    /**
     * This method returns the entire xml document as a string.
     *
     * @return The document as a string.
     */
    public String getDocumentAsString() throws ConfigException
    {
        // Compact output with no declaration or encoding, and a fixed "\n" line separator on every
        // platform.
        final Format format = Format.getCompactFormat();
        format.setOmitDeclaration(true);
        format.setOmitEncoding(true);
        format.setLineSeparator("\n");
        final XMLOutputter xmlOutputter = new XMLOutputter(format);
        final StringWriter stringWriter = new StringWriter();

        try
        {
            xmlOutputter.output(doc, stringWriter);
        }
        catch (Throwable th)
        {
            // The failure is both logged here and rethrown.
            logger.error("getDocumentAsString", th);
            throw new ConfigException("getDocumentAsString", th);
        }

        return stringWriter.toString();
    }

    /**
     * This method returns the entire xml document as a string.
     * Option bits: 8 pretty prints, 1 keeps the declaration, 2 keeps the encoding.
     *
     * @return The document as a string.
     */
    public String getDocumentAsString(int options) throws ConfigException
    {
        // Example: options 9 (8|1) pretty prints and writes the declaration without an encoding,
        // while 0 matches the no-argument overload. Bit 2 only matters when bit 1 is also set,
        // because the encoding is part of the declaration. Other bits are ignored.
        Format format = null;
        if ((8 & options) == 8)
            format = Format.getPrettyFormat();
        else
            format = Format.getCompactFormat();
        if ((1 & options) == 1)
            format.setOmitDeclaration(false);
        else
            format.setOmitDeclaration(true);
        if ((2 & options) == 2)
            format.setOmitEncoding(false);
        else
            format.setOmitEncoding(true);
        format.setLineSeparator("\n");

        final XMLOutputter xmlOutputter = new XMLOutputter(format);
        final StringWriter stringWriter = new StringWriter();

        try
        {
            xmlOutputter.output(doc, stringWriter);
        }
        catch (Throwable th)
        {
            logger.error("getDocumentAsString", th);
            throw new ConfigException("getDocumentAsString", th);
        }

        return stringWriter.toString();
    }

    /**
     * This method returns an element as a string.
     *
     * @param xpath The xpath to an element.
     *
     * @return The element as a string.
     */
    public String getElementAsString(String xpath) throws ConfigException
    {
        final Format format = Format.getCompactFormat();
        format.setOmitDeclaration(true);
        format.setOmitEncoding(true);
        format.setLineSeparator("\n");
        final XMLOutputter xmlOutputter = new XMLOutputter(format);
        final StringWriter stringWriter = new StringWriter();
        // The lookup runs outside the try, so a missing element reaches the caller without being
        // logged and is wrapped only once.
        Element element = this.getElement(xpath);
        if (element == null)
        {
            throw new ConfigException("The xpath did not return a result. xpath: " + xpath);
        }
        try
        {
            xmlOutputter.output(element, stringWriter);
        }
        catch (Throwable th)
        {
            logger.error("getElementAsString", th);
            throw new ConfigException("getElementAsString", th);
        }

        return stringWriter.toString();
    }

    /**
     * This method returns an element as a string.
     * Option bits: 8 pretty prints, 1 keeps the declaration, 2 keeps the encoding.
     *
     * @param xpath The xpath to an element.
     *
     * @return The element as a string.
     */
    public String getElementAsString(String xpath, int options) throws ConfigException
    {
        // An Element is output without any declaration, so bits 1 and 2 change nothing in this
        // overload. Only bit 8 has an effect.
        Format format = null;
        if ((8 & options) == 8)
            format = Format.getPrettyFormat();
        else
            format = Format.getCompactFormat();
        if ((1 & options) == 1)
            format.setOmitDeclaration(false);
        else
            format.setOmitDeclaration(true);
        if ((2 & options) == 2)
            format.setOmitEncoding(false);
        else
            format.setOmitEncoding(true);
        format.setLineSeparator("\n");

        final XMLOutputter xmlOutputter = new XMLOutputter(format);
        final StringWriter stringWriter = new StringWriter();
        try
        {
            // Unlike the overload without options, a missing element or a failed lookup here is
            // logged and wrapped in a second ConfigException.
            Element element = this.getElement(xpath);
            if (element == null)
            {
                throw new ConfigException("The xpath did not return a result. xpath: " + xpath);
            }

            xmlOutputter.output(element, stringWriter);
        }
        catch (Throwable th)
        {
            logger.error("getElementAsString", th);
            throw new ConfigException("getElementAsString", th);
        }

        return stringWriter.toString();
    }

    /**
     * This method returns an element as a string.
     * Option bits: 8 pretty prints, 1 keeps the declaration, 2 keeps the encoding.
     *
     * @param contextElement The element that is the context for the xpath.
     * @param xpath          The xpath to an element.
     * @return The element as a string.
     */
    public String getElementAsString(Element contextElement, String xpath, int options) throws ConfigException
    {
        Format format = null;
        if ((8 & options) == 8)
            format = Format.getPrettyFormat();
        else
            format = Format.getCompactFormat();
        if ((1 & options) == 1)
            format.setOmitDeclaration(false);
        else
            format.setOmitDeclaration(true);
        if ((2 & options) == 2)
            format.setOmitEncoding(false);
        else
            format.setOmitEncoding(true);
        format.setLineSeparator("\n");

        final XMLOutputter xmlOutputter = new XMLOutputter(format);
        final StringWriter stringWriter = new StringWriter();
        try
        {
            Element element = this.getElement(contextElement, xpath);
            if (element == null)
            {
                throw new ConfigException("The xpath did not return a result. xpath: " + xpath);
            }

            xmlOutputter.output(element, stringWriter);
        }
        catch (Throwable th)
        {
            logger.error("getElementAsString", th);
            throw new ConfigException("getElementAsString", th);
        }

        return stringWriter.toString();
    }

    /**
     * This method returns an element as a string.
     *
     * @param contextElement The element that is the context for the xpath.
     * @param xpath          The xpath to an element.
     *
     * @return The element as a string.
     */
    public String getElementAsString(Element contextElement, String xpath) throws ConfigException
    {
        final Format format = Format.getCompactFormat();
        format.setOmitDeclaration(true);
        format.setOmitEncoding(true);
        format.setLineSeparator("\n");
        final XMLOutputter xmlOutputter = new XMLOutputter(format);
        final StringWriter stringWriter = new StringWriter();
        // Outside the try, as in the path-only overload: lookup failures are neither logged nor
        // wrapped again.
        Element element = this.getElement(contextElement, xpath);
        if (element == null)
        {
            throw new ConfigException("The xpath did not return a result. xpath: " + xpath);
        }
        try
        {
            xmlOutputter.output(element, stringWriter);
        }
        catch (Throwable th)
        {
            logger.error("getElementAsString", th);
            throw new ConfigException("getElementAsString", th);
        }

        return stringWriter.toString();
    }
}
