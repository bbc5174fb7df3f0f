/*
 * Stand-in for the maker's base library class LogConfigurator: reloads the Log4j configuration, so
 * that appenders pick up the streams and properties set since it was first read.
 */
package com.garlatec.base.logging;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;

public class LogConfigurator {

    public void configure() {
        ((LoggerContext) LogManager.getContext(false)).reconfigure();
    }
}
