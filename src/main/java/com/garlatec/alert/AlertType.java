/*
 * Enumerates restart alert causes, each with a fixed human-readable description, and formats that
 * description into a single alert line that combines a caller-supplied title, component name, host
 * name and occurrence count.
 */
package com.garlatec.alert;

import edu.umd.cs.findbugs.annotations.NonNull;

public enum AlertType {

    OOM( "Out of memory (OOM) detected by java native hook."),
    OOM_RISK( "Out of memory (OOM) detected by SMC OOM Risk detection."),
    OOM_RISK_WARNING("Memory consumption is high, check memory setup to avoid an out of memory"),
    OOM_RISK_END("Memory consumption is back to a safe level");

    private final String message;

    AlertType(@NonNull final String message) {
        this.message = message;
    }
    @NonNull
    public String getMessage() {
        return message;
    }

    /**
     * Parts are joined with no separator after the title, so the title must end with its own
     * spacing; an occurrence count of 3 appends "( 3 times )", while 1 or less appends nothing.
     */
    public @NonNull String toAlertMessage(@NonNull final String title, @NonNull final String component,
                                          @NonNull final String host, final int occurrences) {
        return title + component + " on host " + host + " ]: " + getMessage() +
                    (occurrences > 1 ? "( " + occurrences + " times )" : "");
    }

}
