/*
 * Writes a JAR that holds only a manifest. The manifest's Class-Path lists every file found under
 * the included paths of a library directory. main parses BuildOptions and resolves includes and
 * excludes against that directory. collectFiles then walks them into sorted relative paths, and
 * main writes the manifest into the destination. The destination is itself placed in the library
 * directory, so the relative entries resolve against it. buildClassPath reuses the same walk to
 * build a colon-separated class path. Every path through main ends the JVM: status 69 on help, bad
 * input or failure, and 0 on success.
 */
package com.garlatec.boot.tool;

import com.beust.jcommander.JCommander;
import com.garlatec.base.annotation.EntryPoint;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;

public final class BuildClassPathJar {

    /**
     * Build a jar.
     *
     * @param args The relating arguments.
     */
    @EntryPoint
    public static final void main(final String[] args) {
        try {
            final BuildOptions opts = new BuildOptions();
            final JCommander commander = new JCommander(opts);
            commander.setProgramName(BuildClassPathJar.class.getCanonicalName());

            // Fills the annotated BuildOptions fields; a missing required option makes parse
            // throw, which the outer catch turns into a stack trace and status 69.
            commander.parse(args);
            if (opts.showHelp) {
                commander.usage();
                System.exit(69);
                return;
            }

            final String libraryDir = opts.libraryDir;
            final File libraryDirFile = new File(libraryDir);

            if (!libraryDirFile.isDirectory()) {
                System.err.println(libraryDir + " is not a directory.");
                System.exit(69);
            }

            final String destination = opts.destination;
            final String mainClass = opts.mainClass;
            final File destinationFile = new File(libraryDirFile, destination);
            // Excludes match only a walked file or folder whose path is built the same way,
            // because File equality compares path strings; exclude "core/a.jar" matches the walk
            // of include "core" but not of include "./core".
            final File[] files = opts.includes.stream().map(f -> new File(libraryDir, f)).toArray(File[]::new);
            final Set<File> excludes = opts.excludes.stream().map(f -> new File(libraryDir, f)).collect(Collectors.toSet());
            final List<String> contents = new ArrayList<>();
            collectFiles(contents, "", excludes, files);
            try (final JarOutputStream stream = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(destinationFile)))) {
                // Create MANIFEST.MF
                stream.putNextEntry(new ZipEntry(JarFile.MANIFEST_NAME));
                // Write MANIFEST version to stream
                stream.write(toBytes("Manifest-Version: 1.0\n"));
                // Write creator to stream
                stream.write(toBytes("Created-By: ExampleCorp\n"));
                // Write main class if any
                if (mainClass != null && !mainClass.isEmpty()) {
                    stream.write(toBytes("Main-Class: " + mainClass + "\n"));
                }
                // Write Class-Path
                final byte[] cpHeader = toBytes("Class-Path: ");
                // Twelve spaces, the width of "Class-Path: ", so entries line up; a leading space
                // marks a manifest continuation line, and the space written after each entry keeps
                // entries apart once lines are joined.
                final byte[] tab = toBytes("            ");
                boolean first = true;
                // With nothing collected no Class-Path header is written; otherwise [a.jar,
                // core/b.jar] gives "Class-Path: a.jar \n" followed by twelve spaces and
                // "core/b.jar \n".
                for (final String content : contents) {
                    if (first) {
                        stream.write(cpHeader);
                        first = false;
                    } else {
                        stream.write(tab);
                    }
                    stream.write(toBytes(content));
                    stream.write(toBytes(" \n"));
                }
                // Close MANIFEST.MF
                stream.closeEntry();
                stream.flush();
            } catch (final Exception e) {
                System.err.println("Failed to generate the class-path JAR file: " + e.getMessage());
                // Rethrown after the short message so the outer handler still prints the stack
                // trace and exits with 69.
                throw e;
            }
        } catch (final Exception e) {
            e.printStackTrace(System.err);
            System.exit(69);
        }
        System.exit(0);
    }

    // Adds the path of every non-excluded file under the roots, relative to them and preceded by the prefix
    private static final void collectFiles(
            @NonNull final List<String> contents,
            @NonNull final String prefix,
            @NonNull final Set<File> excludes,
            @NonNull final File... roots) {
        // For a directory, its own name joins the prefix: include "core" holding b.jar and a.jar
        // adds "core/a.jar" then "core/b.jar" after sorting. Missing paths only warn, a null
        // listing is skipped, and an excluded directory is not descended into.
        for (final File file : roots) {
            System.out.println("file=" + file.getAbsolutePath());
            if (!file.exists()) {
                System.err.println("Warning: " + file.getAbsolutePath() + " does not exist.");
            } else if (excludes.contains(file)) {
                System.err.println("Warning: " + file.getName() + " is Excluded !");
            } else if (file.isFile()) {
                contents.add(prefix + file.getName());
            } else {
                final File[] listFiles = file.listFiles();
                if (listFiles != null) {
                    Arrays.sort(listFiles);
                    collectFiles(contents, prefix + file.getName() + "/", excludes, listFiles);
                }
            }
        }
    }

    private static final byte[] toBytes(final String string) {
        // Each char becomes one byte; characters outside ISO-8859-1 are replaced with '?', so such
        // file names are altered in the manifest.
        return string.getBytes(StandardCharsets.ISO_8859_1);
    }

    public static String buildClassPath(final String homeFolder) {
        final List<String> contents = new ArrayList<>();
        collectFiles(
                contents,
                "",
                new HashSet<>(),
                new File(homeFolder + "/lib/base"),
                new File(homeFolder + "/lib/core"),
                new File(homeFolder + "/lib/clientLibs"),
                new File(homeFolder + "/lib/demo_mode")
        );
        final StringBuilder builder = new StringBuilder();
        // Keeps .jar entries whose relative path lacks "fips", each written as homeFolder/lib/
        // plus the path plus ':'; "/h" and base/a.jar give "/h/lib/base/a.jar:". The fixed jars
        // come after them, and the last has no trailing ':'.
        contents.stream().filter(f -> f.endsWith(".jar") && !f.contains("fips")).forEach(j -> builder.append(homeFolder).append("/lib/").append(j).append(":"));
        builder.append(homeFolder).append("/lib/smc_base.jar:");
        builder.append(homeFolder).append("/lib/smc_start.jar:");
        builder.append(homeFolder).append("/lib/smc_resources.jar:");
        builder.append(homeFolder).append("/lib/smc_core.jar:");
        builder.append(homeFolder).append("/lib/simulation.jar:");
        builder.append(homeFolder).append("/lib/welcome.jar");
        return builder.toString();
    }


}
