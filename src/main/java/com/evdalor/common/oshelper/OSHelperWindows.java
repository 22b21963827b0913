/*
 * The Windows helper. Copy and move run PowerShell Copy-Item or Move-Item through runCommand, and
 * scripts are written to .cmd files and run with cmd /c. Process listing and the running check
 * return fixed values, and killing uses PowerShell Stop-Process.
 */
package com.evdalor.common.oshelper;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.util.TextVacuum;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class OSHelperWindows extends OSHelperAbstract {

	private static final Logger logger = LoggerFactory.getLogger(OSHelperWindows.class);
	
	public void copy(String source, String destination, boolean force) throws Exception {
		StringBuilder b = new StringBuilder("powershell Copy-Item ");
		if (force) b.append("-force ");
		b.append(psQuote(source)).append(" ").append(psQuote(destination));
		// A nonzero PowerShell exit code becomes an IOException; force adds -force.
		if (runCommand(b.toString()) != 0) {
			throw new IOException("Copy failed: " + source + " to " + destination);
		}
	}

	@Override
	public void move(String source, String destination, boolean force) throws Exception {
		StringBuilder b = new StringBuilder("powershell Move-Item ");
		if (force) b.append("-force ");
		b.append(psQuote(source)).append(" ").append(psQuote(destination));
		if (runCommand(b.toString()) != 0) {
			throw new IOException("Move failed: " + source + " to " + destination);
		}
	}

	private static String psQuote(String value) {
		// In PowerShell single-quoted strings a quote is escaped by doubling it, e.g. O'Brien
		// becomes 'O''Brien'.
		return "'" + value.replace("'", "''") + "'";
	}

	@Override
	public int runCommandAsScript(String cmd) throws Exception {
		
		logger.info("runCommandAsScript(" + cmd + ")");
		// The .cmd extension makes cmd /c run the file as a batch script.
		File scriptFile = File.createTempFile("script_", ".cmd");
		FileWriter w = new FileWriter(scriptFile);
		w.write(cmd + "\n");
		w.close();
		
		ProcessBuilder pb = new ProcessBuilder("cmd", "/c", scriptFile.getAbsolutePath());
		Process p = pb.start();
		TextVacuum stdOutput = new TextVacuum(p.getInputStream());
		TextVacuum errorOutput = new TextVacuum(p.getErrorStream());
		stdOutput.start();
		errorOutput.start();
		
		int ret = p.waitFor();
		// Only a trace message is logged here; the script file is left in place in both branches.
		if (logger.isTraceEnabled()) { 
			logger.trace("NOT deleting " + scriptFile.getAbsolutePath() + " because TRACE enabled");
		}
		return ret;
	}

	@Override
	public boolean isProcessRunning(int pid) throws Exception {
		return false;
	}

	@Override
	public List<OSProcess> getProcessList() throws Exception {
		return null;
	}

	@Override
	public void killProcess(int pid) throws Exception {
		// Waits for Stop-Process to finish but ignores its exit code, so a failed stop is not
		// reported.
		ProcessBuilder pb = new ProcessBuilder("cmd", "/c", "powershell", "stop-process", String.valueOf(pid));
		Process p = pb.start();
		p.waitFor();
		
	}
}
