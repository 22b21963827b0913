/*
 * Picks a helper from os.name: a lowercased name containing "win" gets OSHelperWindows, and any
 * other name, e.g. "linux", gets OSHelperLinux, with a new instance on each call.
 */
package com.evdalor.common.oshelper;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;

public class OSHelperFactory {

	private static final Logger logger = LoggerFactory.getLogger(OSHelperFactory.class);
	
	public static OSHelper createHelper() {
		String os = System.getProperty("os.name").toLowerCase();
		if (logger.isTraceEnabled()) {
			logger.trace("os.name=" + os);
		}
		if (os.contains("win")) {
			return new OSHelperWindows();
		} else {
			return new OSHelperLinux();
		}
	}
	
}
