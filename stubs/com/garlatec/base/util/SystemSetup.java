/*
 * Stand-in for the maker's base library class SystemSetup. The maker's init does a JVM-wide setup
 * that nothing in this project reads, so this one does nothing.
 */
package com.garlatec.base.util;

public final class SystemSetup {

    private SystemSetup() {
    }

    public static void init() {
        // nothing in this project depends on it
    }
}
