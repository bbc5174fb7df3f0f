/*
 * Stand-in for the maker's base library class ThreadStateRenderer: writes a thread's state, alone
 * (COMPACT) or with the lock it blocks or waits on (EXPANDED).
 */
package com.garlatec.base.util;

import java.lang.management.ThreadInfo;

public final class ThreadStateRenderer {

    public static final int COMPACT = 0;
    public static final int EXPANDED = 1;

    private ThreadStateRenderer() {
    }

    public static String renderThreadState(final ThreadInfo info, final int mode) {
        final Thread.State state = info.getThreadState();
        if (mode == EXPANDED) {
            switch (state) {
                case BLOCKED:
                    return "blocked on " + info.getLockInfo();
                case WAITING:
                case TIMED_WAITING:
                    return "waiting on " + info.getLockInfo();
                default:
                    break;
            }
        }
        return state.name();
    }
}
