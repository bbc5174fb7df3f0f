/*
 * Single exit point that records the first requested exit code, with Integer.MIN_VALUE meaning
 * none yet, so later logs can report which exit was under way.
 */
package com.garlatec.bootstrap;

public final class ExitControl {

	private ExitControl() {
	}

	public static void exit(final int exitCode) {
		// A repeated request is logged as a warning and still calls System.exit, but the first
		// recorded code is kept; the new Throwable only supplies the caller's stack trace to the
		// log.
		if (requestedExitCode != Integer.MIN_VALUE) {
			ShutdownWatchdog.LOGGER.warn("JVM Shutdown already requested with code {}; requested again with code {}", requestedExitCode, exitCode, new Throwable());
		} else {
			ShutdownWatchdog.LOGGER.info("JVM Shutdown requested : exit({})", exitCode, new Throwable());
			requestedExitCode = exitCode;
		}
		System.exit(exitCode);
	}
	public static void logExitException(final String source, final Throwable t) {

		if (requestedExitCode == Integer.MIN_VALUE) {
			ShutdownWatchdog.LOGGER.fatal("{} - Runtime exception on exit notified but proper exit has not been requested", source, t);
		} else {
			ShutdownWatchdog.LOGGER.fatal("{} - Runtime exception on exit {} may prevent the proper ending of the JVM", source, requestedExitCode, t);
		}
	}
	private static int requestedExitCode = Integer.MIN_VALUE; // NOSONAR it is an error number not a bank balance threshold
}
