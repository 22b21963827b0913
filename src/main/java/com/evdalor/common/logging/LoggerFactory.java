package com.evdalor.common.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * LoggerFactory - hands out loggers that write one line per message to standard output.
 *
 * Levels come from a log.properties file (see configure()): each key is a class or package
 * name, or "default", and each value is TRACE, DEBUG, INFO, WARN or ERROR.
 */
public class LoggerFactory {
	public static final String DEFAULT_KEY = "default";

	private static final Map<String, Logger> loggers = new HashMap<String, Logger>();
	private static Properties levels = new Properties();

	public static synchronized Logger getLogger(Class theClass) {
		String name = theClass.getName();
		Logger ret = loggers.get(name);
		if (ret == null) {
			ret = new ConsoleLogger(name);
			ret.setLevel(getConfiguredLevel(name));
			loggers.put(name, ret);
		}
		return ret;
	}

	/**
	 * Read levels from a properties file and apply them to every logger, including those already created.
	 */
	public static synchronized void configure(File propFile) throws IOException {
		Properties prop = new Properties();
		InputStream in = new FileInputStream(propFile);
		try {
			prop.load(in);
		} finally {
			in.close();
		}
		levels = prop;
		for (Logger logger : loggers.values()) {
			logger.setLevel(getConfiguredLevel(logger.getClassName()));
		}
	}

	/**
	 * the level of the most specific class or package name configured, else the default
	 */
	private static int getConfiguredLevel(String name) {
		String key = name;
		while (true) {
			String value = levels.getProperty(key);
			if (value != null) {
				return toLevel(value.trim());
			}
			int pos = key.lastIndexOf('.');
			if (pos < 0) {
				break;
			}
			key = key.substring(0, pos);
		}
		return toLevel(levels.getProperty(DEFAULT_KEY, "INFO").trim());
	}

	private static int toLevel(String name) {
		if ("TRACE".equalsIgnoreCase(name)) return Logger.LEVEL_TRACE;
		if ("DEBUG".equalsIgnoreCase(name)) return Logger.LEVEL_DEBUG;
		if ("WARN".equalsIgnoreCase(name)) return Logger.LEVEL_WARN;
		if ("ERROR".equalsIgnoreCase(name)) return Logger.LEVEL_ERROR;
		return Logger.LEVEL_INFO;
	}

	private static class ConsoleLogger extends AbstractLogger {

		ConsoleLogger(String className) {
			this.className = className;
		}

		@Override
		protected void log(String level, Object message, Throwable t) {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
			PrintStream out = System.out;
			synchronized (out) {
				out.println(time + " " + level + " " + className + " - " + message);
				if (t != null) {
					t.printStackTrace(out);
				}
			}
		}
	}
}
