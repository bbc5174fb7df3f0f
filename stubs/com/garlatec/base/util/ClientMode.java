/*
 * Stand-in for the maker's base library class ClientMode: tells a web client from the system
 * property WEB_CLIENT, and lists the JVM's system properties for reports.
 */
package com.garlatec.base.util;

import java.util.ArrayList;
import java.util.List;

public final class ClientMode {

    private ClientMode() {
    }

    public static boolean isWebClient() {
        return Boolean.getBoolean("WEB_CLIENT");
    }

    /**
     * The system properties as sorted "name=value" lines, under a first line that names the tag.
     */
    public static String[] toLines(final SystemInfo info, final String tag) {
        final List<String> lines = new ArrayList<>();
        System.getProperties().stringPropertyNames().stream().sorted()
                .forEach(name -> lines.add(name + "=" + System.getProperty(name)));
        lines.add(0, "[SYSTEM PROPERTIES] " + tag);
        return lines.toArray(new String[0]);
    }
}
