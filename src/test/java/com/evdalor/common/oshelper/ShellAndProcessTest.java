/*
 * Runs real commands on a Unix-like host to check the process helpers. CommandRunner must return
 * the exit code with stdout and stderr captured apart, and report -1 with an error message for a
 * missing program. ProcessUtil must write, read and delete PID files for the current process, and
 * inspect and kill a started sleep process. OSHelper must make, copy, move and recursively remove
 * files, report failed copies and removes, list processes and kill one.
 */
package com.evdalor.common.oshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.evdalor.common.util.CommandRunner;
import com.evdalor.common.util.ProcessResult;
import com.evdalor.common.util.ProcessUtil;

public class ShellAndProcessTest {

	@Test
	public void commandRunnerReturnsCodeAndOutput() throws Exception {
		// The string goes through a shell, so the semicolons and the >&2 redirect work, and exit 3
		// becomes the result.
		ProcessResult result = CommandRunner.runCommand2("echo out; echo err >&2; exit 3");
		assertEquals(3, result.getResult());
		assertEquals("out\n", result.getStdOutput());
		assertEquals("err\n", result.getErrorOutput());
		// The array form passes "a b" as one argument with no shell splitting, and printf "%s"
		// prints it without a newline.
		result = CommandRunner.runCommandWithProcessResult(new String[] { "printf", "%s", "a b" });
		assertEquals(0, result.getResult());
		assertEquals("a b", result.getStdOutput());
		result = CommandRunner.runCommandWithProcessResult(new String[] { "no-such-program-here" });
		// A program that can't be started has no exit code, so the result is -1 and the error
		// output names the program.
		assertEquals(-1, result.getResult());
		assertTrue(result.getErrorOutput(), result.getErrorOutput().contains("no-such-program-here"));
	}

	@Test
	public void pidFilesAndKill() throws Exception {
		File dir = Files.createTempDirectory("pid").toFile();
		ProcessUtil.writePID(dir, "me.pid");
		// readPID returns an int, so the string from getCurrentPID is parsed before comparing.
		assertEquals(Integer.parseInt(ProcessUtil.getCurrentPID()), ProcessUtil.readPID(dir, "me.pid"));
		ProcessUtil.deletePID(dir, "me.pid");
		assertFalse(ProcessUtil.existsPID(dir, "me.pid"));

		Process sleeper = new ProcessBuilder("sleep", "60").start();
		// The sleeper's PID file is written directly as digits and a newline, so ProcessUtil reads
		// a file it did not write itself.
		Files.write(new File(dir, "sleeper.pid").toPath(), (sleeper.pid() + "\n").getBytes());
		assertTrue(ProcessUtil.getProcessRunningInfo(dir, "sleeper.pid").contains("sleep"));
		assertTrue(ProcessUtil.killProcess(dir, "sleeper.pid", false));
		// waitFor returning true within 10 seconds confirms the kill ended the process.
		assertTrue(sleeper.waitFor(10, TimeUnit.SECONDS));
	}

	@Test
	public void osHelperFilesAndProcesses() throws Exception {
		OSHelper helper = OSHelperFactory.createHelper();
		File dir = Files.createTempDirectory("helper").toFile();
		File sub = new File(dir, "sub");
		helper.mkdir(sub.getAbsolutePath());
		assertTrue(sub.isDirectory());
		File a = new File(sub, "a.txt");
		Files.write(a.toPath(), "x".getBytes());
		File b = new File(dir, "b.txt");
		helper.copy(a.getAbsolutePath(), b.getAbsolutePath(), true);
		helper.move(b.getAbsolutePath(), new File(dir, "c.txt").getAbsolutePath(), true);
		// copy leaves a in place, while move takes b away and creates c.
		assertTrue(a.exists() && !b.exists() && new File(dir, "c.txt").exists());
		helper.remove(sub.getAbsolutePath(), true, true);
		assertFalse(sub.exists());
		// failures are reported: a copy from a file that is gone, a remove of what cannot be deleted
		try {
			// a was removed together with sub, so the copy source no longer exists.
			helper.copy(a.getAbsolutePath(), b.getAbsolutePath(), true);
			fail("a failed copy was not reported");
		} catch (IOException expected) {
		}
		try {
			// /proc/version is a kernel file that can't be deleted, so remove must raise an
			// IOException.
			helper.remove("/proc/version", true, true);
			fail("a failed remove was not reported");
		} catch (IOException expected) {
		}

		Process sleeper = new ProcessBuilder("sleep", "60").start();
		int pid = (int) sleeper.pid();
		boolean listed = false;
		for (OSProcess p : helper.getProcessList()) {
			// The |= keeps listed true once any entry matches both the pid and the name sleep.
			listed |= p.getPid() == pid && p.getName().equals("sleep");
		}
		assertTrue(listed);
		assertTrue(helper.isProcessRunning(pid));
		helper.killProcess(pid);
		assertTrue(sleeper.waitFor(10, TimeUnit.SECONDS));
		// After waitFor the process has exited, so it must no longer count as running.
		assertFalse(helper.isProcessRunning(pid));
	}
}
