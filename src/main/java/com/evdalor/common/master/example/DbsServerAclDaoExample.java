package com.evdalor.common.master.example;

/**
 * This class is intended to provide example code demonstrating how to call methods 
 * on the <code>DbsServerAclDao</code> in various ways.
 */
public class DbsServerAclDaoExample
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
        final com.evdalor.common.master.dao.DbsServerAclDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsServerAclDao();

        // Find all records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsServerAcl> _result = dao.findAll();

        // Print out results
        for( final com.evdalor.common.master.dto.DbsServerAcl dto : _result) {
            // Every call gets a new DAO from the factory and prints one line per row. An empty
            // list prints nothing, and failures leave the method as an Exception.
            display(dto);
        }
    }
    
    /**
     * Method 'findWhereAclNoEquals'
     * 
     * @param aclNo
     * @throws java.lang.Exception
     */
    public static void findWhereAclNoEquals(int aclNo)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.DbsServerAclDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsServerAclDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsServerAcl> _result = dao.findWhereAclNoEquals(aclNo);

        // Print out results
        for (final com.evdalor.common.master.dto.DbsServerAcl dto : _result) {
            display(dto);
        }
    }
    
    /**
     * Method 'findWhereIpMaskEquals'
     * 
     * @param ipMask
     * @throws java.lang.Exception
     */
    public static void findWhereIpMaskEquals(java.lang.String ipMask)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.DbsServerAclDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsServerAclDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsServerAcl> _result = dao.findWhereIpMaskEquals(ipMask);

        // Print out results
        for (final com.evdalor.common.master.dto.DbsServerAcl dto : _result) {
            // The mask is passed as a plain String. No parsing or format check happens here.
            display(dto);
        }
    }
    
    /**
     * Prints "aclNo, ipMask" on one line. A null dto throws NullPointerException.
     */
    public static void display(com.evdalor.common.master.dto.DbsServerAcl dto)
    {
        final StringBuffer buf = new StringBuffer();
        buf.append( dto.getAclNo() );
    buf.append(", ");
        // A null mask prints as the text "null".
        buf.append( dto.getIpMask() );
        System.out.println(buf.toString());
    }
}
