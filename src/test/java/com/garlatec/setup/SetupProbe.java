/*
 * Test helper: the main of child JVMs that run LogInit or GlobalConfig, which change JVM-wide
 * state; prints what the test checks.
 */
package com.garlatec.setup;

public final class SetupProbe {

    private SetupProbe() {
    }

    public static void main(final String[] args) throws Exception {
        if (args[0].equals("logInit")) {
            LogInit.initializeLogging();
            System.out.println("to standard output");
            System.err.println("to standard error");
            java.util.logging.Logger.getLogger("probe").info("record from java.util.logging");
            try {
                LogInit.initializeLogging();
            } catch (final IllegalStateException e) {
                System.out.println("second initialization refused");
            }
        } else {
            GlobalConfig.initAppId();
            System.out.println(GlobalConfig.getRootDir() + "|" + GlobalConfig.getDataRootDir("default") + "|" + System.getProperty("app.id"));
        }
    }
}
