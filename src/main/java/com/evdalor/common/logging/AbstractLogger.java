/*
 * Provides a level-gated base for loggers. Subclasses supply the abstract log method. setLevel
 * turns one number into four volatile flags. Each trace, debug, info and warn call checks its
 * flag, then passes a level name to log. error and fatal skip the check.
 */
package com.evdalor.common.logging;

public abstract class AbstractLogger implements Logger {
	protected String className;
	protected int level;
	/**
	 * Before any setLevel call, only info and warn are on. The level field stays 0 then, so
	 * getLevelName returns the placeholder.
	 */
	protected volatile boolean isTraceEnabled = false;
	protected volatile boolean isDebugEnabled = false;
	protected volatile boolean isInfoEnabled = true;
	protected volatile boolean isWarnEnabled = true;

	protected abstract void log(String level, Object message, Throwable t);

	public String getClassName() {
		return className;
	}

	/**
	 * set logging level
	 * @param level
	 */
	public void setLevel(int level) {
		this.level = level;
		// A flag is on when the set level is at or below that flag's threshold. With LEVEL_INFO
		// (3), trace (1) and debug (2) are off, and info (3) and warn (4) are on. LEVEL_ERROR (5)
		// turns off all four flags.
		isTraceEnabled = (level <= Logger.LEVEL_TRACE);
		isDebugEnabled = (level <= Logger.LEVEL_DEBUG);
		isInfoEnabled = (level <= Logger.LEVEL_INFO);
		isWarnEnabled = (level <= Logger.LEVEL_WARN);
	}

	/**
	 * return log level name
	 * @return the name of the current level, or "?????" if unknown
	 */
	public String getLevelName() {
		// Any level outside 1 to 5, including the unset 0, falls through to this value.
		String name = "?????";
		switch (level) {
        case LEVEL_TRACE:
        	name = "TRACE";
	        break;

        case LEVEL_DEBUG:
        	name = "DEBUG";
            break;

        case LEVEL_INFO:
        	name = "INFO";
            break;

        case LEVEL_WARN:
        	name = "WARN";
            break;

        case LEVEL_ERROR:
        	name = "ERROR";
            break;
		}
		return name;
	}

	public boolean isTraceEnabled() {
		return isTraceEnabled;
	}

	public boolean isDebugEnabled() {
		return isDebugEnabled;
	}

	public boolean isInfoEnabled() {
		return isInfoEnabled;
	}

	public void trace(Object to) {
		if (! isTraceEnabled) return;
		log("TRACE", to, null);
	}

	public void trace(Object to, Throwable t) {
		if (! isTraceEnabled) return;
		log("TRACE", to, t);
	}

	public void debug(Object to) {
		if (! isDebugEnabled) return;
		log("DEBUG", to, null);
	}

	public void debug(Object to, Throwable t) {
		if (! isDebugEnabled) return;
		log("DEBUG", to, t);
	}

	public void info(Object to) {
		if (! isInfoEnabled) return;
		log("INFO", to, null);
	}

	public void info(Object to, Throwable t) {
		if (! isInfoEnabled) return;
		log("INFO", to, t);
	}

	public void warn(Object to) {
		if (! isWarnEnabled) return;
		log("WARN", to, null);
	}

	public void warn(Object to, Throwable t) {
		if (! isWarnEnabled) return;
		log("WARN", to, t);
	}

	/**
	 * error and fatal have no flag, so no level setting suppresses them.
	 */
	public void error(Object to) {
		log("ERROR", to, null);
	}

	public void error(Object to, Throwable t) {
		log("ERROR", to, t);
	}


	public void fatal(Object to) {
		log("FATAL", to, null);
	}

	public void fatal(Object to, Throwable t) {
		log("FATAL", to, t);
	}

}
