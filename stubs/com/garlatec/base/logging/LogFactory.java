/*
 * Stand-in for the maker's base library class LogFactory: hands getLogger on to Loggers.
 */
package com.garlatec.base.logging;

import org.apache.logging.log4j.Logger;

public final class LogFactory {

    private LogFactory() {
    }

    public static Logger getLogger(final String name) {
        return com.garlatec.base.logging.Loggers.getLogger(name);
    }
}
