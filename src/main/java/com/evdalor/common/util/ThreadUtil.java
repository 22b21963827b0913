/*
 * Logs a throwable and then each cause in its chain as numbered errors, and writes a plain-text
 * snapshot of every live thread's name and stack frames to a file.
 */
package com.evdalor.common.util;

import com.evdalor.common.logging.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

public class ThreadUtil
{
	/**
	 * A helper method to print an entire stack trace to a logger
	 *
	 */
	public static void fullStackTrace(Logger logger, Throwable e) {
		int errorNumber = 1;
		Throwable th = e;
		// Walks the cause chain until getCause returns null, so a wrapper around an IOException
		// logs "Error #1" then "Error #2".
		while ( th != null ) {
			logger.error("Error #" + errorNumber, th);
			th = th.getCause();
			errorNumber++;
		}
	}

	public static void dumpThreads(File file) throws IOException {
		Map<Thread, StackTraceElement[]> st = Thread.getAllStackTraces();
		StringBuilder sb = new StringBuilder();
		for(Map.Entry<Thread, StackTraceElement[]> entry : st.entrySet()) {
			sb.append("=================\nThread: ").append(entry.getKey().getName()).append("\n");
			sb.append("Stack Trace:\n");
			for(StackTraceElement e : entry.getValue()) {
				sb.append("\t").append(e.getClassName()).append(':').append(e.getMethodName())
				  .append('(').append(e.getFileName()).append(":").append(e.getLineNumber()).append(")\n");
			}
			sb.append('\n');
		}
		// The whole report is built in memory first, and FileWriter replaces any existing file
		// content.
		FileWriter w = new FileWriter(file);
		w.write(sb.toString());
		w.close();
	}
}
