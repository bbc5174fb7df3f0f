/*
 * Test helper: builds the command of a child JVM on the test class path, logging with the
 * program's own log4j2.xml, for code that changes JVM-wide state or ends the JVM.
 */
package com.garlatec;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ChildJvm {

    private ChildJvm() {
    }

    /**
     * @param options JVM options; a "-cp" entry among them goes before the test class path.
     */
    public static ProcessBuilder java(final List<String> options, final String mainClass, final String... args) {
        final List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dlog4j2.configurationFile=log4j2.xml"));
        String classPath = System.getProperty("java.class.path");
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).equals("-cp")) {
                classPath = options.get(++i) + File.pathSeparator + classPath;
            } else {
                command.add(options.get(i));
            }
        }
        command.addAll(List.of("-cp", classPath, mainClass));
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command);
    }
}
