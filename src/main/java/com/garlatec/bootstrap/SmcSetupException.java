/*
 * Checked exception tying a setup failure to a StartupFailure, whose message starts the exception
 * text and whose exit code getExitCode returns.
 */
package com.garlatec.bootstrap;

import com.garlatec.setup.ProcessExitCode;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * smc-setup failure with the exit code associated with it.
 */
public final class SmcSetupException extends Exception {

    /**
     * Construct exception from instance of its type.
     *
     * @param type Returned failure.
     */
    public SmcSetupException(final StartupFailure type) {
        super(type.getMessage());
        this.failure = type;
    }

    /**
     * Construct exception from instance of its type and a custom message.
     *
     * @param type Returned failure.
     * @param message Detailed information.
     */
    public SmcSetupException(final StartupFailure type, final String message) {
        super(type.getMessage() + ": " + message);
        this.failure = type;
    }

    /**
     * Construct exception from instance of its type and an upper exception.
     *
     * @param type Returned failure.
     * @param cause Exception that has provoked it.
     */
    public SmcSetupException(final StartupFailure type, final Throwable cause) {
        // The text is the failure message, ": " and the cause's message, which reads "null" when
        // the cause has none; a null cause throws NullPointerException here.
        super(type.getMessage() + ": " + cause.getMessage(), cause);
        this.failure = type;
    }

    /**
     * Getter.
     *
     * @return code associated with failure.
     */
    public @NonNull ProcessExitCode getExitCode() {
        // No mapping of its own: the code comes from the StartupFailure fixed at construction.
        return failure.getFailureExitCode();
    }

    private final StartupFailure failure;

}
