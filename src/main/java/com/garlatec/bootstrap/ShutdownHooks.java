/*
 * Registers a named action as a JVM shutdown hook, wrapping it in a ShutdownHookThread and logging
 * the registration to the shutdown logger.
 */
package com.garlatec.bootstrap;

public final class ShutdownHooks {

	private ShutdownHooks() {
	}

	public static void addHook(final String name, final Runnable runnable) {
		ShutdownWatchdog.LOGGER.info("Adding Shutdown Hook " + name);
		final Thread shutdownHook = new ShutdownHookThread(runnable, name);
		Runtime.getRuntime().addShutdownHook(shutdownHook);
	}
}
