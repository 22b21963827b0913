package com.evdalor.common.master.example;

/**
 * This class is intended to provide example code demonstrating how to call methods 
 * on the <code>DbsConfigDao</code> in various ways.
 */
public class DbsConfigDaoExample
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
        final com.evdalor.common.master.dao.DbsConfigDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsConfigDao();

        // Find all records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsConfig> _result = dao.findAll();

        // Print out results
        for( final com.evdalor.common.master.dto.DbsConfig dto : _result) {
            // Every call gets a new DAO from the factory and prints one line per row. An empty
            // list prints nothing, and failures leave the method as an Exception.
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
        final com.evdalor.common.master.dao.DbsConfigDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsConfigDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsConfig> _result = dao.findWhereConfigNoEquals(configNo);

        // Print out results
        for (final com.evdalor.common.master.dto.DbsConfig dto : _result) {
            display(dto);
        }
    }
    
    /**
     * Method 'findWhereConfigNameEquals'
     * 
     * @param configName
     * @throws java.lang.Exception
     */
    public static void findWhereConfigNameEquals(java.lang.String configName)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.DbsConfigDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsConfigDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsConfig> _result = dao.findWhereConfigNameEquals(configName);

        // Print out results
        for (final com.evdalor.common.master.dto.DbsConfig dto : _result) {
            // The name goes to the DAO unchanged. Null and matching rules are the DAO's.
            display(dto);
        }
    }
    
    /**
     * Method 'findWhereVersionEquals'
     * 
     * @param version
     * @throws java.lang.Exception
     */
    public static void findWhereVersionEquals(float version)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.DbsConfigDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsConfigDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsConfig> _result = dao.findWhereVersionEquals(version);

        // Print out results
        for (final com.evdalor.common.master.dto.DbsConfig dto : _result) {
            // version is a float, so a decimal literal must carry the f suffix, as in 1.5f. A
            // plain 1.5 is a double and does not compile here.
            display(dto);
        }
    }
    
    /**
     * Method 'findWhereTypeCodeEquals'
     * 
     * @param typeCode
     * @throws java.lang.Exception
     */
    public static void findWhereTypeCodeEquals(java.lang.String typeCode)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.DbsConfigDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsConfigDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsConfig> _result = dao.findWhereTypeCodeEquals(typeCode);

        // Print out results
        for (final com.evdalor.common.master.dto.DbsConfig dto : _result) {
            display(dto);
        }
    }
    
    /**
     * Method 'findWhereConfigStatusCodeEquals'
     * 
     * @param configStatusCode
     * @throws java.lang.Exception
     */
    public static void findWhereConfigStatusCodeEquals(short configStatusCode)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.DbsConfigDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsConfigDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsConfig> _result = dao.findWhereConfigStatusCodeEquals(configStatusCode);

        // Print out results
        for (final com.evdalor.common.master.dto.DbsConfig dto : _result) {
            // configStatusCode is a short. A method argument is never narrowed implicitly, so even
            // a literal needs a cast, as in (short) 1.
            display(dto);
        }
    }
    
    /**
     * Method 'findWhereRootElementNoEquals'
     * 
     * @param rootElementNo
     * @throws java.lang.Exception
     */
    public static void findWhereRootElementNoEquals(int rootElementNo)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.DbsConfigDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsConfigDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsConfig> _result = dao.findWhereRootElementNoEquals(rootElementNo);

        // Print out results
        for (final com.evdalor.common.master.dto.DbsConfig dto : _result) {
            display(dto);
        }
    }
    
    /**
     * Method 'findWhereConfigDocEquals'
     * 
     * @param configDoc
     * @throws java.lang.Exception
     */
    public static void findWhereConfigDocEquals(java.lang.String configDoc)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.DbsConfigDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsConfigDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsConfig> _result = dao.findWhereConfigDocEquals(configDoc);

        // Print out results
        for (final com.evdalor.common.master.dto.DbsConfig dto : _result) {
            // The document text is passed whole, with no trimming or other change here.
            display(dto);
        }
    }
    
    /**
     * Method 'findWhereDeployTimestampEquals'
     * 
     * @param deployTimestamp
     * @throws java.lang.Exception
     */
    public static void findWhereDeployTimestampEquals(java.util.Date deployTimestamp)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.DbsConfigDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsConfigDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsConfig> _result = dao.findWhereDeployTimestampEquals(deployTimestamp);

        // Print out results
        for (final com.evdalor.common.master.dto.DbsConfig dto : _result) {
            // The Date is passed as given. Null is not rejected here, and how it matches is
            // decided by the DAO.
            display(dto);
        }
    }
    
    /**
     * Method 'findWhereLastUpdateEquals'
     * 
     * @param lastUpdate
     * @throws java.lang.Exception
     */
    public static void findWhereLastUpdateEquals(java.util.Date lastUpdate)
        throws Exception
    {
        // Get the Dao instance
        final com.evdalor.common.master.dao.DbsConfigDao dao = com.evdalor.common.master.factory.DaoFactory.createDbsConfigDao();

        // Find the records using this Dao
        final java.util.List<com.evdalor.common.master.dto.DbsConfig> _result = dao.findWhereLastUpdateEquals(lastUpdate);

        // Print out results
        for (final com.evdalor.common.master.dto.DbsConfig dto : _result) {
            // Same argument handling as the deploy timestamp finder above.
            display(dto);
        }
    }
    
    /**
     * Prints nine fields in column order: number, name, version, type code, status code, root
     * element number, document, deploy timestamp and last update. A null dto throws
     * NullPointerException.
     */
    public static void display(com.evdalor.common.master.dto.DbsConfig dto)
    {
        final StringBuffer buf = new StringBuffer();
        buf.append( dto.getConfigNo() );
    buf.append(", ");
        buf.append( dto.getConfigName() );
    buf.append(", ");
        // The float prints in Java's shortest form, so 1.5f shows as "1.5".
        buf.append( dto.getVersion() );
    buf.append(", ");
        buf.append( dto.getTypeCode() );
    buf.append(", ");
        buf.append( dto.getConfigStatusCode() );
    buf.append(", ");
        buf.append( dto.getRootElementNo() );
    buf.append(", ");
        // A document containing line breaks spans several output lines. This breaks the
        // one-row-per-line layout.
        buf.append( dto.getConfigDoc() );
    buf.append(", ");
        // Both dates print through Date.toString, which uses the default time zone. A null date
        // prints as "null".
        buf.append( dto.getDeployTimestamp() );
    buf.append(", ");
        buf.append( dto.getLastUpdate() );
        System.out.println(buf.toString());
    }
}
