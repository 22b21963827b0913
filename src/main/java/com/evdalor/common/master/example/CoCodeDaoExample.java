package com.evdalor.common.master.example;

/**
 * This class is intended to provide example code demonstrating how to call methods 
 * on the <code>CoCodeDao</code> in various ways.
 */
public class CoCodeDaoExample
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
        final com.evdalor.common.master.dao.CoCodeDao dao = com.evdalor.common.master.factory.DaoFactory.createCoCodeDao();

        // Find all records using this Dao
        final java.util.List<com.evdalor.common.master.dto.CoCode> _result = dao.findAll();

        // Print out results
        for( final com.evdalor.common.master.dto.CoCode dto : _result) {
            // Every call gets a new DAO from the factory and prints one line per row. An empty
            // result prints nothing. Any failure from the factory or the query leaves the method
            // as an Exception.
            display(dto);
        }
    }
    
    /**
     * Method 'findWhereTableNameEquals'
     * 
     * @param tableName
     * @throws java.lang.Exception
     */
    public static void findWhereTableNameEquals(java.lang.String tableName)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.CoCodeDao dao = com.evdalor.common.master.factory.DaoFactory.createCoCodeDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.CoCode> _result = dao.findWhereTableNameEquals(tableName);

        // Print out results
        for (final com.evdalor.common.master.dto.CoCode dto : _result) {
            // The name goes to the DAO unchanged. How it matches, including for null, is decided
            // by the DAO.
            display(dto);
        }
    }
    
    /**
     * Method 'findWhereColumnNameEquals'
     * 
     * @param columnName
     * @throws java.lang.Exception
     */
    public static void findWhereColumnNameEquals(java.lang.String columnName)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.CoCodeDao dao = com.evdalor.common.master.factory.DaoFactory.createCoCodeDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.CoCode> _result = dao.findWhereColumnNameEquals(columnName);

        // Print out results
        for (final com.evdalor.common.master.dto.CoCode dto : _result) {
            display(dto);
        }
    }
    
    /**
     * Method 'findWhereCodeEquals'
     * 
     * @param code
     * @throws java.lang.Exception
     */
    public static void findWhereCodeEquals(short code)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.CoCodeDao dao = com.evdalor.common.master.factory.DaoFactory.createCoCodeDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.CoCode> _result = dao.findWhereCodeEquals(code);

        // Print out results
        for (final com.evdalor.common.master.dto.CoCode dto : _result) {
            // code is a short. A method argument is never narrowed implicitly, so even a literal
            // needs a cast, as in findWhereCodeEquals((short) 3).
            display(dto);
        }
    }
    
    /**
     * Method 'findWhereCodeNameEquals'
     * 
     * @param codeName
     * @throws java.lang.Exception
     */
    public static void findWhereCodeNameEquals(java.lang.String codeName)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.CoCodeDao dao = com.evdalor.common.master.factory.DaoFactory.createCoCodeDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.CoCode> _result = dao.findWhereCodeNameEquals(codeName);

        // Print out results
        for (final com.evdalor.common.master.dto.CoCode dto : _result) {
            display(dto);
        }
    }
    
    /**
     * Method 'findWhereShortNameEquals'
     * 
     * @param shortName
     * @throws java.lang.Exception
     */
    public static void findWhereShortNameEquals(java.lang.String shortName)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.CoCodeDao dao = com.evdalor.common.master.factory.DaoFactory.createCoCodeDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.CoCode> _result = dao.findWhereShortNameEquals(shortName);

        // Print out results
        for (final com.evdalor.common.master.dto.CoCode dto : _result) {
            display(dto);
        }
    }
    
    /**
     * Method 'findWhereCodeDescriptionEquals'
     * 
     * @param codeDescription
     * @throws java.lang.Exception
     */
    public static void findWhereCodeDescriptionEquals(java.lang.String codeDescription)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.CoCodeDao dao = com.evdalor.common.master.factory.DaoFactory.createCoCodeDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.CoCode> _result = dao.findWhereCodeDescriptionEquals(codeDescription);

        // Print out results
        for (final com.evdalor.common.master.dto.CoCode dto : _result) {
            display(dto);
        }
    }
    
    /**
     * Prints one comma-separated line in the order table name, column name, code, code name, short
     * name, description. A null dto throws NullPointerException before anything is printed.
     */
    public static void display(com.evdalor.common.master.dto.CoCode dto)
    {
        final StringBuffer buf = new StringBuffer();
        // A null field appends the text "null", so an empty column and a column holding "null"
        // look the same.
        buf.append( dto.getTableName() );
    buf.append(", ");
        buf.append( dto.getColumnName() );
    buf.append(", ");
        // The short code is appended as a plain decimal number.
        buf.append( dto.getCode() );
    buf.append(", ");
        buf.append( dto.getCodeName() );
    buf.append(", ");
        buf.append( dto.getShortName() );
    buf.append(", ");
        buf.append( dto.getCodeDescription() );
        // Each row goes to standard output as soon as it is formatted, so earlier rows still
        // appear if a later one fails.
        System.out.println(buf.toString());
    }
}
