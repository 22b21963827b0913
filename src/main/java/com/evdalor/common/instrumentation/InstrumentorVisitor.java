package com.evdalor.common.instrumentation;

/**
 * Callback for Instrumentor.visit, called once per counter, timer and state.
 */
public interface InstrumentorVisitor {
	void visitCounter(String name, long value, long total);

	void visitTimer(String name, Timer timer);

	void visitState(String name, String value);
}
