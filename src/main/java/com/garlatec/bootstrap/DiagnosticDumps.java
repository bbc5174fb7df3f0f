/*
 * Starts thread-dump and heap-dump watchers on one base path and registers shutdown hooks that
 * stop both.
 */
package com.garlatec.bootstrap;

public final class DiagnosticDumps {

	private DiagnosticDumps() {
	}

	public static void start(final String withPath) {
		final SystemThreadDumper threadDumper = new SystemThreadDumper(withPath);
		ShutdownHooks.addHook("HeapDumper", (new HeapDumper(withPath))::stop);
		ShutdownHooks.addHook("ThreadDumper", threadDumper::stop);
	}

}
