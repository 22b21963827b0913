/*
 * A Quartz job that reads a file name and a line count from its job data map, then gathers the
 * last count lines of that file containing ERROR. It does this by running a grep-and-tail command
 * through CommandRunner, which writes its output to a temp file. It then reads that temp file back
 * and posts the text through SupportHelper only if it holds something besides whitespace. Any
 * failure after the existence check is wrapped in a JobExecutionException.
 */
package com.evdalor.common.monitoring;

import com.evdalor.common.support.SupportHelper;
import com.evdalor.common.util.CommandRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class LogMonitoringJob implements Job {

	@Override
	public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
	
		JobDetail config = jobExecutionContext.getJobDetail();
		JobDataMap map = config.getJobDataMap();
		String filename = map.getString("filename");
		int count = map.getIntValue("count");
		
		File file = new File(filename);
		if (!file.exists()) {
			throw new JobExecutionException("Could not locate " + filename);
		}
		
		try {
			File resultFile = File.createTempFile("logmonitoring_", ".tmp");
			// Both paths are single-quoted so spaces or shell characters in them stay one
			// argument; count goes in unquoted, e.g. count 5 gives "tail -5".
			String cmd = "grep \"ERROR\" " + shellQuote(file.getAbsolutePath()) + " | tail -" + count + " > " + shellQuote(resultFile.getAbsolutePath());
			CommandRunner.runCommand(cmd);
			
			BufferedReader r = new BufferedReader(new FileReader(resultFile));
			StringBuilder b = new StringBuilder();
			String line;
			try {
				while ((line = r.readLine()) != null) {
					b.append(line).append('\n');
				}
			} finally {
				r.close();
			}

			String errors = b.toString();
			// If grep matched nothing the buffer is empty, so no support form is posted.
			if (errors.trim().length() > 0) {
				SupportHelper.postSupportForm(errors);
			}
			
		} catch (Exception e) {
			throw new JobExecutionException("Failed to run job", e);
		}
		
	}

	/**
	 * Wraps value in single quotes and turns each ' into '\'' (close, escaped quote, reopen), e.g.
	 * it's becomes 'it'\''s'.
	 */
	private static String shellQuote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}
}
