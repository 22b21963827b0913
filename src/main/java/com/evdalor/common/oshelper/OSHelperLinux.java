/*
 * The Unix-like helper. It runs cp, mv, ps and kill by writing each command into a temporary
 * /bin/sh script and executing it. Process checks and listing redirect ps output to a temp file
 * and parse it line by line. Arguments from callers are single-quoted before being placed in the
 * script.
 */
package com.evdalor.common.oshelper;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.util.TextVacuum;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OSHelperLinux extends OSHelperAbstract {

	private static final Logger logger = LoggerFactory.getLogger(OSHelperLinux.class);
	
	public void copy(String source, String destination, boolean force) throws Exception {

		StringBuilder b = new StringBuilder("cp ");
		if (force) b.append("-f ");
		b.append(shellQuote(source)).append(" ").append(shellQuote(destination));
		// Any nonzero exit code from cp becomes an IOException; force adds -f.
		if (runCommandAsScript(b.toString()) != 0) {
			throw new IOException("Copy failed: " + source + " to " + destination);
		}
	}

	@Override
	public void move(String source, String destination, boolean force) throws Exception {
		StringBuilder b = new StringBuilder("mv ");
		if (force) b.append("-f ");
		b.append(shellQuote(source)).append(" ").append(shellQuote(destination));
		if (runCommandAsScript(b.toString()) != 0) {
			throw new IOException("Move failed: " + source + " to " + destination);
		}
	}

	/**
	 * Same quoting as the log job: each ' becomes '\'', e.g. a'b becomes 'a'\''b'.
	 */
	private static String shellQuote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}

	@Override
	public boolean isProcessRunning(int processId) throws Exception {

		File tempFile = File.createTempFile("ps_", ".txt");
		// ps -p prints a header line, plus a second line only when the pid exists.
		String cmd = "ps -p " + processId + " > " + tempFile.getAbsolutePath();
		try
		{
			runCommandAsScript(cmd);
			if (!tempFile.exists()) {
				throw new IOException("Failed to run 'ps' to get process information");
			}
			
			BufferedReader r = new BufferedReader(new FileReader(tempFile));
			String header = r.readLine();
			String detail = r.readLine();
			r.close();
			// No header means ps produced no usable output, which is treated as an error rather
			// than as "not running".
			if (header == null) {
				throw new IOException("Uunexpected output from 'ps' command");
			}
			
			// A second line means ps found the process.
			return detail != null;
			
		} catch (Throwable t) {
			// Catches everything, including the IOExceptions above, and rethrows with the original
			// class name in the message.
			throw new IOException("Failed to run 'ps' to get process information: " + t.getClass().getName() + ": " + t.getMessage());
		} finally {
			// Runs on success and on failure, so the temp file is removed either way.
			if (!tempFile.delete()) {
				logger.warn("Failed to delete temp file: " + tempFile.getAbsolutePath());
			}
		}
		
	}
	
	@Override
	public int runCommandAsScript(String cmd) throws Exception {
		
		logger.info("runCommandAsScript(" + cmd + ")");
		
		ProcessBuilder pb = null;
		Process p = null;
		
		File scriptFile = File.createTempFile("script_", ".sh");
		FileWriter w = new FileWriter(scriptFile);
		w.write("#!/bin/sh\n");
		w.write(cmd + "\n");
		w.close();
		
		// The script is started directly by path, so it needs execute permission and relies on its
		// #!/bin/sh line.
		pb = new ProcessBuilder("chmod", "+x", scriptFile.getAbsolutePath());
		p = pb.start();
		if (0 != p.waitFor()) {
			throw new IOException("Failed to set executable permissions on generated script file");
		}
		
		pb = new ProcessBuilder(scriptFile.getAbsolutePath());
		p = pb.start();
		TextVacuum stdOutput = new TextVacuum(p.getInputStream());
		TextVacuum errorOutput = new TextVacuum(p.getErrorStream());
		stdOutput.start();
		errorOutput.start();
		
		int ret = p.waitFor();
		// At TRACE level the script is kept on disk for inspection; otherwise it is deleted after
		// it exits.
		if (logger.isTraceEnabled()) { 
			logger.trace("NOT deleting " + scriptFile.getAbsolutePath() + " because TRACE enabled");
		} else {
			scriptFile.delete();
		}
		return ret;
	}

	@Override
	public List<OSProcess> getProcessList() throws Exception {
		
		logger.info("getProcessList()");
		
		File tempFile = File.createTempFile("get-process", ".txt");
		// The empty headers in pid= and comm= suppress the title line, so every line is a process.
		runCommandAsScript("ps -e -o pid=,comm= > " + tempFile.getAbsolutePath());

		List<OSProcess> ret = new ArrayList<OSProcess>();
		BufferedReader r = new BufferedReader(new FileReader(tempFile));
		String line;
		while ((line = r.readLine()) != null) {
			// The limit of 2 keeps spaces inside the command name, e.g. "  42 my prog" gives
			// ["42", "my prog"].
			String[] data = line.trim().split("\\s+", 2);
			logger.info(Arrays.toString(data));
			OSProcess process = new OSProcess(Integer.parseInt(data[0]), data[1]);
			logger.info("Process: " + process);
			ret.add(process);
		}
		r.close();
		return ret;
	}
	
	@Override
	public void killProcess(int pid) throws Exception {
		// kill without a signal sends SIGTERM; the exit code is ignored.
		runCommandAsScript("kill " + pid);
	}
	
}
