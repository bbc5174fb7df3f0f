/*
 * Lists the reasons the process can be told to exit, each paired with a fixed message in the
 * package-visible exitMessage field.
 */
package com.garlatec.setup;

/**
 * Exit causes with their messages.
 */
public enum ExitCode {

    // ----- Basic exit conditions.
    /** Replication activated exit Code */
    FULL_REPLICATION("Full replication exit Code"),

    /** Shutdown requested */
    REMOTE_SHUTDOWN_REQUEST("Shutdown requested through remote call");

    // ----- Attributes

    final String       exitMessage;

    ExitCode(final String msg) {
        this.exitMessage = msg;
    }
}
