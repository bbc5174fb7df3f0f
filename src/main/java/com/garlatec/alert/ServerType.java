/*
 * Enumerates the process kinds that raise restart alerts; each carries the file-name prefix used
 * to tag and later select its pending alert files.
 */
package com.garlatec.alert;

public enum ServerType {

    MGT_SERVER( "mgt_"),
    LOG_SERVER( "log_"),
    WEB_SERVER( "web_"),
    CLIENT(     "client_");

    private String prefix;

    ServerType(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }
}
