/*
 * Runs SQL against a JDBC database in two ways. The command-line path goes from main to the
 * constructor, which loads SQLUtil.properties from the classpath into the properties field, and
 * then to processScriptFile. That method reads the driver, URL, credentials and options from those
 * properties, opens a connection and hands the file to a ScriptRunner. The static runScript and
 * execute methods do not use that state: they take an open Connection and a stream, split the
 * stream on blank lines, and execute each chunk as one prepared statement. processScriptFile may
 * replace the two writer fields with file writers when log file names are configured.
 */
package com.evdalor.common.util;

import com.evdalor.common.jdbc.ScriptRunner;
import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

public class SQLUtil {
    private static final Logger logger = LoggerFactory.getLogger(SQLUtil.class);

    /**
     * Output defaults to standard out and standard error; processScriptFile swaps these for file
     * writers when log.filename or error.log.filename is set.
     */
    private PrintWriter printWriter = new PrintWriter(System.out);
    private PrintWriter errorPrintWriter = new PrintWriter(System.err);

    /**
     * Filled by the constructor through loadProperties and read by processScriptFile.
     */
    Properties properties = null;
    private static final String PROPERTIESFILENAME = "SQLUtil.properties";
    private static final String USAGE =
        "Usage: java com.evdalor.common.util.SQLUtil action [param1, param2...] \n" +
        "Supported actions and params: \n" + "runscript sqlfilename";
    private static final String RUNSCRIPTACTION = "runscript";

    /**
     * Default constructor
     *
     * @throws Exception
     */
    public SQLUtil() throws Exception {
        // Any failure while loading the properties is logged and rethrown wrapped, so a
        // constructed instance always has its properties.
        try {
            loadProperties();
        } catch (Throwable th) {
            logger.error("SQLUtil constructor error", th);
            throw new Exception(th);
        }
    }

    /**
     * Statements are separated only by blank lines; semicolons or other delimiters are left in the
     * text sent to the driver.
     */
    public static void runScript(Connection conn,
            InputStream is,
            Logger logger) throws IOException, SQLException {
        BufferedReader r = null;
        StringBuffer sql = new StringBuffer();
        try {
            r = new BufferedReader(new InputStreamReader(is));
            String line = r.readLine();
            while (line != null) {
                // a blank line ends the current statement
                if (line.trim().length() == 0) {
                    execute(conn, sql.toString(), logger);
                    sql.setLength(0);
                }
                // The blank line itself is appended after the reset, so each later chunk starts
                // with a newline. Several blank lines in a row produce whitespace-only chunks,
                // which execute skips. For "A\nB\n\nC" the chunks are "A\nB\n" and "\nC\n".
                sql.append(line).append('\n');
                line = r.readLine();
            }

            // last execute after we are finished reading
            execute(conn, sql.toString(), logger);
        } finally {
            try {
                if (r != null) {
                    // Closing the reader also closes the supplied InputStream; an error while
                    // closing is dropped so it cannot replace an error from the statements.
                    r.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public static void execute(Connection conn, String sql, Logger logger) throws SQLException {
        // Whitespace-only text is skipped, which is how blank separators and an empty tail from
        // runScript are ignored.
        if (sql.trim().length() == 0) {
            return;
        }
        // The logger is optional; passing null runs the statement without logging.
        if (logger != null) {
            logger.info("Executing " + sql);
        }

        PreparedStatement pstmt = conn.prepareStatement(sql);
        pstmt.execute();
        pstmt.close();

    }

    /**
     * Load properties
     * @throws Exception
     */
    private void loadProperties() throws Exception {
        try {
            properties = new Properties();
            // The name has no path, so the class loader looks for the file at the root of the
            // classpath.
            InputStream inputStream =
                getClass().getClassLoader().getResourceAsStream(PROPERTIESFILENAME);
            if (inputStream == null) {
                throw new Exception("The " + PROPERTIESFILENAME + " could not be loaded.");
            }
            properties.load(inputStream);
        } catch (Throwable th) {
            throw new Exception(th);
        }
    }

    /**
     * Executes a SQL script file
     * @param sqlFilename
     * @throws Exception
     */
    public void processScriptFile(String sqlFilename) throws Exception {
        try {
            //Load properties
            String driverClassName = properties.getProperty("jdbc.driver.classname");
            if (driverClassName == null) {
                throw new Exception("The jdbc.driver.classname property was not found.");
            }
            String jdbcUrl = properties.getProperty("jdbc.url");
            if (jdbcUrl == null) {
                throw new Exception("The jdbc.url property was not found.");
            }
            // The driver class name, URL and username are required. Autocommit defaults to true,
            // stop.on.error to false and progress.interval to 100, and a missing password becomes
            // empty text.
            boolean autocommit = true;
            String autocommitString = properties.getProperty("jdbc.autocommit");
            if (autocommitString != null) {
                autocommit = Boolean.parseBoolean(autocommitString);
            }
            String username = properties.getProperty("jdbc.username");
            if (username == null) {
                throw new Exception("The jdbc.username property was not found.");
            }
            String password = properties.getProperty("jdbc.password");
            if (password == null) {
                password = "";
            }
            String logFilename = properties.getProperty("log.filename");
            if (logFilename != null) {
                // Opening a PrintWriter on a file name creates the file or truncates an existing
                // one.
                printWriter = new PrintWriter(logFilename);
            }
            String errorLogFilename = properties.getProperty("error.log.filename");
            if (errorLogFilename != null) {
                errorPrintWriter = new PrintWriter(errorLogFilename);
            }
            boolean stopOnError = false;
            String stopOnErrorString = properties.getProperty("stop.on.error");
            if (stopOnErrorString != null) {
                stopOnError = Boolean.parseBoolean(stopOnErrorString);
            }
            int progressInterval = 100;
            String progressIntervalString = properties.getProperty("progress.interval");
            if (progressIntervalString != null) {
                // A non-numeric value throws NumberFormatException, which the outer catch wraps.
                progressInterval = Integer.parseInt(progressIntervalString);
            }

            Connection conn = null;

            // Attempt to load Driver Class
            try {
                // Loading the driver class lets it register with DriverManager before
                // getConnection looks up a driver for jdbcUrl.
                Class.forName(driverClassName).newInstance();
            } catch (Throwable th) {
                throw new Exception("The JDBC driver class not be found." +
                    " Ensure the jdbc.driver.classname in sqlutil/conf/SQLUtil.properties is correct," +
                    " and that the jar file containing the driver is in the sqlutil/lib dir." +
                    " driverClassName: " + driverClassName);
            }

            // Attempt to open connection
            try {
                conn = DriverManager.getConnection(jdbcUrl, username, password);
                conn.setAutoCommit(autocommit);
            } catch (Throwable th) {
                // Only the cause's message is kept in the new exception, not the cause itself.
                throw new Exception(
                    "The JDBC connection could not be opened. Check your sqlutil/conf/SQLUtil.properties.\n" +
                    th.getMessage());
            }

            ScriptRunner scriptRunner = new ScriptRunner(conn, printWriter, errorPrintWriter);

            // only writers to named log files are closed; standard output and error stay open
            PrintWriter logWriter = logFilename == null ? null : printWriter;
            PrintWriter errorLogWriter = errorLogFilename == null ? null : errorPrintWriter;
            scriptRunner.setSendFullScript(false);
            scriptRunner.setStopOnError(stopOnError);
            scriptRunner.setProgressInterval(progressInterval);

            // run the script now
            File sqlFile = new File(sqlFilename);
            // Existence and readability are checked separately so the message says which one
            // failed.
            if (!sqlFile.exists()) {
                throw new Exception("Cannot open the sqlfilename: " + sqlFilename);
            }
            if (!sqlFile.canRead()) {
                throw new Exception("The sqlfilename cannot be read: " + sqlFilename);
            }

            logger.info("Running SQL script: " + sqlFilename);
            logger.info("Options: \n log: " + logFilename + "\n" + "error log: " + errorLogFilename +
                "\n" + "stop on error: " + stopOnError + "\n" + "autocommit: " + autocommit + "\n");

            Reader scriptFileReader = new BufferedReader(new FileReader(sqlFile));
            scriptRunner.runScript(scriptFileReader);

            // close connection, logs, etc.
            conn.close();
            // These are null when the writers are the standard streams, which stay open for the
            // rest of the process.
            if (logWriter != null) logWriter.close();
            if (errorLogWriter != null) errorLogWriter.close();
            scriptFileReader.close();

            logger.info("SQL script complete: " + sqlFilename);

        } catch (Throwable th) {
            logger.error("processScriptFile error.", th);
            // Every failure, including the configuration errors above, is logged here once and
            // rethrown wrapped.
            throw new Exception(th);
        }
    }

    public static void main(String[] args) {
        try {
            // Usage errors return from main without calling System.exit.
            if (args.length < 1) {
                logger.error("Invalid or missing arguments. \n" + USAGE);
                return;
            }
            String action = args[0];

            SQLUtil sqlUtil = new SQLUtil();

            // Action matching ignores case, so "RUNSCRIPT" also works; runscript is the only
            // supported action and needs the file name as the second argument.
            if (action.equalsIgnoreCase(RUNSCRIPTACTION)) {
                if (args.length < 2) {
                    logger.error("Invalid or missing arguments. \n" + USAGE);
                    return;
                }
                String sqlFilename = args[1];
                sqlUtil.processScriptFile(sqlFilename);
            } else {
                logger.error("Unsupported action. \n" + USAGE);
            }

        } catch (Throwable th) {
            // Failures from the constructor and from processScriptFile are already logged by those
            // methods, so this branch only sets exit status 1.
            System.exit(1);
        }

        // Reached after a successful run or an unsupported action, and both end with status 0.
        System.exit(0);
    }

}
