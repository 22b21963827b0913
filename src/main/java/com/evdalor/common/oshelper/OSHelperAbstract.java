/*
 * The shared base for the platform helpers, built on java.io and the JVM runtime. It provides
 * recursive removal, plain command execution, a process check built on getProcessList, PID lookup
 * and directory creation. Subclasses supply copy, move, script execution and process listing.
 */
package com.evdalor.common.oshelper;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.util.TextVacuum;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.List;

public abstract class OSHelperAbstract implements OSHelper {

	private static final Logger logger = LoggerFactory.getLogger(OSHelperAbstract.class);
	private static final String NEWLINE = System.getProperty("line.separator");
	
	public String getLineSeparator() {
		return NEWLINE;
	}

	/**
	 * Deletes the file or folder and everything below it; the flags are ignored.
	 */
	public void remove(String path, boolean recursive, boolean force) throws Exception {
		if (!deleteRecursive(new File(path))) {
			throw new IOException("Failed to remove " + path);
		}
	}

	@Override
	public int runCommand(String cmd) throws Exception {
		
		logger.info("runCommand(" + cmd + ")");
		// Runtime.exec splits cmd on whitespace and uses no shell, so pipes and redirects are not
		// interpreted. Both output streams are handed to started TextVacuum instances before
		// waitFor blocks.
		Process process = Runtime.getRuntime().exec(cmd);
		TextVacuum stdOutput = new TextVacuum(process.getInputStream());
		TextVacuum errorOutput = new TextVacuum(process.getErrorStream());
		stdOutput.start();
		errorOutput.start();
		return process.waitFor();
	}
	
	@Override
	public boolean isProcessRunning(int pid) throws Exception {
		// Scans the whole list and returns on the first matching pid.
		List<OSProcess> processList = getProcessList();
		for (OSProcess process : processList) {
			if (process.getPid() == pid) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getCurrentPID() throws IOException {
		String nameOfRunningVM = ManagementFactory.getRuntimeMXBean().getName();
		// The name usually has the form "pid@host", e.g. "12345@box" gives "12345". With no '@',
		// indexOf returns -1 and substring throws.
		int p = nameOfRunningVM.indexOf('@');
		return nameOfRunningVM.substring(0, p);		
	}
	
	private boolean deleteRecursive(File path) throws FileNotFoundException{
		
		logger.info("deleteRecursive(" + path + ")");
		// A missing path throws instead of returning false, so remove reports it as
		// FileNotFoundException.
		if (!path.exists()) throw new FileNotFoundException(path.getAbsolutePath());
		boolean ret = true;
		if (path.isDirectory()){
			File[] files = path.listFiles();
			if (files != null) {
				for (File f : files){
					// Because && short-circuits, after the first failed child the remaining
					// siblings are not visited and the directory itself is kept.
					ret = ret && deleteRecursive(f);
				}
			}
		}
		return ret && path.delete();
	}

	@Override
	public void mkdir(String dirName) throws Exception {
		File dir = new File(dirName);
		// An existing directory is a no-op; a failed creation is only logged, not thrown.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			logger.warn("Failed to create directory: " + dir.getAbsolutePath());
		}
	}
	
}
