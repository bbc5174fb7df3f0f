/*
 * Class-path JARs written by BuildClassPathJar.main in a child JVM, since main ends the JVM, and
 * class path strings from buildClassPath.
 */
package com.garlatec.boot.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garlatec.ChildJvm;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BuildClassPathJarTest {

    @TempDir
    Path dir;

    /**
     * Parent folders are created first; Files.createFile fails if the file exists, so each name
     * can be touched only once per test.
     */
    private void touch(final String... names) throws IOException {
        for (final String name : names) {
            Files.createDirectories(dir.resolve(name).getParent());
            Files.createFile(dir.resolve(name));
        }
    }

    /**
     * The output goes to files so the child never blocks on a full pipe; the result is its exit
     * code.
     */
    private int run(final String... args) throws Exception {
        return ChildJvm.java(List.of(), BuildClassPathJar.class.getName(), args).redirectOutput(dir.resolve("out.txt").toFile())
                .redirectError(dir.resolve("err.txt").toFile()).start().waitFor();
    }

    @Test
    void writesManifestWithMainClassAndSortedClassPathLessExcludes() throws Exception {
        // Included are z.jar and the whole core folder, minus one file and the core/old subfolder.
        touch("lib/z.jar", "lib/core/c.jar", "lib/core/a.jar", "lib/core/b.jar", "lib/core/old/d.jar");
        assertEquals(0, run("-libraries", dir.resolve("lib").toString(), "-destination", "cp.jar", "-includes", "z.jar,core",
                "-excludes", "core/b.jar,core/old", "-main", "com.example.Main"));
        // The destination cp.jar is written inside the libraries folder.
        try (JarFile jar = new JarFile(dir.resolve("lib/cp.jar").toFile())) {
            final Attributes attributes = jar.getManifest().getMainAttributes();
            assertEquals("com.example.Main", attributes.getValue(Attributes.Name.MAIN_CLASS));
            // The Class-Path value is space-separated, so it is split on whitespace: include order
            // is kept, core's JARs are sorted by name, and b.jar and old/d.jar are dropped.
            assertEquals(List.of("z.jar", "core/a.jar", "core/c.jar"), List.of(attributes.getValue(Attributes.Name.CLASS_PATH).trim().split("\\s+")));
        }
    }

    @Test
    void exitsWith69WhenLibrariesIsNotAFolder() throws Exception {
        // A libraries path that does not exist ends the program with code 69.
        assertEquals(69, run("-libraries", dir.resolve("missing").toString(), "-destination", "cp.jar", "-includes", "a.jar"));
    }

    @Test
    void buildClassPathListsJarsWithoutFipsThenTheFixedJars() throws IOException {
        // The -fips JAR and notes.txt are expected to be left out, and the folders appear in name
        // order.
        touch("lib/base/a.jar", "lib/core/b-fips.jar", "lib/core/c.jar", "lib/core/notes.txt", "lib/demo_mode/d.jar");
        final String home = dir.toString();
        // The six fixed JARs follow the scanned ones in a set order, joined with ':' like the rest
        // of the string.
        assertEquals(home + "/lib/base/a.jar:" + home + "/lib/core/c.jar:" + home + "/lib/demo_mode/d.jar:"
                + home + "/lib/smc_base.jar:" + home + "/lib/smc_start.jar:" + home + "/lib/smc_resources.jar:"
                + home + "/lib/smc_core.jar:" + home + "/lib/simulation.jar:" + home + "/lib/welcome.jar",
                BuildClassPathJar.buildClassPath(home));
    }
}
