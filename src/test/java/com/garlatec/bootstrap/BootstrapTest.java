/*
 * The bootstrap program end to end in child JVMs, with the stand-in servers, and StarterMain.
 */
package com.garlatec.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlatec.ChildJvm;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test is limited to 120 seconds, so a child process that never ends fails the test instead
 * of hanging it.
 */
@Timeout(120)
class BootstrapTest {

    @TempDir
    Path root;

    /**
     * Writes an otherwise empty JAR whose manifest Class-Path points at target/classes, then
     * starts the bootstrap in a child JVM.
     */
    private Process bootstrap(final List<String> options, final String... args) throws IOException {
        Files.createDirectories(root.resolve("lib"));
        final Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, Paths.get("target/classes").toUri().toString());
        try (OutputStream out = new JarOutputStream(new FileOutputStream(root.resolve("lib/smc-core-class-path.jar").toFile()), manifest)) {
            out.flush();
        }
        // Merging stderr into stdout lets readUntil see every log line; the servers the bootstrap
        // launches inherit its streams, so their output arrives here too.
        return ChildJvm.java(options, SMCServerBootStrap.class.getName(), args).redirectErrorStream(true).start();
    }

    /**
     * Consumes lines up to and including the first one that contains expected, so successive calls
     * must follow the output's order; at end of stream it fails with the full transcript.
     */
    private static String readUntil(final BufferedReader reader, final String expected) throws IOException {
        final StringBuilder seen = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            seen.append(line).append('\n');
            if (line.contains(expected)) {
                return seen.toString();
            }
        }
        throw new AssertionError("no line with " + expected + " in:\n" + seen);
    }

    /**
     * The property is set in this test JVM for StarterMain and cleared in finally, so later tests
     * do not see it.
     */
    private void withRoot(final Runnable action) {
        System.setProperty("SG_ROOT_DIR", root.toString());
        try {
            action.run();
        } finally {
            System.clearProperty("SG_ROOT_DIR");
        }
    }

    @Test
    void restartsOnOutOfMemoryWithAlertAndStopsOnTrigger() throws Exception {
        // Exit code 3 is the OOM code, so the bootstrap relaunches the management server with
        // --restart placed after -nobootstrap.
        final Process process = bootstrap(List.of("-DSG_ROOT_DIR=" + root), "-mgt", "-exit", "3");
        try {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            readUntil(reader, "Management Server (stand-in) started with arguments [-nobootstrap, -exit, 3]");
            readUntil(reader, "Management Server (stand-in) started with arguments [-nobootstrap, --restart, -exit, 3]");
            // The OOM restart leaves an alert file with the mgt prefix.
            try (var alerts = Files.list(root.resolve("tmp/bt_alerts"))) {
                assertTrue(alerts.anyMatch(f -> f.getFileName().toString().matches("mgt_\\d{8}_\\d{6}_OOM\\.alt")));
            }
            // StarterMain -mgt writes the shutdown trigger; the watchdog picks it up, and the
            // bootstrap ends with 0.
            withRoot(() -> StarterMain.main(new String[] {"-mgt"}));
            assertTrue(process.waitFor(30, TimeUnit.SECONDS));
            assertEquals(0, process.exitValue());
            try (var logs = Files.list(root.resolve("logs"))) {
                // The run is expected to leave three APP_ log files, with txt, out and err
                // endings.
                assertEquals(3, logs.filter(f -> f.toString().matches(".*/APP_.*\\.(txt|out|err)")).count());
            }
        } finally {
            process.destroy();
            process.waitFor(30, TimeUnit.SECONDS);
        }
    }

    @Test
    void endsWithCode2OnStarterXmlThatBreaksTheSchema() throws Exception {
        // Written before the start, so the file already exists and is not replaced with the
        // default one; the value x breaks the schema, and the run ends with code 2.
        Files.writeString(root.resolve("smc_starter.xml"), "<smc_starter><server MAX_MEMORY_IN_MB='x'/></smc_starter>");
        final Process process = bootstrap(List.of("-DSG_ROOT_DIR=" + root), "-mgt");
        assertTrue(new String(process.getInputStream().readAllBytes()).contains("Error in server configuration"));
        assertEquals(2, process.waitFor());
    }

    @Test
    void switchesStarterOnStarterCode() throws Exception {
        // Without a flag the SMC server runs first; its exit code 255 is a starter code, so the
        // bootstrap switches to the management server with the same arguments.
        final Process process = bootstrap(List.of("-DSG_ROOT_DIR=" + root), "-exit", "255");
        try {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            readUntil(reader, "SMC Server (stand-in)");
            readUntil(reader, "Management Server (stand-in) started with arguments [-nobootstrap, -exit, 255]");
        } finally {
            process.destroy();
            process.waitFor(30, TimeUnit.SECONDS);
        }
    }

    @Test
    void endsWithTheServerCodeWhenOutOfMemoryRestartIsOff() throws Exception {
        // With NO_OOM_RESTART set, code 3 does not trigger a restart, so the bootstrap ends with
        // the server's 3 and no alert folder is created.
        final Process process = bootstrap(List.of("-DSG_ROOT_DIR=" + root, "-DNO_OOM_RESTART"), "-mgt", "-exit", "3");
        // Draining the output keeps the child from blocking on a full pipe before waitFor.
        process.getInputStream().readAllBytes();
        assertEquals(3, process.waitFor());
        assertFalse(Files.exists(root.resolve("tmp/bt_alerts")));
    }

    @Test
    void endsWithInvalidSetupWithoutRoot() throws Exception {
        // ALLOW_MISSING_ROOT with no SG_ROOT_DIR leaves no root; java.io.tmpdir points into the
        // test folder, and the run ends with 5 and the root-not-detected message.
        final Process process = bootstrap(List.of("-DALLOW_MISSING_ROOT", "-Djava.io.tmpdir=" + root), "-mgt");
        assertTrue(new String(process.getInputStream().readAllBytes()).contains(StartupFailure.SGROOT_NOT_DETECTED.getMessage()));
        assertEquals(5, process.waitFor());
    }

    @Test
    void starterMainCreatesTheTriggerOfTheFlagOnly() throws IOException {
        // An unknown flag leaves tmp empty, while -log creates only its own trigger file.
        withRoot(() -> StarterMain.main(new String[] {"-bad"}));
        try (var tmp = Files.list(root.resolve("tmp"))) {
            assertEquals(0, tmp.count());
        }
        withRoot(() -> StarterMain.main(new String[] {"-log"}));
        assertTrue(Files.exists(root.resolve("tmp/shutdown-log-trigger")));
    }
}
