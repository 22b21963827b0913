/*
 * Runs SQL from temporary files through SQLUtil and through the query processor's XML
 * configuration. The script test checks that a comment line, a statement spread over two lines and
 * a last statement without a semicolon are all executed. It then checks that a failing statement
 * stops the script, so the statements after it never run, and reads the results back over a direct
 * connection. The processor test checks that init accepts a configuration with a database url and
 * refuses one without it.
 */
package com.evdalor.common.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.net.URI;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.Test;

import com.evdalor.common.jdbc.query.SQLQueryProcessor;
import com.evdalor.common.util.SQLUtil;

public class SQLScriptTest {

	/**
	 * createTempFile puts its random part between prefix and suffix, so taking the suffix from the
	 * last dot keeps the extension: "good.sql" gives a file ending in ".sql". A name without a dot
	 * makes substring(-1) throw.
	 */
	private static File write(String name, String text) throws Exception {
		File f = File.createTempFile(name, name.substring(name.lastIndexOf('.')));
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	@Test
	public void sqlUtilRunsScriptAndStopsOnError() throws Exception {
		File good = write("good.sql", "-- a script\nDROP TABLE IF EXISTS script_test;\n"
				+ "CREATE TABLE script_test (id INT PRIMARY KEY,\n name VARCHAR(20));\n"
				+ "INSERT INTO script_test VALUES (1, 'a');\nINSERT INTO script_test VALUES (2, 'b')\n");
		new SQLUtil().processScriptFile(good.getAbsolutePath());
		Connection conn = TestDatabase.connect();
		ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM script_test");
		rs.next();
		assertEquals(2, rs.getInt(1));

		// Id 3 is inserted, the insert into the missing table fails, and id 4 must never be
		// inserted, so MAX(id) is 3 afterwards.
		File bad = write("bad.sql", "INSERT INTO script_test VALUES (3, 'c');\nINSERT INTO no_such_table VALUES (1);\n"
				+ "INSERT INTO script_test VALUES (4, 'd');\n");
		try {
			new SQLUtil().processScriptFile(bad.getAbsolutePath());
			fail("the failing statement stops the script");
		} catch (Exception e) {
			// The cause is passed as the assertion message, so a failure shows what was thrown
			// when the message doesn't name the table.
			assertTrue(String.valueOf(e.getCause()), e.getCause().getMessage().contains("no_such_table"));
		}
		rs = conn.createStatement().executeQuery("SELECT MAX(id) FROM script_test");
		rs.next();
		assertEquals(3, rs.getInt(1));
		conn.close();
	}

	@Test
	public void queryProcessorNeedsDatabaseSettings() throws Exception {
		Properties prop = TestDatabase.settings();
		String complete = "<cf-query-config><database><url>" + prop.getProperty("jdbc.url") + "</url>"
				+ "<username>evdalor</username><password>evdalor</password></database></cf-query-config>";
		SQLQueryProcessor processor = new SQLQueryProcessor();
		processor.setConfigFileUri(write("query.xml", complete).toURI().toString());
		processor.init();

		// The pattern removes the whole url element and keeps username and password, so only the
		// url is missing.
		processor.setConfigFileUri(write("query.xml", complete.replaceAll("<url>.*</url>", "")).toURI().toString());
		try {
			processor.init();
			fail("a config without the database url is refused");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("jdbcUrl"));
		}
	}
}
