package com.evdalor.common.master.example;

/**
 * This class is intended to provide example code demonstrating how to call methods 
 * on the <code>DbsConfigElementTypeDao</code> in various ways.
 */
public class DbsConfigElementTypeDaoExample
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
        final com.evdalor.common.master.dao.DbsConfigElementTypeDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsConfigElementTypeDao();

        // Find all records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsConfigElementType> _result = dao.findAll();

        // Print out results
        for( final com.evdalor.common.master.dto.DbsConfigElementType dto : _result) {
            // Every call gets a new DAO from the factory and prints one line per row. An empty
            // list prints nothing, and failures leave the method as an Exception.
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
        final com.evdalor.common.master.dao.DbsConfigElementTypeDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsConfigElementTypeDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsConfigElementType> _result = dao.findWhereElementTypeNoEquals(elementTypeNo);

        // Print out results
        for (final com.evdalor.common.master.dto.DbsConfigElementType dto : _result) {
            display(dto);
        }
    }
    
    /**
     * Method 'findWhereElementTypeNameEquals'
     * 
     * @param elementTypeName
     * @throws java.lang.Exception
     */
    public static void findWhereElementTypeNameEquals(java.lang.String elementTypeName)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.DbsConfigElementTypeDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsConfigElementTypeDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsConfigElementType> _result = dao.findWhereElementTypeNameEquals(elementTypeName);

        // Print out results
        for (final com.evdalor.common.master.dto.DbsConfigElementType dto : _result) {
            // The name goes to the DAO unchanged. Null and matching rules are the DAO's.
            display(dto);
        }
    }
    
    /**
     * Method 'findWhereElementTypeDescriptionEquals'
     * 
     * @param elementTypeDescription
     * @throws java.lang.Exception
     */
    public static void findWhereElementTypeDescriptionEquals(java.lang.String elementTypeDescription)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.DbsConfigElementTypeDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsConfigElementTypeDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsConfigElementType> _result = dao.findWhereElementTypeDescriptionEquals(elementTypeDescription);

        // Print out results
        for (final com.evdalor.common.master.dto.DbsConfigElementType dto : _result) {
            display(dto);
        }
    }
    
    /**
     * Method 'findWhereElementTypeTemplateEquals'
     * 
     * @param elementTypeTemplate
     * @throws java.lang.Exception
     */
    public static void findWhereElementTypeTemplateEquals(java.lang.String elementTypeTemplate)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.DbsConfigElementTypeDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsConfigElementTypeDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsConfigElementType> _result = dao.findWhereElementTypeTemplateEquals(elementTypeTemplate);

        // Print out results
        for (final com.evdalor.common.master.dto.DbsConfigElementType dto : _result) {
            // The template text is passed whole, with no trimming or other change here.
            display(dto);
        }
    }
    
    /**
     * Prints four fields in column order: type number, name, description and template. A null dto
     * throws NullPointerException.
     */
    public static void display(com.evdalor.common.master.dto.DbsConfigElementType dto)
    {
        final StringBuffer buf = new StringBuffer();
        buf.append( dto.getElementTypeNo() );
    buf.append(", ");
        buf.append( dto.getElementTypeName() );
    buf.append(", ");
        // A null description prints as the text "null".
        buf.append( dto.getElementTypeDescription() );
    buf.append(", ");
        // A template containing line breaks spans several output lines. This breaks the
        // one-row-per-line layout.
        buf.append( dto.getElementTypeTemplate() );
        System.out.println(buf.toString());
    }
}
