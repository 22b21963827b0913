/*
 * Loads SQLUtil.properties from the test classpath and turns its jdbc.url, jdbc.username and
 * jdbc.password entries into database access. The entries give either a plain DriverManager
 * connection or a small wrapped connection pool. Every call reloads the file.
 */
package com.evdalor.common.jdbc;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * The local MariaDB master database, as the shipped SQLUtil.properties names it.
 */
public class TestDatabase {

	public static Properties settings() throws Exception {
		Properties prop = new Properties();
		InputStream in = TestDatabase.class.getClassLoader().getResourceAsStream("SQLUtil.properties");
		// getResourceAsStream returns null when the file is not on the classpath, and load then
		// throws a NullPointerException.
		prop.load(in);
		in.close();
		return prop;
	}

	public static Connection connect() throws Exception {
		Properties prop = settings();
		return DriverManager.getConnection(prop.getProperty("jdbc.url"),
				prop.getProperty("jdbc.username"), prop.getProperty("jdbc.password"));
	}

	public static ConnectionPoolImpl pool(int maxConn) throws Exception {
		Properties prop = settings();
		ConnectionPoolConfig config = new ConnectionPoolConfig();
		config.setUrl(prop.getProperty("jdbc.url"));
		Properties login = new Properties();
		// The pool takes the credentials as driver properties under the "user" and "password" keys
		// that JDBC drivers read, not under the jdbc.* names used in the file.
		login.setProperty("user", prop.getProperty("jdbc.username"));
		login.setProperty("password", prop.getProperty("jdbc.password"));
		config.setProp(login);
		config.setMaxConn(maxConn);
		// A short wait, so borrowing from a full pool fails fast in the tests.
		config.setMaxWait(300);
		// Wrapping is what makes borrowed connections instances of ConnectionWrapper, as
		// ConnectionPoolTest asserts.
		config.setWrapConnections(true);
		return new ConnectionPoolImpl(config, "test");
	}
}
