/*
 * Stand-in for the maker's base library class env.SystemPaths: the install folder is the system
 * property SG_ROOT_DIR, read on every call.
 */
package com.garlatec.base.env;

public final class SystemPaths {

    private SystemPaths() {
    }

    public static String getInstallDir() {
        return System.getProperty("SG_ROOT_DIR");
    }
}
