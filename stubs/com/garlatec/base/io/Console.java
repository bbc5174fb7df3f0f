/*
 * Stand-in for the maker's base library class io.Console: keeps the standard streams as they were
 * when the class loaded, and points System.out and System.err at other streams on request.
 */
package com.garlatec.base.io;

import java.io.PrintStream;

public final class Console {

    public static final PrintStream out = System.out;
    public static final PrintStream err = System.err;

    private Console() {
    }

    public static void setStreams(final PrintStream newOut, final PrintStream newErr) {
        System.setOut(newOut);
        System.setErr(newErr);
    }
}
