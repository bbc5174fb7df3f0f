/*
 * Runs a daemon thread, started from the constructor, that keeps a sentinel file on disk and
 * treats its deletion as a request. On each deletion it calls onTrigger with a numbered output
 * path and then recreates the sentinel. stop() ends the thread, which deletes the sentinel on the
 * way out.
 */
package com.garlatec.bootstrap;

import java.io.File;

import org.apache.logging.log4j.Logger;

abstract class SentinelFileWatcher {

	/**
	 * triggerSuffix only names the sentinel; dumpSuffix ends each output path handed to onTrigger.
	 */
	protected SentinelFileWatcher(final String logName, final String baseName, final String triggerSuffix, final String dumpSuffix, final Logger log) {
		this.name = logName;
		this.basePath = baseName;
		this.suffix = dumpSuffix;
		this.log = log;
		this.sentinelFile = new File(baseName + triggerSuffix);
		final Thread monitorThread = new Thread(this::monitor, this.name);
		monitorThread.setDaemon(true);
		monitorThread.start();
	}
	/**
	 * The flag is set before notify, so the woken thread sees it; without the notify it would
	 * still notice within one 2-second wait.
	 */
	public final void stop() {
		this.stopRequested = true;
		synchronized (this) {
			this.notify(); // notify monitor() method waiting for stopRequested=true.
		}
	}

	protected abstract void onTrigger(String path);

	private final void monitor() {
		try {
			while (true) {
				if (!this.createSentinel()) {
					// Trigger file is in place or error
					return;
				}
				// loop while the sentinel exists
				while (!this.stopRequested) {
					try {
						synchronized (this) {
							// The wait is timed, so a deleted sentinel is noticed within about two
							// seconds even when nothing calls notify.
							this.wait(2000L);
						}
					} catch (final InterruptedException e) {
						this.log.error(e);
					}
					if (this.stopRequested || this.sentinelFile.exists()) {
						continue;
					} else {
						// The sentinel is gone: run one trigger, then break to the outer loop,
						// which recreates the sentinel for the next request.
						this.triggerNext();
						break;
					}
				}
				if (this.stopRequested) {
					// stop was asked
					return;
				}
			}
		} finally {
			// stop() was asked or error in creating the sentinel.
			this.log.info(this.name + ": stopped.");
			this.deleteSentinel();
		}
	}

	private final void triggerNext() {
		// The pre-increment numbers outputs from 1: with basePath /logs/srv and suffix .hprof, the
		// first call gets /logs/srv_1.hprof and the next gets /logs/srv_2.hprof.
		this.onTrigger(this.basePath + "_" + ++this.triggerCount + this.suffix);
	}

	protected String getBasePath() {
		return this.basePath;
	}

	private final void deleteSentinel() {
		try {
			if (this.sentinelFile.exists()) {
				if (!this.sentinelFile.delete()) {
					this.log.error("Failed to delete the file: " + this.sentinelFile);
				}
			}
		} catch (final Exception e) {
			this.log.error(this.name + ": failed to delete the sentinel file (" + this.sentinelFile.getAbsolutePath() + ").", e);
		}
	}

	/**
	 * Removes any leftover sentinel first so that createNewFile can succeed; a false result ends
	 * monitor().
	 */
	private final boolean createSentinel() {
		try {
			this.deleteSentinel();
			this.sentinelFile.deleteOnExit();
			if (this.sentinelFile.createNewFile()) {
				return this.sentinelFile.exists();
			} else {
				this.log.error(this.name + ": failed to create the sentinel file (" + this.sentinelFile.getAbsolutePath() + ").");
				return false;
			}
		} catch (final Exception e) {
			this.log.error(this.name + ": failed to create the sentinel file (" + this.sentinelFile.getAbsolutePath() + ").", e);
			return false;
		}
	}

	private final String name;
	private final String basePath;
	private final String suffix;
	private final File sentinelFile;

	private int triggerCount;
	private volatile boolean stopRequested;
	
	
	private final Logger log;
}
