/*
 * Stand-in for the maker's base library class PathConstants: the folder of trigger files, under
 * the root named by SG_ROOT_DIR.
 */
package com.garlatec.base.util;

public final class PathConstants {

    public static final String TRIGGER_DIR = "${SG_ROOT_DIR}/tmp";

    private PathConstants() {
    }
}
