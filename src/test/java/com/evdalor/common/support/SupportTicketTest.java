/*
 * Starts a support-form stub on port 80 and checks that SupportHelper posts ticket text to it.
 * Tickets are posted directly and from LogMonitoringJob, which a Quartz scheduler runs once over a
 * temporary log. The test then replaces the stub with a server that answers 503 and checks that
 * posting fails with a RuntimeException. Port 80 must be free and bindable for both servers.
 */
package com.evdalor.common.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Date;
import java.util.Properties;

import org.junit.Test;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;

import com.evdalor.common.monitoring.LogMonitoringJob;
import com.evdalor.stubs.SupportFormStub;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs in a JVM of its own, where stubs/support.hosts points the support site at this machine.
 */
public class SupportTicketTest {

	@Test
	public void ticketsReachTheSupportForm() throws Exception {
		SupportFormStub stub = new SupportFormStub(80);
		try {
			SupportHelper.postSupportForm("disk is full");
			assertEquals("disk is full", stub.getTickets().get(0));

			File log = File.createTempFile("app", ".log");
			// Five lines hold three ERROR lines; with count set to 2, the job's ticket holds only
			// the last two, as asserted below.
			Files.write(log.toPath(), "INFO start\nERROR one\nINFO fine\nERROR two\nERROR three\n".getBytes());
			Properties prop = new Properties();
			prop.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
			prop.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
			prop.setProperty("org.quartz.threadPool.threadCount", "1");
			// A scheduler with one worker thread and no update check, so the job runs alone.
			Scheduler scheduler = new StdSchedulerFactory(prop).getScheduler();
			JobDetail job = new JobDetail("logMonitoring", null, LogMonitoringJob.class);
			job.getJobDataMap().put("filename", log.getAbsolutePath());
			job.getJobDataMap().put("count", 2);
			// A simple trigger that fires once, now.
			scheduler.scheduleJob(job, new SimpleTrigger("now", null, new Date()));
			scheduler.start();
			// Polls up to 100 times at 100 ms, about ten seconds, for the job's ticket to arrive.
			for (int i = 0; i < 100 && stub.getTickets().size() < 2; i++) {
				Thread.sleep(100);
			}
			// Passing true waits for the running job to finish before the ticket is checked.
			scheduler.shutdown(true);
			assertEquals("ERROR two\nERROR three\n", stub.getTickets().get(1));
		} finally {
			stub.stop();
		}

		// a support site that does not answer 200
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		failing.createContext("/", exchange -> {
			// A -1 length sends the 503 with no body.
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		failing.start();
		try {
			SupportHelper.postSupportForm("anyone there?");
			fail("a non-200 answer fails");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("Failed to post support ticket"));
		} finally {
			failing.stop(0);
		}
	}
}
