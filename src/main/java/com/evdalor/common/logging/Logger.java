package com.evdalor.common.logging;

/**
 * Logger - Defines the Logger interface.
 *
 *
 */
public interface Logger {

	// levels
	public static final int LEVEL_TRACE = 1;
	/**
	 * The values rise with severity. AbstractLogger enables a level when the set level is at or
	 * below it, so any new constant must keep this order.
	 */
	public static final int LEVEL_DEBUG = 2;
	public static final int LEVEL_INFO  = 3;
	public static final int LEVEL_WARN  = 4;
	/**
	 * This is the highest constant. There is none for fatal, and no level set in AbstractLogger
	 * turns off error or fatal output.
	 */
	public static final int LEVEL_ERROR = 5;

	/**
	 * Is TRACE logging enabled?
	 * @return true if TRACE is enabled
	 */
	public boolean isTraceEnabled();

	/**
	 * Is DEBUG logging enabled?
	 * @return true if DEBUG is enabled
	 */
	public boolean isDebugEnabled();

	/**
	 * Is INFO logging enabled?
	 * @return true if INFO is enabled
	 */
	public boolean isInfoEnabled();

	/**
	 * Log a DEBUG message
	 * @param message log this message
	 */
	public void debug(Object message);

	/**
	 * Log a DEBUG message with a throwable
	 * @param message message to log
	 * @param t log this cause
	 */
	public void debug(Object message, Throwable t);

	/**
	 * Log a TRACE message
	 * @param message log this message
	 */
	public void trace(Object message);

	/**
	 * Log a TRACE message with a throwable
	 * @param message message to log
	 * @param t log this cause
	 */
	public void trace(Object message, Throwable t);

	/**
	 * Log an ERROR message
	 * @param message log this message
	 */
	public void error(Object message);

	/**
	 * Log an error with a throwable
	 * @param message message to log
	 * @param t log this cause
	 */
	public void error(Object message, Throwable t);

	/**
	 * Log an INFO message
	 * @param message log this message
	 */
	public void info(Object message);

	/**
	 * Log an INFO message with a throwable
	 * @param message message to log
	 * @param t log this cause
	 */
	public void info(Object message, Throwable t);

	/**
	 * Log a WARN message with a throwable
	 * @param message message to log
	 * @param t log this cause
	 */
	public void warn(Object message, Throwable t);

	/**
	 * Log a WARN message
	 * @param message log this message
	 */
	public void warn(Object message);

	/**
	 * Log a FATAL message
	 * @param message log this message
	 */
	public void fatal(Object message);

	/**
	 * Log a FATAL message with a throwable
	 * @param message message to log
	 * @param t log this cause
	 */
	public void fatal(Object message, Throwable t);

	/**
	 * Takes one of the LEVEL_ constants. Other values are stored as well, and getLevelName then
	 * returns "?????".
	 */
	public void setLevel(int level);

	public String getClassName();

	public String getLevelName();

}
