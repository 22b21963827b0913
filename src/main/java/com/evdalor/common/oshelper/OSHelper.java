/*
 * A contract for file, command and process operations that differ by platform. OSHelperFactory
 * chooses the implementation, and OSHelperAbstract holds the shared parts.
 */
package com.evdalor.common.oshelper;

import java.io.IOException;
import java.util.List;

/**
 * OSHelper will encapsulate operating system dependencies so that these can be run transparently.
 *
 */
public interface OSHelper {
	public String getLineSeparator();
	public void remove(String path, boolean recursive, boolean force) throws Exception;
	public void copy(String source, String destination, boolean force) throws Exception;
	public void move(String source, String destination, boolean force) throws Exception;
	public void mkdir(String dirName) throws Exception;
	public int runCommand(String cmd) throws Exception;
	/**
	 * Implementations write cmd to a temporary script and run it, so redirection works; returns
	 * the exit code.
	 */
	public int runCommandAsScript(String cmd) throws Exception;

	public List<OSProcess> getProcessList() throws Exception;
	public boolean isProcessRunning(int pid) throws Exception;
	public void killProcess(int pid) throws Exception;

	public String getCurrentPID() throws IOException;
	
}
