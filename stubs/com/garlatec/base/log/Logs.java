/*
 * Stand-in for the maker's base library class Logs: hands getLogger on to Loggers.
 */
package com.garlatec.base.log;

import org.apache.logging.log4j.Logger;

public final class Logs {

    private Logs() {
    }

    public static Logger getLogger(final String name) {
        return com.garlatec.base.logging.Loggers.getLogger(name);
    }
}
