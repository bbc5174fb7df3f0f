/*
 * Stand-in for the maker's base library class JulBridgeHandler: the java.util.logging to Log4j
 * bridge, which is log4j-jul's Log4jBridgeHandler.
 */
package com.garlatec.base.logging;

import org.apache.logging.log4j.jul.Log4jBridgeHandler;

public class JulBridgeHandler extends Log4jBridgeHandler {
}
