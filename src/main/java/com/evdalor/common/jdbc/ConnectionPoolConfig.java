package com.evdalor.common.jdbc;

import java.util.Properties;

/**
 * Configuration options for ConnectionPool objects.
 */

public class ConnectionPoolConfig {
	/**
	 * Read only when useDriverManager is false, and then it must name a Driver class with a public
	 * no-argument constructor.
	 */
	private String driverClass;
	private boolean useDriverManager	= true;
	private String url;
	/**
	 * May be null; the pool then passes an empty Properties to the driver.
	 */
	private Properties prop;
	/**
	 * When null, validation always passes and no query is run.
	 */
	private String validationSQL 		= "SELECT 1";
	/**
	 * The sizing values and timeouts are copied into the object pool once, when ConnectionPoolImpl
	 * is built, so later changes have no effect on an existing pool.
	 */
	private int intialSize				= 0;
	private int minIdle 				= 0;
	private int maxIdle 				= 0;
	/**
	 * Passed on as the object pool's maxActive.
	 */
	private int maxConn	 				= 20;
	/**
	 * 10 * 1000 = 10 seconds; on timeout this value appears in the SQLException message.
	 */
	private int maxWait					= 10 * 1000;
	/**
	 * 60 * 1000 = 60 seconds.
	 */
	private int connExpireTimeout		= 60 * 1000;
	private boolean wrapConnections		= false;
	private boolean requireRollbackBeforeClose = false;

	/**
	 * When false (the default) a Connection is returned from the driver directly.
	 * When true the Connection is wrapped with an additional interface to 
	 * introspect the Connection.
	 */
	public boolean isWrapConnections() {
		return wrapConnections;
	}

	public void setWrapConnections(boolean wrapConnections) {
		this.wrapConnections = wrapConnections;
	}

	/**
	 * When false (the default) connections are closed without a rollback.
	 * When true the pool will rollback before closing a connection.
	 */
	public boolean isRequireRollbackBeforeClose() {
		return requireRollbackBeforeClose;
	}

	public void setRequireRollbackBeforeClose(boolean requireRollbackBeforeClose) {
		this.requireRollbackBeforeClose = requireRollbackBeforeClose;
	}

	/** Expire timeout (ms) passed to the underlying object pool. */
 	public int getConnExpireTimeout() {
	    return connExpireTimeout;
    }

	public void setConnExpireTimeout(int connExpireTimeout) {
	    this.connExpireTimeout = connExpireTimeout;
    }

	/** Java class name for JDBC driver. */
    public String getDriverClass() {
	    return driverClass;
    }

	public void setDriverClass(String driverClass) {
	    this.driverClass = driverClass;
    }

	/** If true use java.sql.DriverManager to create connections. If false load driver directly. */
	public boolean isUseDriverManager() {
	    return useDriverManager;
    }

	public void setUseDriverManager(boolean useDriverManager) {
	    this.useDriverManager = useDriverManager;
    }

    /**
     * The number of milliseconds to wait before throwing an <tt>Exception</tt>
     * if no instance is available.
     *
     */
	public int getMaxWait() {
		return maxWait;
	}
	public void setMaxWait(int maxWait) {
		this.maxWait = maxWait;
	}

    /**
     * The maximum number of active instances of this pool (either checked-out
     * or idle).
     *
     */
	public int getMaxConn() {
		return maxConn;
	}
	public void setMaxConn(int maxConn) {
		this.maxConn = maxConn;
	}

    /**
     * The number of connections to initialise the pool with.
     */
	public int getIntialSize() {
		return intialSize;
	}
	public void setIntialSize(int intialSize) {
		this.intialSize = intialSize;
	}

    /**
     * The minimum number of idle objects to maintain in
     * the pool.
     *
     */
	public int getMinIdle() {
		return minIdle;
	}
	public void setMinIdle(int minIdle) {
		this.minIdle = minIdle;
	}

    /**
     * The maximum number of idle objects to maintain in the pool.
     *
     */
	public int getMaxIdle() {
		return maxIdle;
	}
	public void setMaxIdle(int maxIdle) {
		this.maxIdle = maxIdle;
	}

    /**
     *  JDBC URL for database.
     */
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

    /**
     *  Used when creating JDBC connection.
     */
	public Properties getProp() {
		return prop;
	}
	public void setProp(Properties prop) {
		this.prop = prop;
	}

    /**
     *  SQL query used to validate connections from this pool
     */
	public String getValidationSQL() {
		return validationSQL;
	}
	public void setValidationSQL(String validationSQL) {
		this.validationSQL = validationSQL;
	}

	@Override
	public String toString() {
		// Leaves out prop, which goes to the driver and may hold credentials.
		return "URL=" + url
			+ "; maxConn=" + maxConn
			+ "; validationSQL=" + validationSQL
			+ "; maxWait=" + maxWait;
	}
}
