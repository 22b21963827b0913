package com.evdalor.common.util;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Used to run commands on the command line.
 * Note: this class does NOT stream the output of the command so if the command is long-running,
 * this class should NOT be used.
 */
@Deprecated
public class CommandRunner
{
	private static final Logger logger = LoggerFactory.getLogger(CommandRunner.class);
	
	
	/**
	 * Run the specified command. This is often AMAZINGLY UNSAFE...
	 * 
	 * Returns an int. 0 means success. Non-zero means failure.
	 */
	public static int runCommand(String cmd) throws IOException, InterruptedException
	{
		// The captured output is discarded; only the exit code is returned.
		ProcessResult result = runCommand2(cmd);
		return result.getResult();
	}

		
	
	/**
	 * Run the specified command. This is often AMAZINGLY UNSAFE...
	 * 
	 * Returns a ProcessResult object. Call ProcessResult.getResult() to 
	 * get the int value. 0 means success. Non-zero means failure.
	 */
	public static ProcessResult runCommand2(String cmd) throws IOException, InterruptedException
	{
		ProcessBuilder pb = null;
		Process p = null;
		
		// Create a script to hold the command to run. This is a temp file. It will get deleted.
		File scriptFile = File.createTempFile("script_", ".sh");
		// The command is written verbatim into a /bin/sh script, so shell syntax such as pipes and
		// redirects works in cmd.
		FileWriter w = new FileWriter(scriptFile);
		w.write("#!/bin/sh\n");
		w.write(cmd + "\n");
		w.close();
		
		// get permissions on command file
		pb = new ProcessBuilder("chmod", "+x", scriptFile.getAbsolutePath());
		// The temp file is created without the execute bit, so chmod must succeed before the
		// script can run.
		p = pb.start();
		if (0 != p.waitFor()) {
			throw new IOException("Failed to set executable permissions on generated script file");
		}
		
		// run command file
		pb = new ProcessBuilder(scriptFile.getAbsolutePath());
		p = pb.start();
		
		// Both streams are drained on separate threads while waiting, so the child cannot stall on
		// a full pipe.
		TextVacuum stdOutput = new TextVacuum(p.getInputStream());
        TextVacuum errorOutput = new TextVacuum(p.getErrorStream());
        
        stdOutput.start();
        errorOutput.start();
		
		int ret = p.waitFor();
		
		// With TRACE enabled the script is kept on disk for inspection.
		if (logger.isTraceEnabled()) {
			logger.trace("NOT deleting " + scriptFile.getAbsolutePath() + " because TRACE enabled");
		}
		else {
			scriptFile.delete();
		}
		
		// format return object
		ProcessResult processResult = new ProcessResult();
		processResult.setResult(ret);
		processResult.setStdOutput(stdOutput.getOutput());
        processResult.setErrorOutput(errorOutput.getOutput());

        return processResult;
	}

	
	/**
	 * Run the specified command. This is often AMAZINGLY UNSAFE...
	 * 
	 * This does NOT generate a temporary file with the command in it - this is NOT what you want if 
	 * the command is complex with quotes and other special characters 
	 * 
	 * Returns a ProcessResult object. Call ProcessResult.getResult() to 
	 * get the int value. 0 means success. Non-zero means failure.
	 * 
	 * The returned object contains the standard output and standard error (if any)
	 * received from running the command.
	 */
	public static ProcessResult runCommandWithProcessResult(String[] cmd)
	{
		ProcessResult processResult = new ProcessResult();
		
        try
        {
            // No shell is involved: each array element is one argument, so quotes and redirects
            // are passed literally.
            Process process = Runtime.getRuntime().exec(cmd);
            TextVacuum stdOutput = new TextVacuum(process.getInputStream());
            TextVacuum errorOutput = new TextVacuum(process.getErrorStream());
            stdOutput.start();
            errorOutput.start();
            int result = process.waitFor();
            processResult.setResult(result);
            processResult.setStdOutput(stdOutput.getOutput());
            processResult.setErrorOutput(errorOutput.getOutput());
        }
        catch(Throwable th)
        {
            // Any failure, including failure to start, returns a result whose exit code was never
            // set and whose error output holds the message.
            processResult.setErrorOutput(th.getMessage());
        }
        return processResult;
    }
}
