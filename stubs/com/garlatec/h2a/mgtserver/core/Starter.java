/*
 * Stand-in for the product's Management Server program, which is not in this repository; see StandInServer.
 */
package com.garlatec.h2a.mgtserver.core;

import com.garlatec.standin.StandInServer;

public final class Starter {

    private Starter() {
    }

    public static void main(final String[] args) throws InterruptedException {
        StandInServer.run("Management Server", args);
    }
}
