/*
 * Runs FileLoaderToTableImpl end to end against the test database. An XML config describes a
 * quoted, comma-separated file with a header row, the table to load, a pre-load script that
 * creates and empties that table, and the field-to-column map. The test checks the count that load
 * returns, that the loader takes one connection and closes it, which rows reach the table, and
 * which records are reported in the error file.
 */
package com.evdalor.common.etl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DelegatingDataSource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import com.evdalor.common.jdbc.TestDatabase;

public class FileLoaderTest {

	/**
	 * The name column is the primary key, so a repeated name is rejected. The pre-load SQL holds
	 * two statements separated by ';', and batch-size is 2.
	 */
	private static final String CONFIG = "<file-loader-config>"
			+ "<data-file delimiter=\",\" quoted-fields=\"true\" includes-header=\"true\">"
			+ "<fields><field name=\"name\"/><field name=\"age\"/><field name=\"born\"/></fields></data-file>"
			+ "<target-table table-name=\"loader_test\" key-column-name=\"\">"
			+ "<columns><column name=\"name\" type=\"string\"/><column name=\"age\" type=\"int\"/>"
			+ "<column name=\"born\" type=\"date\"/></columns>"
			+ "<insert-sql>INSERT INTO loader_test (name, age, born) VALUES (?, ?, ?)</insert-sql></target-table>"
			+ "<load batch-size=\"2\"><pre-load-sql>CREATE TABLE IF NOT EXISTS loader_test"
			+ " (name VARCHAR(20) PRIMARY KEY, age INT, born DATE); DELETE FROM loader_test</pre-load-sql>"
			+ "<field-column-maps><map field-name=\"name\" column-name=\"name\"/>"
			+ "<map field-name=\"age\" column-name=\"age\"/><map field-name=\"born\" column-name=\"born\"/>"
			+ "</field-column-maps></load></file-loader-config>";

	private static File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	@Test
	public void loadsCsvAndReportsBadRows() throws Exception {
		File dir = Files.createTempDirectory("loader").toFile();
		File config = write(dir, "loader.xml", CONFIG);
		// There are five data rows after the header. The quoted "Smith, Ann" holds a comma, the
		// second Bob repeats a key, Dan's age is not a number, and Carol's line has no final line
		// feed.
		File data = write(dir, "data.csv", "name,age,born\n\"Smith, Ann\",41,2026-01-02\nBob,7,2019-05-06\n"
				+ "Bob,9,2019-05-06\nDan,x,2000-01-01\nCarol,30,1996-07-08");
		File errors = new File(dir, "errors.txt");

		Properties prop = TestDatabase.settings();
		DriverManagerDataSource dataSource = new DriverManagerDataSource(prop.getProperty("jdbc.url"),
				prop.getProperty("jdbc.username"), prop.getProperty("jdbc.password"));
		ETLFactory.setDbms(ETLFactory.GENERIC);
		FileLoaderToTableImpl loader = new FileLoaderToTableImpl();
		final List<Connection> handedOut = new ArrayList<Connection>();
		// Wraps the data source so that every connection the loader requests is recorded. The test
		// can then count those connections and check that they were closed.
		loader.setDataSource(new DelegatingDataSource(dataSource) {
			public Connection getConnection() throws SQLException {
				Connection c = super.getConnection();
				handedOut.add(c);
				return c;
			}
		});
		loader.setTxManager(new DataSourceTransactionManager(dataSource));
		loader.loadConfig(config.toURI().toString());
		// Five records are counted, including the two that fail.
		assertEquals(5, loader.load(data.toURI().toString(), errors.toURI().toString()));
		// The loader is expected to draw just one connection and to have closed it by the time
		// load returns.
		assertEquals(1, handedOut.size());
		assertTrue(handedOut.get(0).isClosed());

		Connection conn = dataSource.getConnection();
		// Ordered by age, the rows that loaded are expected as Bob (7), Carol (30), then Smith,
		// Ann (41), whose date must be stored unchanged.
		ResultSet rs = conn.createStatement().executeQuery("SELECT name, age, born FROM loader_test ORDER BY age");
		assertTrue(rs.next());
		assertEquals("Bob", rs.getString(1));
		assertTrue(rs.next());
		assertEquals("Carol", rs.getString(1));
		assertTrue(rs.next());
		assertEquals("Smith, Ann", rs.getString(1));
		assertEquals("2026-01-02", rs.getString(3));
		conn.close();
		String errorText = new String(Files.readAllBytes(errors.toPath()));
		// Record numbers count data rows from 0 after the header, so the duplicate Bob (age 9) is
		// record 2 and Dan is record 3.
		assertTrue(errorText, errorText.contains("Record failed: recordNo: 2") && errorText.contains("Bob"));
		// a record whose int field is not a number is reported, and the load goes on
		assertTrue(errorText, errorText.contains("Record failed: recordNo: 3") && errorText.contains("Dan"));
	}
}
