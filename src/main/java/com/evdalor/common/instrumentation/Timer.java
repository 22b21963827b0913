/*
 * Times calls in milliseconds or nanoseconds. start returns a timestamp and counts a call in
 * flight, and the caller hands that timestamp to finish, which records the duration. Between
 * resets it keeps count, min, max and total, plus the lowest and highest number of concurrent
 * calls. It reports them as text in milliseconds or as a CSV row.
 */
package com.evdalor.common.instrumentation;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

public class Timer {
	private String name;
	private int count;
	private int concurrency;
	private long minConcurrency;
	private long maxConcurrency;
	/**
	 * -1 means no call has finished since the last reset, and it is printed as is in that case.
	 */
	private long min;
	private long max;
	private long total;
	private TimeUnit unit;

	public Timer(String name, TimeUnit unit) {
		this.name = name;
		this.unit = unit;
		reset();
	}

	public synchronized void reset() {
		count = 0;
		min = -1;
		max = 0;
		total = 0;
		// Calls still in flight are kept, so the concurrency range restarts at the current level.
		minConcurrency = concurrency;
		maxConcurrency = 0;
	}

	public synchronized long start() {
		concurrency++;

		if (concurrency < minConcurrency) {
			minConcurrency = concurrency;
		}

		if (concurrency > maxConcurrency) {
			maxConcurrency = concurrency;
		}

		if (unit == TimeUnit.NANOSECONDS) {
			return System.nanoTime();
		} else if (unit == TimeUnit.MILLISECONDS) {
			return System.currentTimeMillis();
		} else {
			// Only NANOSECONDS and MILLISECONDS are handled; the constructor accepts any unit, but
			// start and finish then throw.
			throw new IllegalStateException();
		}
	}

	public long finish(long startTime) {
		long duration;

		if (unit == TimeUnit.NANOSECONDS) {
			duration = (System.nanoTime() - startTime);
		} else if (unit == TimeUnit.MILLISECONDS) {
			duration = (System.currentTimeMillis() - startTime);
		} else {
			throw new IllegalStateException();
		}

		synchronized (this) {
			concurrency--;
			count++;
			total += duration;

			if (min == -1 || duration < min) {
				min = duration;
			}

			if (duration > max) {
				max = duration;
			}
		}

		return duration;
	}

	public int getCount() {
		return count;
	}

	@Override
	public synchronized String toString() {
		return toString(false);
	}

	public synchronized String toString(boolean reset) {
		DecimalFormat df1 = new DecimalFormat("#,##0");
		StringBuilder b = new StringBuilder();

		b.append(df1.format(count)).append(" call(s). Timings (ms): ");

		if (unit == TimeUnit.MILLISECONDS) {
			b.append("min=").append(df1.format(min));
			b.append("; max=").append(df1.format(max));
			// With count 0 the float division gives NaN.
			b.append("; average=").append(df1.format(total / (count * 1.0f)));
		} else if (unit == TimeUnit.NANOSECONDS) {
			// Nanoseconds are shown as whole milliseconds, e.g. 3,200,000 ns prints as 3.
			b.append("min=").append(df1.format(min / 1000000.0f));
			b.append("; max=").append(df1.format(max / 1000000.0f));
			b.append("; average=").append(df1.format(total / (count * 1000000.0f)));
		}

		b.append(". Concurrency: current=").append(df1.format(concurrency));
		b.append("; minimum=").append(df1.format(minConcurrency));
		b.append("; maximum=").append(df1.format(maxConcurrency));

		if (reset) {
			reset();
		}

		return b.toString();
	}

	public synchronized String toCSV() {
		return toCSV(false);
	}

	public synchronized String toCSV(boolean reset) {
		StringBuilder b = new StringBuilder();

		b.append(name);
		b.append("," + count);

		if (unit == TimeUnit.MILLISECONDS) {
			b.append("," + min);
			b.append("," + max);
			b.append("," + (total / (count * 1.0f)));
		} else if (unit == TimeUnit.NANOSECONDS) {
			// The CSV gives nanosecond timers in microseconds (3,200,000 ns as 3200.0), while
			// millisecond timers keep raw millisecond values.
			b.append("," + (min / 1000.0f));
			b.append("," + (max / 1000.0f));
			b.append("," + (total / (count * 1000.0f)));
		}

		b.append("," + concurrency);
		b.append("," + minConcurrency);
		b.append("," + maxConcurrency);

		if (reset) {
			reset();
		}

		return b.toString();
	}
}
