/*
 * Tests the instrumentation classes. Counters, timers and states are registered on an Instrumentor
 * under the test class's name. A visitor walk must report each of them under a "class:name" key. A
 * stats log must be written to an instrumentation.log.* file in the working directory. A timer
 * kept in nanoseconds must report milliseconds, and the instrumentation thread must be a daemon.
 */
package com.evdalor.common.instrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class InstrumentorTest {

	@Test
	public void countersTimersAndStatsLog() throws Exception {
		Instrumentor instr = Instrumentor.getInstrumentor(InstrumentorTest.class);
		Counter counter = instr.getCounter("calls");
		counter.increment();
		// increment returns the new total, so the second call gives 2.
		assertEquals(2, counter.increment());
		Timer timer = instr.getTimer("work");
		timer.finish(timer.start());
		instr.getState("mode").setValue("busy");

		final Map<String, Object> seen = new HashMap<String, Object>();
		Instrumentor.visit(new InstrumentorVisitor() {
			public void visitCounter(String name, long value, long total) {
				// The visitor receives the count since the last reset and the running total;
				// storing them as "value/total" lets one assertion check both.
				seen.put(name, value + "/" + total);
			}
			public void visitTimer(String name, Timer t) {
				seen.put(name, t.getCount());
			}
			public void visitState(String name, String value) {
				seen.put(name, value);
			}
		});
		String prefix = InstrumentorTest.class.getName() + ":";
		assertEquals("2/2", seen.get(prefix + "calls"));
		assertEquals(1, seen.get(prefix + "work"));
		assertEquals("busy", seen.get(prefix + "mode"));

		counter.increment();
		// The third increment brings the total to 3. Counter.toCSV writes the count since the last
		// reset and then the total, so ",1,3" expects one increment since the last reset.
		Instrumentor.logCurrentStats();
		File log = null;
		for (File f : new File(".").listFiles()) {
			// Keeps the newest matching file, because earlier runs can leave older logs in the
			// directory.
			if (f.getName().startsWith("instrumentation.log.") && (log == null || f.lastModified() >= log.lastModified())) {
				log = f;
			}
		}
		assertNotNull(log);
		String text = new String(Files.readAllBytes(log.toPath()));
		assertTrue(text, text.contains("TIMER,") && text.contains(prefix + "work,1,"));
		assertTrue(text, text.contains("COUNTER,") && text.contains(",1,3"));
	}

	@Test
	public void nanosecondTimerReportsMillisecondsAndLoggingLetsTheJvmExit() throws Exception {
		Timer timer = new Timer("nanos", TimeUnit.NANOSECONDS);
		// Passing a start 20,000,000 ns earlier makes the call appear to have taken 20 ms.
		timer.finish(timer.start() - 20000000L); // a call of 20 ms
		String text = timer.toString();
		Matcher min = Pattern.compile("min=([0-9,]+)").matcher(text);
		assertTrue(text, min.find());
		long ms = Long.parseLong(min.group(1).replace(",", ""));
		// The min figure may contain grouping commas. It must read as milliseconds, at least 20
		// and under 1000, not as the raw nanosecond count.
		assertTrue(text, ms >= 20 && ms < 1000);

		Instrumentor.getInstrumentor(InstrumentorTest.class);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Getting an instrumentor may start this thread. If the thread exists, it must be a
			// daemon so that it cannot keep the JVM running.
			if (t.getName().equals("cfcommons-instrumentation")) {
				assertTrue(t.isDaemon());
			}
		}
	}
}
