/*
 * Thread that, while holding outerLock, counts down the shared latch and waits until it reaches
 * zero, then takes innerLock and prints a line; every other party must count down before it can
 * continue.
 */
package com.garlatec.bootstrap;

import java.util.concurrent.CountDownLatch;

public class LatchSyncThread extends Thread {
	private final CountDownLatch latch;
	private final Object outerLock;
	private final Object innerLock;

	LatchSyncThread(final Object outerLock, final Object innerLock, final CountDownLatch latch) {
		this.outerLock = outerLock;
		this.innerLock = innerLock;
		this.latch = latch;
	}

	@Override
	public void run() {
		synchronized (this.outerLock) {
			this.latch.countDown();
			try {
				this.latch.await();
			} catch (final InterruptedException unexpectedException) {
				// An interruption ends the thread with an unchecked exception that carries no
				// cause.
				throw new RuntimeException();
			}
			synchronized (this.innerLock) {
				System.out.println("Thread finished");
			}
		}
	}
}
