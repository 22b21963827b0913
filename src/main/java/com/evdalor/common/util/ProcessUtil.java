package com.evdalor.common.util;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;

/**
 * Relies on /bin/sh, kill and ps through CommandRunner.
 */
@Deprecated
public class ProcessUtil
{

	private static final Logger logger = LoggerFactory.getLogger(ProcessUtil.class);


	/**
	 * Write the PID of the current process to the specified location,
	 * creating the directory if needed. Returns the PID file.
	 */
	public static File writePID(File path, String name) throws IOException
	{
		// the part of the VM name before the '@'
		String pid = getCurrentPID();
			
		if (!path.exists()) {
			if (!path.mkdirs()) {
				throw new IOException("Could not create " + path.getAbsolutePath());
			}
		}
		
		File pidFile = new File(path, name);
		
		logger.info("Writing PID to " + pidFile.getAbsolutePath());

		// Any existing PID file is overwritten. The PID is the first line, which readPID reads
		// back.
		FileWriter w = new FileWriter(pidFile);
		w.write(pid + "\n");
		w.close();
		
		return pidFile;
	}

	
	public static void deletePID(File path, String name) throws IOException
	{
		if (!path.exists()) {
			logger.error("Could not find path for PID. path: " + path.getAbsolutePath());
			throw new IOException("Could not find path for PID. path: " + path.getAbsolutePath());
		}
		
		File pidFile = new File(path, name);
		
		if (!pidFile.exists()) {
			logger.info("PID file does not exist. pidFile: " + pidFile.getAbsolutePath());
			return;
		}
		
		// The result of delete is not checked.
		pidFile.delete();
	}
	
	
	/**
	 * Kill the process associated with this PID, waiting up to 30 seconds
	 * for it to completely shut down. If it does not completely shut down,
	 * then it is killed with -9 and the PID file is deleted.
	 */
	public static boolean killProcess(File path, String name) throws IOException
	{
		return killProcess(path, name, true);
	}

	
	/**
	 * Kill the process associated with this PID.
	 * If wait is true, waits up to 30 seconds
	 * for it to completely shut down. If it does not completely shut down,
	 * then it is killed with -9 and the PID file is deleted.
	 * 
	 * Returns true if the kill commands were run, false if there is no PID file
	 * or running the commands failed.
	 */
	public static boolean killProcess(File path, String name, boolean wait) throws IOException
	{
		// Without a PID file, nothing is killed and false is returned.
		if (!existsPID(path, name)) {
			if (logger.isDebugEnabled()) {
				logger.debug("PID does not exist so cannot stop process");
			}
			return false;
		}
		
		int processID = ProcessUtil.readPID(path, name);

		try {
			// Plain kill asks the process to stop. Completion is then judged only by the process
			// removing its own PID file.
			String cmd = "kill " + processID;
			
			if (logger.isDebugEnabled()) {
				logger.debug("Running command: " + cmd);
			}
			
			// The exit code of kill is ignored here.
			CommandRunner.runCommand(cmd);

			if (!wait) {
				return true;
			}
			
			if (logger.isDebugEnabled()) {
				logger.debug("Waiting for PID to be deleted");
			}
			
			// 60 polls of 500 ms each give the 30-second wait.
			for (int i=0; i<60; i++) {
				if (!existsPID(path, name)) {
					break;
				}
				else {
					Sleep.ms(500);
				}
			}
			
			// A process killed with -9 cannot remove its PID file, so this method deletes it.
			if (existsPID(path, name)) {
				// process did not shut down cleanly, even after 30 seconds. kill it with -9.
				logger.warn("Process did not shut down cleanly so killing it with -9 and deleting PID file");

				cmd = "kill -9 " + processID;
				
				if (logger.isDebugEnabled()) {
					logger.debug("Running command: " + cmd);
				}
				
				CommandRunner.runCommand(cmd);
				
				// Delete the PID file
				deletePID(path, name);
			}
			else {
				if (logger.isDebugEnabled()) {
					logger.debug("Process shut down OK");
				}
				
				return true;
			}
		}
		catch (Throwable th) {
			// Any failure, including those from deletePID, is reported as false rather than
			// thrown.
			logger.error("Failed to stop process", th);
			return false;
		}
		
		return true;
	}

	
	public static boolean existsPID(File path, String name) throws IOException
	{
		if (!path.exists()) {
			return false;
		}
		
		File pidFile = new File(path, name);
		
		// A directory with the PID file's name does not count as a PID file.
		return pidFile.exists() && !pidFile.isDirectory();
	}


	
	/**
	 * Returns the 'ps' detail line for the process associated with the PID.
	 * This does not require the process to have launched itself. It can also work
	 * on processes launched by scripts, etc.
	 * 
	 * An IOException is thrown if 'ps' could not be run or gave no output.
	 */
	public static String getProcessRunningInfo(File path, String name) throws IOException
	{
		int processId = ProcessUtil.readPID(path, name);
		
		File tempFile = File.createTempFile("ps_", ".txt");
		
		// Run the ps command
		String cmd = "ps -p " + processId + " > " + tempFile.getAbsolutePath();

		/*
		 * Output looks like so:
			 PID TTY           TIME CMD
			13242 ttys000    0:02.73 -bash
		 */
		
		try {
			CommandRunner.runCommand(cmd);
			
			if (tempFile.exists()) {
				BufferedReader r = new BufferedReader(new FileReader(tempFile));
				String header = r.readLine();
				// The header line is skipped. Detail is null when ps lists no matching process,
				// and that null is returned.
				String detail = r.readLine();
				r.close();
				
				if (header == null) {
					throw new IOException("Uunexpected output from 'ps' command");
				}
				
				return detail;
			}
			else {
				throw new IOException("Failed to run 'ps' to get process information");
			}
		}
		catch(Throwable th) {
			// Every failure above is rewrapped here with only the class name and message of the
			// original.
			throw new IOException("Failed to run 'ps' to get process information: " + th.getClass().getName() + ": " + th.getMessage());
		}
		finally {
			// Processing is complete so delete the temp file
			if (!tempFile.delete()) {
				logger.warn("Failed to delete temp file: " + tempFile.getAbsolutePath());
			}
		}
	}
	
	/**
	 * Reads the PID from the specified PID file
	 */
	public static int readPID(File path, String name) throws IOException
	{
		if (!path.exists()) {
			logger.error("Could not find path for PID. path: " + path.getAbsolutePath());
			throw new IOException("Could not find path for PID. path: " + path.getAbsolutePath());
		}
		
		File pidFile = new File(path, name);
		
		// A missing file surfaces as FileNotFoundException, which is an IOException.
		BufferedReader r = new BufferedReader(new FileReader(pidFile));
		String line = r.readLine();
		r.close();
		
		if (line == null) {
			throw new IOException("PID file was empty");
		}

		try {
			// The line is not trimmed, so surrounding spaces make parsing fail.
			return Integer.parseInt(line);
		}
		catch (Exception e) {
			throw new IOException("PID file did not contain a number");
		}	
	}
	
	
	/**
	 * Retrieves the current PID of this process
	 */
	public static String getCurrentPID() throws IOException
	{
		String nameOfRunningVM = ManagementFactory.getRuntimeMXBean().getName();
		// Relies on a runtime name of the form "pid@host". Without '@', substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		int p = nameOfRunningVM.indexOf('@');
		
		return nameOfRunningVM.substring(0, p);
	}


	public static String legacy_getCurrentPID() throws IOException
	{
		// Any os.name containing "win" counts as Windows; otherwise, or if the lookup fails, Linux
		// is assumed.
		String osName = "linux";
		try {
		  String os = System.getProperty("os.name").toLowerCase();
		  if (os.contains("win")) {
			  osName = "windows";
		  }
		}
		catch (Throwable th) {
			logger.error("Failed to determine O/S. Defaulting to " + osName);
		}
		
		// this test doesnt work on windows...
		if (osName.equals("windows")) {
	        logger.warn("PID not supported on Windows. Faking PID 1.");
	        return "1";
		}
		
        byte[] bo = new byte[100];
        // The parent of the spawned bash is this JVM, so $PPID is its PID.
        String[] cmd = {"bash", "-c", "echo $PPID"};
        Process p = Runtime.getRuntime().exec(cmd);
        InputStream is = p.getInputStream();
        is.read(bo);
        is.close();
        // trim drops the trailing newline and the unused zero bytes of the 100-byte buffer.
        String pid = new String(bo).trim();
        return pid;
	}

}
