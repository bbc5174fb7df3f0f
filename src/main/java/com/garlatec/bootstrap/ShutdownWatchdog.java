/*
 * Thread that polls every five seconds for this process's shutdown trigger file, derived from a
 * ServerDescriptor and the current pid, and requests JVM exit with code 0 through ExitControl once
 * the file appears. stopWatchdog only clears the volatile running flag, which the loop checks
 * after each sleep; the loop then ends without requesting exit. Its LOGGER is also the shutdown
 * logger used by ShutdownHooks and ExitControl.
 */
package com.garlatec.bootstrap;

import com.garlatec.base.logging.Loggers;
import com.garlatec.base.thread.Threads;
import com.garlatec.setup.ProcessExitCode;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.File;

import org.apache.logging.log4j.Logger;

/**
 * Thread qui surveille l'apparition du fichier déclencheur d'arrêt et demande alors la terminaison de la JVM.
 */

public final class ShutdownWatchdog extends Thread {
	private static String THREAD_NAME = "Watchdog";

	@NonNull
	public static final Logger LOGGER = Loggers.getLogger("shutdown");

	private static final int POLL_INTERVAL_MS = 5000;


	/**
	 * Instantiates a new shutdown thread
	 *
	 * @param trigger the server descriptor providing the trigger file to monitor
	 */
	public ShutdownWatchdog(final @NonNull ServerDescriptor trigger) {
		super(ShutdownWatchdog.THREAD_NAME + "- shutdown_" + trigger.getShortName());
		this.trigger = trigger;
		// The pid selects the trigger file, so each process watches its own file.
		this.pid = ProcessHandle.current().pid();
	}

	@Override
	public void run() {
		LOGGER.info("BT Component - Starting {} thread", ShutdownWatchdog.THREAD_NAME);
		try {
			final File file = this.trigger.triggerFile(this.pid);
			// On assure que le fichier sera effacé à la sortie de la JVM.
			file.deleteOnExit();

			while (this.running) {

				// Detection can lag the file's creation by up to POLL_INTERVAL_MS. A sleep failure
				// leaves the loop; it is logged below as a setup failure and no exit is requested.
				Threads.sleep(POLL_INTERVAL_MS);
				if (file.exists()) {
					LOGGER.info("BT Component - {} trigger file detected: {}", ShutdownWatchdog.THREAD_NAME, file.getName());
					this.running = false;
				}
			}
			// stopWatchdog also ends the loop, during a shutdown already under way: no exit then.
			if (file.exists()) {
				LOGGER.info("Shutdown requested via: " + file);
				ExitControl.exit(ProcessExitCode.NORMAL_SHUTDOWN.getCode());
			}
		} catch (final Exception e) {
			LOGGER.error("BT Component - Failed to setup {} Thread.", ShutdownWatchdog.THREAD_NAME, e);
		}
	}

	/*
	 * On suppose que la demande d'arrêt a déjà été faite et qu'on se trouve dans un ShutdownHook.
	 */
	public synchronized void stopWatchdog() {
		LOGGER.info("BT Component - Stopping {} thread (Shutdown should be already in progress)", ShutdownWatchdog.THREAD_NAME);
		this.running = false;
	}

	private volatile boolean running = true;

	@NonNull
	private final ServerDescriptor trigger;
	private final long pid;
}
