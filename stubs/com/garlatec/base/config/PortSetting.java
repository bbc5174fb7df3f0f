/*
 * Stand-in for the maker's base library class PortSetting: a port read from the system property
 * named by its key.
 */
package com.garlatec.base.config;

public class PortSetting {

    private final String key;

    public PortSetting(final String key) {
        this.key = key;
    }

    public String getPort() {
        return System.getProperty(key);
    }
}
