/*
 * Stand-in helper shared by the stand-ins of the product's servers, which are not in this
 * repository: prints one line naming the server and its arguments, exits with N at once when the
 * arguments hold "-exit N" and no "--restart", and otherwise runs until it is ended.
 */
package com.garlatec.standin;

import java.util.Arrays;
import java.util.List;

public final class StandInServer {

    private StandInServer() {
    }

    public static void run(final String name, final String[] args) throws InterruptedException {
        System.out.println(name + " (stand-in) started with arguments " + Arrays.toString(args));
        final List<String> arguments = Arrays.asList(args);
        final int exit = arguments.indexOf("-exit");
        if (exit >= 0 && exit + 1 < args.length && !arguments.contains("--restart")) {
            System.exit(Integer.parseInt(args[exit + 1]));
        }
        Thread.currentThread().join();
    }
}
