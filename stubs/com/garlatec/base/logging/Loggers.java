/*
 * Stand-in for the maker's base library class Loggers: hands out Log4j loggers by name through
 * LogManager.getLogger.
 */
package com.garlatec.base.logging;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Loggers {

    private Loggers() {
    }

    public static Logger getLogger(final String name) {
        return LogManager.getLogger(name);
    }
}
