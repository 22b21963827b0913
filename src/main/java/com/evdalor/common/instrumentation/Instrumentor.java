/*
 * Keeps one Instrumentor per class name in a static registry. Each one holds named State, Counter
 * and Timer objects, keyed as owner name, colon, metric name, and created on first request.
 * Creating the first Instrumentor starts one daemon thread. About once a minute it writes every
 * timer and counter as CSV rows to a timestamped instrumentation.log file and resets them. visit
 * and displayStats read the same registry, and clearing the shared active flag, which finalize of
 * any instance does, stops the writer loop.
 */
package com.evdalor.common.instrumentation;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.util.Sleep;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class Instrumentor {
	private static final Logger logger = LoggerFactory.getLogger(Instrumentor.class);
	private static final Map<String, Instrumentor> map = new HashMap<String, Instrumentor>();
	private String name;
	private final Map<String, State> stateMap = new HashMap<String, State>();
	private final Map<String, Counter> counterMap = new HashMap<String, Counter>();
	private final Map<String, Timer> timerMap = new HashMap<String, Timer>();
	private static Executor exec;
	private static File logFile;
	private static PrintWriter w;
	/**
	 * Shared by all instances and read by the writer thread, hence volatile.
	 */
	private static volatile boolean active = true;

	private Instrumentor(String name) {
		this.name = name;
		startLogging();
	}

	public static synchronized void resetAll() {
		// Only drops the registry; the writer thread and log file stay as they are, and later
		// requests create fresh instrumentors.
		map.clear();
	}

	private static void startLogging() {
		// Called only from the constructor, which runs only inside the synchronized
		// getInstrumentor, so the class lock keeps this from creating two executors.
		if (exec == null) {
			exec = Executors.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					// a daemon, so that logging stats does not keep the JVM from exiting
					Thread t = new Thread(r, "cfcommons-instrumentation");
					t.setDaemon(true);
					return t;
				}
			});

			try {
				DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
				logFile = new File("instrumentation.log." + df.format(new Date()));
				// If this throws, exec is already set but no writer task is queued, so later calls
				// skip setup and nothing is written to the file.
				w = new PrintWriter(logFile);

				// write the stats roughly once a minute while active
				exec.execute(new Runnable() {
					@Override
					public void run() {
						while (active) {
							// Sleeping in one-second steps lets a cleared flag end the wait within
							// about a second; the stats are still written once more before the
							// loop exits.
							for (int i = 0; i < 60 && active; i++) {
								Sleep.seconds(1);
							}

							logCurrentStats();
						}
					}
				});
			} catch (IOException ioe) {
				logger.error("Failed to start instrumentation logging", ioe);
			}
		}
	}

	public static synchronized Instrumentor getInstrumentor(Class theClass) {
		return getInstrumentor(theClass.getName());
	}

	public static synchronized Instrumentor getInstrumentor(String className) {
		Instrumentor ret = map.get(className);

		if (ret == null) {
			ret = new Instrumentor(className);
			map.put(className, ret);
		}

		return ret;
	}

	public synchronized State getState(String name) {
		String key = this.name + ":" + name;
		State ret = stateMap.get(key);

		if (ret == null) {
			ret = new State();
			stateMap.put(key, ret);
		}

		return ret;
	}

	public synchronized Counter getCounter(String name) {
		String key = this.name + ":" + name;
		Counter ret = counterMap.get(key);

		if (ret == null) {
			ret = new Counter();
			counterMap.put(key, ret);
		}

		return ret;
	}

	public synchronized Timer getTimer(String name) {
		return getTimer(name, TimeUnit.MILLISECONDS);
	}

	public synchronized Timer getTimer(String name, TimeUnit unit) {
		String key = this.name + ":" + name;
		Timer ret = timerMap.get(key);

		if (ret == null) {
			ret = new Timer(key, unit);
			timerMap.put(key, ret);
		}

		return ret;
	}

	protected static void displayStats() {
		for (Instrumentor instrumentor : map.values()) {
			for (Map.Entry<String, Counter> entry : instrumentor.counterMap.entrySet()) {
				Counter counter = entry.getValue();
				// Reports each counter through the logger at info level, using the value returned
				// by reset().
				logger.info(entry.getKey() + " = " + counter.reset());
			}
		}
	}

	public static void visit(InstrumentorVisitor visitor) {
		for (Instrumentor instrumentor : map.values()) {
			for (Map.Entry<String, Counter> entry : instrumentor.counterMap.entrySet()) {
				Counter counter = entry.getValue();
				// Counters are passed the value returned by reset() and their total; timers are
				// passed as objects and are not reset here.
				visitor.visitCounter(entry.getKey().toString(), counter.reset(), counter.getTotal());
			}

			for (Map.Entry<String, Timer> entry : instrumentor.timerMap.entrySet()) {
				Timer timer = entry.getValue();
				visitor.visitTimer(entry.getKey().toString(), timer);
			}

			for (Map.Entry<String, State> entry : instrumentor.stateMap.entrySet()) {
				State state = entry.getValue();
				visitor.visitState(entry.getKey().toString(), state.getValue());
			}
		}
	}

	public static void logCurrentStats() {
		DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String tstamp = df.format(new Date());

		for (Instrumentor instrumentor : map.values()) {
			for (Map.Entry<String, Timer> entry : instrumentor.timerMap.entrySet()) {
				Timer timer = entry.getValue();
				w.println("TIMER," + tstamp + "," + timer.toCSV());
				timer.reset();
			}

			for (Map.Entry<String, Counter> entry : instrumentor.counterMap.entrySet()) {
				Counter counter = entry.getValue();
				w.println("COUNTER," + tstamp + "," + counter.toCSV());
				counter.reset();
			}
		}

		w.flush();
	}

	@Override
	public void finalize() throws Throwable {
		active = false;
		super.finalize();
	}
}
