/*
 * Stand-in for the maker's base library class StoneBaseException: a checked exception.
 */
package com.garlatec.base.util;

public class StoneBaseException extends Exception {

    public StoneBaseException(final String message) {
        super(message);
    }

    public StoneBaseException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
