/*
 * Stand-in for the maker's base library class io.SystemPaths: the log folder, under the root named
 * by SG_ROOT_DIR.
 */
package com.garlatec.base.io;

public final class SystemPaths {

    public static final String PLogs = "${SG_ROOT_DIR}/logs";

    private SystemPaths() {
    }
}
