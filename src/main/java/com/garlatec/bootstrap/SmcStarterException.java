/*
 * Checked exception with a message and optional cause; ServerDescriptor.fromFlag throws it for an
 * unknown flag.
 */
package com.garlatec.bootstrap;

public class SmcStarterException extends Exception {

    /**
     * @param cause Raised exception.
     * @param message detailed information.
     */
    public SmcStarterException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * @param message detailed information.
     */
    public SmcStarterException(final String message) {
        super(message);
    }

}
