/*
 * Adds up time over repeated start/stop spans, and startedAt -1 marks the stopped state. Calling
 * start while running or stop while stopped does nothing. getElapsedTime includes the span still
 * running.
 */
package de.norlatro.minf.core.util;

/**
 * Measures elapsed milliseconds over the spans between start and stop, until reset.
 */
public class Stopwatch {
	private long elapsed;
	private long startedAt = -1;

	public Stopwatch start() {
		if (startedAt < 0) {
			startedAt = System.currentTimeMillis();
		}
		return this;
	}

	public Stopwatch stop() {
		if (startedAt >= 0) {
			elapsed += System.currentTimeMillis() - startedAt;
			startedAt = -1;
		}
		return this;
	}

	public Stopwatch reset() {
		elapsed = 0;
		startedAt = -1;
		return this;
	}

	public long getElapsedTime() {
		return elapsed + (startedAt < 0 ? 0 : System.currentTimeMillis() - startedAt);
	}
}
