/*
 * Thread that logs its own name and then runs one action; ShutdownHooks registers it as a JVM
 * shutdown hook.
 */
package com.garlatec.bootstrap;

class ShutdownHookThread extends Thread {

	ShutdownHookThread(final Runnable whatToDo, final String name) {
		super(name);
		this.action = whatToDo;
	}

	@Override
	public void run() {
		ShutdownWatchdog.LOGGER.info("Starting Internal Shutdown thread (ShutdownHook) " + this.getName());
		this.action.run();
	}

	private final Runnable action;
}
