package com.evdalor.common.jdbc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs a SQL script on a connection, one statement at a time (statements end with ';'),
 * or the whole script at once. Each statement and its outcome go to the log writer,
 * errors to the error writer.
 */
public class ScriptRunner {

	private static final String DELIMITER = ";";

	private final Connection conn;
	private final PrintWriter logWriter;
	private final PrintWriter errorWriter;
	private boolean sendFullScript;
	private boolean stopOnError;
	private int progressInterval;

	public ScriptRunner(Connection conn, PrintWriter logWriter, PrintWriter errorWriter) {
		this.conn = conn;
		this.logWriter = logWriter;
		this.errorWriter = errorWriter;
	}

	/** When true the script is sent to the database as one command. */
	public void setSendFullScript(boolean sendFullScript) {
		this.sendFullScript = sendFullScript;
	}

	/** When true the script stops (and throws) at the first failing statement. */
	public void setStopOnError(boolean stopOnError) {
		this.stopOnError = stopOnError;
	}

	/** Report progress every this many statements; 0 never reports. */
	public void setProgressInterval(int progressInterval) {
		this.progressInterval = progressInterval;
	}

	public void runScript(Reader reader) throws IOException, SQLException {
		int count = 0;
		int errors = 0;
		try {
			BufferedReader r = new BufferedReader(reader);
			StringBuilder command = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				if (sendFullScript) {
					command.append(line).append('\n');
					continue;
				}
				String trimmed = line.trim();
				if (command.length() == 0 && (trimmed.length() == 0 || trimmed.startsWith("--"))) {
					continue;
				}
				if (trimmed.endsWith(DELIMITER)) {
					command.append(line, 0, line.lastIndexOf(DELIMITER));
					errors += execute(command.toString());
					command.setLength(0);
					count++;
					if (progressInterval > 0 && count % progressInterval == 0) {
						logWriter.println("Progress: " + count + " statement(s) run, " + errors + " error(s)");
						logWriter.flush();
					}
				} else {
					command.append(line).append('\n');
				}
			}
			if (command.toString().trim().length() > 0) {
				errors += execute(command.toString());
				count++;
			}
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
			logWriter.println("Script complete: " + count + " statement(s) run, " + errors + " error(s)");
		} finally {
			logWriter.flush();
			errorWriter.flush();
		}
	}

	/**
	 * @return 1 when the statement failed and the script goes on, 0 when it succeeded
	 */
	private int execute(String sql) throws SQLException {
		logWriter.println(sql.trim());
		Statement stmt = conn.createStatement();
		try {
			if (stmt.execute(sql)) {
				logWriter.println("OK: result set returned");
			} else {
				logWriter.println("OK: " + stmt.getUpdateCount() + " row(s) affected");
			}
			return 0;
		} catch (SQLException e) {
			errorWriter.println("Error executing: " + sql.trim());
			errorWriter.println(e.getMessage());
			if (stopOnError) {
				if (!conn.getAutoCommit()) {
					conn.rollback();
				}
				throw e;
			}
			return 1;
		} finally {
			stmt.close();
		}
	}
}
