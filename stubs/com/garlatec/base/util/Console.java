/*
 * Stand-in for the maker's base library class util.Console: its err is the standard error stream
 * kept by io.Console, so messages still reach the terminal after the streams are redirected.
 */
package com.garlatec.base.util;

import java.io.PrintStream;

public final class Console {

    public static final PrintStream err = com.garlatec.base.io.Console.err;

    private Console() {
    }
}
