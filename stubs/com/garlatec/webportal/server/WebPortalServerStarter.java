/*
 * Stand-in for the product's Web Portal Server program, which is not in this repository; see StandInServer.
 */
package com.garlatec.webportal.server;

import com.garlatec.standin.StandInServer;

public final class WebPortalServerStarter {

    private WebPortalServerStarter() {
    }

    public static void main(final String[] args) throws InterruptedException {
        StandInServer.run("Web Portal Server", args);
    }
}
