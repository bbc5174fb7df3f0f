/*
 * Stand-in for the maker's base library class InfoProvider: components extend it to add a section
 * to a thread dump. CACHE may be filled by providers during one dump and is cleared after it.
 */
package com.garlatec.base.util;

import java.io.PrintStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class InfoProvider {

    public static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    public abstract String getInfo();

    public abstract void print(PrintStream stream);
}
