/*
 * Stand-in for the maker's base library class SystemInfo: a one-line summary of the running JVM,
 * read when asked.
 */
package com.garlatec.base.util;

public enum SystemInfo {
    INSTANCE;

    public String summary() {
        final Runtime runtime = Runtime.getRuntime();
        final long mb = 1024L * 1024L;
        return "Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + "), "
                + System.getProperty("os.name") + " " + System.getProperty("os.arch") + ", "
                + runtime.availableProcessors() + " processors, heap "
                + (runtime.totalMemory() - runtime.freeMemory()) / mb + "/" + runtime.maxMemory() / mb + " MB";
    }
}
