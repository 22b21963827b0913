package com.evdalor.common.master.example;

/**
 * This class is intended to provide example code demonstrating how to call methods 
 * on the <code>DbsAutoIncrementDao</code> in various ways.
 */
public class DbsAutoIncrementDaoExample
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
        final com.evdalor.common.master.dao.DbsAutoIncrementDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsAutoIncrementDao();

        // Find all records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsAutoIncrement> _result = dao.findAll();

        // Print out results
        for( final com.evdalor.common.master.dto.DbsAutoIncrement dto : _result) {
            // Every call gets a new DAO from the factory and prints one line per row. An empty
            // list prints nothing, and failures leave the method as an Exception.
            display(dto);
        }
    }
    
    /**
     * Method 'findWhereTablenameEquals'
     * 
     * @param tablename
     * @throws java.lang.Exception
     */
    public static void findWhereTablenameEquals(java.lang.String tablename)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.DbsAutoIncrementDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsAutoIncrementDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsAutoIncrement> _result = dao.findWhereTablenameEquals(tablename);

        // Print out results
        for (final com.evdalor.common.master.dto.DbsAutoIncrement dto : _result) {
            // The table name goes to the DAO unchanged. Null and matching rules are the DAO's.
            display(dto);
        }
    }
    
    /**
     * Method 'findWhereNextvalueEquals'
     * 
     * @param nextvalue
     * @throws java.lang.Exception
     */
    public static void findWhereNextvalueEquals(int nextvalue)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.DbsAutoIncrementDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsAutoIncrementDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsAutoIncrement> _result = dao.findWhereNextvalueEquals(nextvalue);

        // Print out results
        for (final com.evdalor.common.master.dto.DbsAutoIncrement dto : _result) {
            // Only prints the rows. Nothing here writes a value back.
            display(dto);
        }
    }
    
    /**
     * Prints "tablename, nextvalue" on one line. A null dto throws NullPointerException.
     */
    public static void display(com.evdalor.common.master.dto.DbsAutoIncrement dto)
    {
        final StringBuffer buf = new StringBuffer();
        // A null table name prints as the text "null".
        buf.append( dto.getTablename() );
    buf.append(", ");
        buf.append( dto.getNextvalue() );
        System.out.println(buf.toString());
    }
}
