package com.evdalor.common.master.example;

/**
 * This class is intended to provide example code demonstrating how to call methods 
 * on the <code>DbsConfigElementDao</code> in various ways.
 */
public class DbsConfigElementDaoExample
{
        
    /** Does nothing; call the find methods directly.
      */
    public static void main(String[] arg)
        throws Exception
    {
    }

    /**
     * Method 'findAll'
     * 
     * @throws java.lang.Exception
     */
    public static void findAll()
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.DbsConfigElementDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsConfigElementDao();

        // Find all records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsConfigElement> _result = dao.findAll();

        // Print out results
        for( final com.evdalor.common.master.dto.DbsConfigElement dto : _result) {
            // Every call gets a new DAO from the factory and prints one line per row. An empty
            // list prints nothing, and failures leave the method as an Exception.
            display(dto);
        }
    }
    
    /**
     * Method 'findByDbsConfig'
     * 
     * @param configNo
     * @throws java.lang.Exception
     */
    public static void findByDbsConfig(int configNo)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.DbsConfigElementDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsConfigElementDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsConfigElement> _result = dao.findByDbsConfig(configNo);

        // Print out results
        for (final com.evdalor.common.master.dto.DbsConfigElement dto : _result) {
            // Takes the same configNo as findWhereConfigNoEquals below. The two are separate DAO
            // calls, and both are listed so either can be tried.
            display(dto);
        }
    }
    
    /**
     * Method 'findByDbsConfigElement'
     * 
     * @param parentElementNo
     * @throws java.lang.Exception
     */
    public static void findByDbsConfigElement(int parentElementNo)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.DbsConfigElementDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsConfigElementDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsConfigElement> _result = dao.findByDbsConfigElement(parentElementNo);

        // Print out results
        for (final com.evdalor.common.master.dto.DbsConfigElement dto : _result) {
            // The argument is a parent element number, the same value
            // findWhereParentElementNoEquals takes.
            display(dto);
        }
    }
    
    /**
     * Method 'findByDbsConfigElementType'
     * 
     * @param elementTypeNo
     * @throws java.lang.Exception
     */
    public static void findByDbsConfigElementType(int elementTypeNo)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.DbsConfigElementDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsConfigElementDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsConfigElement> _result = dao.findByDbsConfigElementType(elementTypeNo);

        // Print out results
        for (final com.evdalor.common.master.dto.DbsConfigElement dto : _result) {
            // The argument is an element type number, the same value findWhereElementTypeNoEquals
            // takes.
            display(dto);
        }
    }
    
    /**
     * Method 'findWhereElementNoEquals'
     * 
     * @param elementNo
     * @throws java.lang.Exception
     */
    public static void findWhereElementNoEquals(int elementNo)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.DbsConfigElementDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsConfigElementDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsConfigElement> _result = dao.findWhereElementNoEquals(elementNo);

        // Print out results
        for (final com.evdalor.common.master.dto.DbsConfigElement dto : _result) {
            display(dto);
        }
    }
    
    /**
     * Method 'findWhereParentElementNoEquals'
     * 
     * @param parentElementNo
     * @throws java.lang.Exception
     */
    public static void findWhereParentElementNoEquals(int parentElementNo)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.DbsConfigElementDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsConfigElementDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsConfigElement> _result = dao.findWhereParentElementNoEquals(parentElementNo);

        // Print out results
        for (final com.evdalor.common.master.dto.DbsConfigElement dto : _result) {
            display(dto);
        }
    }
    
    /**
     * Method 'findWhereElementTypeNoEquals'
     * 
     * @param elementTypeNo
     * @throws java.lang.Exception
     */
    public static void findWhereElementTypeNoEquals(int elementTypeNo)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.DbsConfigElementDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsConfigElementDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsConfigElement> _result = dao.findWhereElementTypeNoEquals(elementTypeNo);

        // Print out results
        for (final com.evdalor.common.master.dto.DbsConfigElement dto : _result) {
            display(dto);
        }
    }
    
    /**
     * Method 'findWhereElementNameEquals'
     * 
     * @param elementName
     * @throws java.lang.Exception
     */
    public static void findWhereElementNameEquals(java.lang.String elementName)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.DbsConfigElementDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsConfigElementDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsConfigElement> _result = dao.findWhereElementNameEquals(elementName);

        // Print out results
        for (final com.evdalor.common.master.dto.DbsConfigElement dto : _result) {
            // The name goes to the DAO unchanged. Null and matching rules are the DAO's.
            display(dto);
        }
    }
    
    /**
     * Method 'findWhereElementContentEquals'
     * 
     * @param elementContent
     * @throws java.lang.Exception
     */
    public static void findWhereElementContentEquals(java.lang.String elementContent)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.DbsConfigElementDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsConfigElementDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsConfigElement> _result = dao.findWhereElementContentEquals(elementContent);

        // Print out results
        for (final com.evdalor.common.master.dto.DbsConfigElement dto : _result) {
            // The content is passed whole, with no trimming or other change here.
            display(dto);
        }
    }
    
    /**
     * Method 'findWhereConfigNoEquals'
     * 
     * @param configNo
     * @throws java.lang.Exception
     */
    public static void findWhereConfigNoEquals(int configNo)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.DbsConfigElementDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsConfigElementDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsConfigElement> _result = dao.findWhereConfigNoEquals(configNo);

        // Print out results
        for (final com.evdalor.common.master.dto.DbsConfigElement dto : _result) {
            display(dto);
        }
    }
    
    /**
     * Prints six fields in column order: element number, parent element number, type number, name,
     * content and config number. A null dto throws NullPointerException.
     */
    public static void display(com.evdalor.common.master.dto.DbsConfigElement dto)
    {
        final StringBuffer buf = new StringBuffer();
        buf.append( dto.getElementNo() );
    buf.append(", ");
        buf.append( dto.getParentElementNo() );
    buf.append(", ");
        buf.append( dto.getElementTypeNo() );
    buf.append(", ");
        // A null name prints as the text "null".
        buf.append( dto.getElementName() );
    buf.append(", ");
        // Content containing line breaks spans several output lines. This breaks the
        // one-row-per-line layout.
        buf.append( dto.getElementContent() );
    buf.append(", ");
        // The config number is last, so it lands after any multi-line content.
        buf.append( dto.getConfigNo() );
        System.out.println(buf.toString());
    }
}
