/*
 * Stand-in for the product's Client program, which is not in this repository; see StandInServer.
 */
package com.garlatec.h2a.gui;

import com.garlatec.standin.StandInServer;

public final class StartWindow {

    private StartWindow() {
    }

    public static void main(final String[] args) throws InterruptedException {
        StandInServer.run("Client", args);
    }
}
