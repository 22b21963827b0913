package com.evdalor.common.xml;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Comment;
import org.jdom.Element;
import org.jdom.output.Format;

/**
 * Static helpers for JDOM documents: named comment dictionaries shared across the process, comment
 * insertion before an element, the depth of an element, property elements and the pretty output
 * format.
 */
public class JDOMUtil {

  private static final Logger logger = LoggerFactory.getLogger(JDOMUtil.class);
  
  /** 
   * The number of spaces to pad for each 
   * nesting level when inserting comments
   * into the document;
   */
  private static final int INDENTPAD = 2;

  /**
   *  The loaded comment dictionary documents, keyed by dictionaryName. <br/>
   *  The map is also used as the lock while loading dictionaries. 
   */ 
  private static Map<String,XMLJDOMDocument> commentDictionaryMap = new HashMap();

  /**
   * Read once when the class loads; getPrettyFormat uses it so output lines end the way the
   * running platform's lines do.
   */
  private static final String LINESEPARATOR = System.getProperty("line.separator");
		
  /**
   * Load the dictionary document for the applied comment lookups. The dictionaryName 
   * is the key under which the document is stored.
   *  
   *  @param dictionaryName The name of the dictionary.
   *  @param is The InputStream to load.
   *
   */
  public static void loadCommentDictionaryDoc(
  String dictionaryName,
  InputStream is) throws Exception {
  
    if (dictionaryName==null) {
      throw new Exception("The dictionaryName is required.");
    }
   // Parsing and the put both hold the map lock, so getCommentText waits until a load finishes.
   // Loading again under the same name replaces the earlier document.
   synchronized(commentDictionaryMap) {
      XMLJDOMDocument commentDictionaryDoc = XMLDocumentFactory.loadJDOM(is);
      commentDictionaryMap.put(dictionaryName,commentDictionaryDoc);
    }
         
  }

  /**
   * Load the commentDictionary. The dictionaryName 
   * is the key under which the document is stored.
   *  
   *  @param dictionaryName The name of the dictionary.
   *  @param commentDictionaryFile The File to load.
   *
   */
  public static void loadCommentDictionaryDoc(
  String dictionaryName,
  File commentDictionaryFile) throws Exception {

    if (dictionaryName==null) {
      throw new Exception("The dictionaryName is required.");
    }      
   synchronized(commentDictionaryMap) {
      XMLJDOMDocument commentDictionaryDoc = XMLDocumentFactory.loadJDOM(commentDictionaryFile);
      commentDictionaryMap.put(dictionaryName,commentDictionaryDoc);
    }
         
  }

  /**
   * Add a comment before the passed Element e. <br/>
   * A multi-line comment WILL be indented so that is appears aligned
   * over the tag.
   *
   * @param e The element that will follow the comment.
   * @param comment The comment text.
   *
   *
   */
  public static void addCommentBeforeElement(Element e, String comment) 
  throws Exception {
    if (e==null) {
      throw new Exception("The element is required.");
    }    
    if (comment==null) {
      throw new Exception("The comment is required.");
    }
    if (e.getDocument()==null) {
      throw new Exception("The element must be part of a Document before calling this method.");
    }
    // The root's parent is the Document, not an Element, so a comment for the root goes at index 0
    // of the document content, ahead of everything else at top level.
    int level = getElementLevel(e);
    if (level==0) {
      // Comment is before the root element.
      e.getDocument().getContent().add(0,new Comment(comment));
    } else {
      // Insert the comment into the document.
      if (comment.contains("\n")) {
        // Pad each line.
        String pad = "";
        // Two spaces per level. For example, level 2 gives four spaces, so "a\nb" becomes "a\n
        // b"; the first line is not padded.
        for(int i=0;i<(level*INDENTPAD);i++) {
          pad = pad + " ";
        }
        comment = comment.replaceAll("\n","\n"+pad);
      }
      Element parent = e.getParentElement();
      // indexOf counts every content node of the parent, text and comments included. Inserting at
      // e's own index puts the comment directly before e and moves e one place on.
      int childIndex = parent.indexOf(e);
      parent.getContent().add(childIndex,new Comment(comment));
    }
  }
	
  
  /**
   * Load the comment from the commentDocument
   *
   * @param dictionaryName  The name of the comment dictionary.
   * @param commentName  The name of the comment.
   */
  public static String getCommentText(
  String dictionaryName,
  String commentName) 
  throws Exception {

    if (dictionaryName==null) {
      throw new Exception("The dictionaryName is required.");
    }

    String comment = null;
    XMLJDOMDocument commentDictionaryDoc;
    synchronized(commentDictionaryMap) {
      commentDictionaryDoc = commentDictionaryMap.get(dictionaryName);
    }
    if (commentDictionaryDoc==null) {
      throw new Exception("The comment dictionary could not be found. dictionaryName: "+dictionaryName);
    }
    
    // Checked after the dictionary lookup, so an unknown dictionary is reported first even when
    // commentName is null.
    if (commentName==null) {
      throw new Exception("The commentName is required.");
    }

    // Selects the comment node inside the entry whose name attribute matches, e.g.
    // /comment-dictionary/comment[@name='intro']/comment().
    String xpath = "/comment-dictionary/comment[@name="+toXPathLiteral(commentName)+"]/comment()";
    comment = commentDictionaryDoc.getString(xpath);

    if (comment==null) {
      throw new Exception("The comment was not found in the dictionary. "+
          			"dictionaryName: "+dictionaryName+" "+
          			"commentName: "+commentName);
    }

    return comment;
  }

  /**
   * Quote a value as an XPath string literal, using concat() when
   * it contains both kinds of quotes.
   */
  private static String toXPathLiteral(String value) {
    // Examples: abc gives 'abc', it's gives "it's", and a'b"c gives concat('a',"'",'b"c').
    if (value.indexOf('\'') < 0) {
      return "'" + value + "'";
    }
    if (value.indexOf('"') < 0) {
      return "\"" + value + "\"";
    }
    // XPath 1.0 literals cannot escape quotes, so each apostrophe closes the single-quoted part
    // and is emitted as a separate double-quoted "'" piece.
    return "concat('" + value.replace("'", "',\"'\",'") + "')";
  }


  /**
   * Get the number of levels from the root element
   * to the element e (root_level = 0).
   *
   */
  public static int getElementLevel(Element e)
  throws Exception {
    if (e==null) {
      throw new Exception("The element is required.");
    }
    if (e.getDocument()==null) {
      throw new Exception("The element must be part of a Document before calling this method.");
    }
    Element r = e.getDocument().getRootElement();
    if (e.equals(r)) {
      return 0; // Element is the root element.
    }
    Element parent = e.getParentElement();
    int level = 0;
    // Counts parent steps up to the root. For root/a/b, starting at b: parent a gives 1, then root
    // gives 2.
    while (true) {
      level++;
      if (parent.equals(r)) {
	break;
      } else {
        parent = parent.getParentElement();
      }
    }
    return level;
  }

  /**
   * Build a property element with name and value attributes.
   */
  public static Element buildPropertyElement(String name, String value)
  throws Exception {
    if (name==null) {
      throw new Exception("The name is required.");
    }
    if (value==null) {
      throw new Exception("The value is required.");
    }
    // The element has no parent and no namespace; the caller attaches it.
    Element propertyElement = new Element("property");
    propertyElement.setAttribute("name",name);
    propertyElement.setAttribute("value",value);
    return propertyElement;
  }
  
  /**
   * JDOM pretty format that declares UTF-8 and uses the platform line separator instead of the
   * format's default.
   */
  public static Format getPrettyFormat() {
    Format format = Format.getPrettyFormat();
    format.setEncoding("UTF-8");
    format.setLineSeparator(LINESEPARATOR);
    return format;
  }
 
}
