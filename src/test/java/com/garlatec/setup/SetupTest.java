/*
 * Process logging, root folders, placeholders, starter configuration and exit codes.
 */
package com.garlatec.setup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlatec.ChildJvm;
import com.garlatec.bootstrap.ServerDescriptor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Covers the process setup pieces. The ones that change JVM-wide state run in a child JVM through
 * SetupProbe.
 */
class SetupTest {

    @TempDir
    Path dir;

    /**
     * Starts SetupProbe with the given JVM options and mode word, with standard error merged into
     * standard output. All output is read before waitFor, so the child cannot block on a full
     * pipe. A non-zero exit fails the test and shows the output.
     */
    private String probe(final List<String> options, final String mode) throws Exception {
        final Process process = ChildJvm.java(options, SetupProbe.class.getName(), mode).redirectErrorStream(true).start();
        final String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    /**
     * Returns the text of the first file in the logs folder whose name ends with the suffix. If
     * none matches, orElseThrow raises NoSuchElementException.
     */
    private String logFile(final String suffix) throws IOException {
        try (var files = Files.list(dir.resolve("logs"))) {
            return Files.readString(files.filter(f -> f.toString().endsWith(suffix)).findFirst().orElseThrow());
        }
    }

    @Test
    void logInitRedirectsStreamsAndBridgesJavaUtilLogging() throws Exception {
        // SG_ROOT_DIR points the child at the temporary folder, so its log files land in dir/logs.
        probe(List.of("-DSG_ROOT_DIR=" + dir), "logInit");
        assertTrue(logFile(".txt").contains("record from java.util.logging"));
        final String out = logFile(".out");
        // The refusal of a second initializeLogging is printed after the streams were redirected,
        // so it has to appear in the .out file too.
        assertTrue(out.contains("to standard output") && out.contains("second initialization refused"), out);
        assertTrue(logFile(".err").contains("to standard error"));
    }

    @Test
    void globalConfigPrefersThePropertyThenSgGlobalTxt() throws Exception {
        Files.writeString(dir.resolve(GlobalConfig.SG_GLOBAL_FILE), "SG_ROOT_DIR=/from/file\n");
        // The folder holding the global file is put on the child's class path. With the property
        // set, the property wins; without it, the value comes from the file. Both runs print the
        // data root for "default" as "default" and app.id as APP.
        assertEquals("/from/property|default|APP\n", probe(List.of("-cp", dir.toString(), "-DSG_ROOT_DIR=/from/property"), "root"));
        assertEquals("/from/file|default|APP\n", probe(List.of("-cp", dir.toString()), "root"));
    }

    @Test
    void rollingOutputStreamKeepsFirstFileAndDropsLeftover() throws IOException {
        final String base = dir.resolve("srv").toString();
        // A numbered file left from an earlier run, to check that the stream removes it.
        Files.writeString(Path.of(base + ".out.2"), "left over");
        try (RollingOutputStream stream = new RollingOutputStream(base, ".out", 2, 10)) {
            // Each chunk is written and flushed, then its newline is written and flushed. With a
            // limit of 10, every 11-byte line still ends whole in one file, and a new file starts
            // only at the next chunk.
            for (final String text : new String[] {"first-----", "second----", "third-----"}) {
                stream.write(text.getBytes());
                stream.flush();
                stream.write('\n');
                stream.flush();
            }
        }
        // The very first file is kept under .first instead of being rolled away. The next older
        // file becomes .out.1 and the newest stays in .out.
        assertEquals("first-----\n", Files.readString(Path.of(base + ".out.first")));
        assertEquals("second----\n", Files.readString(Path.of(base + ".out.1")));
        assertEquals("third-----\n", Files.readString(Path.of(base + ".out")));
        assertFalse(Files.exists(Path.of(base + ".out.2")));
    }

    @Test
    void placeholdersFollowTheirRules() {
        // Placeholder values come from a fixed map here instead of the normal property lookup.
        final PlaceholderResolver resolver = new PlaceholderResolver() {
            @Override
            protected String lookupProperty(final String name) {
                return Map.of("a", "1", "loop", "${a}").get(name);
            }
        };
        // An unknown placeholder becomes empty: "x${a}y_${unset}z" gives "x" + "1" + "y_" + "" +
        // "z".
        assertEquals("x1y_z", resolver.replacePlaceholders("x${a}y_${unset}z"));
        // A "${" with no closing brace is kept as plain text.
        assertEquals("1 ${a", resolver.replacePlaceholders("${a} ${a"));
        // Replacement is one pass. "${loop}" yields "${a}", and that text is not resolved again.
        assertEquals("${a}", resolver.replacePlaceholders("${loop}"));
    }

    @Test
    void installConfigFilesWritesStarterXmlAndSchema() throws Exception {
        // The starter file written for the log server must read back as 256 MB. The schema file
        // must be written too.
        DefaultBootstrapSetup.installConfigFiles(dir.toFile(), ServerDescriptor.LOG_DESC);
        assertEquals(256, new SmcConfig(dir.resolve("log_starter.xml")).getMaxMemoryInMb());
        assertTrue(Files.readString(dir.resolve("xsd/smc_starter.xsd")).contains("MAX_MEMORY_IN_MB"));
    }

    /**
     * Writes a config and a template, each with one server element carrying the given attributes.
     * It runs the check on them and returns the config text afterwards.
     */
    private String checkClientMemory(final String config, final String template) throws IOException {
        final Path configFile = dir.resolve("config.xml");
        final Path templateFile = dir.resolve("template.xml");
        Files.writeString(configFile, "<smc_starter><server " + config + "/></smc_starter>");
        Files.writeString(templateFile, "<smc_starter><server " + template + "/></smc_starter>");
        DefaultBootstrapSetup.checkClientMemory(configFile, templateFile);
        return Files.readString(configFile);
    }

    @Test
    void checkClientMemoryRaisesOnlyALowerValue() throws IOException {
        // A config value below the template is raised to it (256 to 512, and for the management
        // attribute 128 to 512). A higher value such as 1024 is left alone.
        assertTrue(checkClientMemory("MAX_MEMORY_IN_MB=\"256\"", "MAX_MEMORY_IN_MB=\"512\"").contains("MAX_MEMORY_IN_MB=\"512\""));
        assertTrue(checkClientMemory("MANAGEMENT_MAX_MEMORY_IN_MB=\"128\"", "MANAGEMENT_MAX_MEMORY_IN_MB=\"512\"")
                .contains("MANAGEMENT_MAX_MEMORY_IN_MB=\"512\""));
        assertTrue(checkClientMemory("MAX_MEMORY_IN_MB=\"1024\"", "MAX_MEMORY_IN_MB=\"512\"").contains("MAX_MEMORY_IN_MB=\"1024\""));
    }

    @Test
    void exitCodesByValue() {
        assertSame(ProcessExitCode.SMC_SERVER, ProcessExitCode.fromCode(253));
        // An unknown code such as 42 gives null instead of throwing.
        assertNull(ProcessExitCode.fromCode(42));
        assertSame(ProcessExitCode.INVALID_SETUP, ProcessExitCode.fromCode(5));
        assertSame(ProcessExitCode.LOG_DISK_FULL, ProcessExitCode.fromCode(246));
        // 255 counts as a starter code but 254 does not. 143 counts as a signal exit and 1 does
        // not.
        assertTrue(ProcessExitCode.isStarterCode(255));
        assertFalse(ProcessExitCode.isStarterCode(254));
        assertTrue(ProcessExitCode.isSignalExit(143));
        assertFalse(ProcessExitCode.isSignalExit(1));
    }

    @Test
    void customExitCodesAvoidRestartCodes() {
        // A custom reason still maps 255 and 0 to shared constants. Code 1 gets a new object with
        // that code and the reason's description, not the shared EXECUTION_FAILURE constant.
        assertSame(ProcessExitCode.THIRD_PARTY_SHUTDOWN, ProcessExitCode.ofCustom(255, ExitCode.FULL_REPLICATION));
        final ProcessExitCode custom = ProcessExitCode.ofCustom(1, ExitCode.FULL_REPLICATION);
        assertNotSame(ProcessExitCode.EXECUTION_FAILURE, custom);
        assertEquals(1, custom.getCode());
        assertEquals("Full replication exit Code", custom.getDescription());
        assertSame(ProcessExitCode.NORMAL_SHUTDOWN, ProcessExitCode.ofCustom(0, ExitCode.REMOTE_SHUTDOWN_REQUEST));
    }
}
