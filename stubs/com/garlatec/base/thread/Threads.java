/*
 * Stand-in for the maker's base library class Threads: sleeps the calling thread.
 */
package com.garlatec.base.thread;

public final class Threads {

    private Threads() {
    }

    public static void sleep(final long ms) throws InterruptedException {
        Thread.sleep(ms);
    }
}
