/*
 * Stand-in for the product's SMC Server program, which is not in this repository; see StandInServer.
 */
package com.garlatec.h2a.server;

import com.garlatec.standin.StandInServer;

public final class SMCServer {

    private SMCServer() {
    }

    public static void main(final String[] args) throws InterruptedException {
        StandInServer.run("SMC Server", args);
    }
}
