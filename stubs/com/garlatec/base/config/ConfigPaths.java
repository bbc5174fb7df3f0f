/*
 * Stand-in for the maker's base library class ConfigPaths: the configuration root is the system
 * property SG_ROOT_DIR, read on every call.
 */
package com.garlatec.base.config;

public final class ConfigPaths {

    private ConfigPaths() {
    }

    public static String getRootPath() {
        return System.getProperty("SG_ROOT_DIR");
    }
}
