/*
 * Stand-in for the product's Log Server program, which is not in this repository; see StandInServer.
 */
package com.garlatec.h2a.log.logserver;

import com.garlatec.standin.StandInServer;

public final class LogStarter {

    private LogStarter() {
    }

    public static void main(final String[] args) throws InterruptedException {
        StandInServer.run("Log Server", args);
    }
}
