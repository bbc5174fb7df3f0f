/*
 * Provides the shared "boot" logger for startup code; the class cannot be instantiated.
 */
package com.garlatec.boot;

import com.garlatec.base.log.Logs;

import edu.umd.cs.findbugs.annotations.NonNull;

import org.apache.logging.log4j.Logger;

public final class BootLog {

    @NonNull
    public static final Logger LOGGER = Logs.getLogger("boot");

    private BootLog(){}
}
