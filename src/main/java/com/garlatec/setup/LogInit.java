/*
 * Sets up process logging once at startup. initializeLogging creates the single LogInit instance
 * and runs setUpLogging, which first publishes timestamp system properties. It then takes the log
 * file name from the Log4j rolling appender named rootrolling, or from a default pattern, creates
 * its folder and strips its extension to get a base name. Next it bridges java.util.logging into
 * Log4j, sends the console streams to rolling .out and .err files, runs the log configurator and
 * starts diagnostic dumps. The instance holds logFileName and logBaseName, which later steps and
 * the static getters read, so the steps must run in this order.
 */
package com.garlatec.setup;

import com.garlatec.base.io.Console;
import com.garlatec.base.io.SystemPaths;
import com.garlatec.base.logging.JulBridgeHandler;
import com.garlatec.base.util.Encodings;
import com.garlatec.bootstrap.DiagnosticDumps;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.apache.commons.io.input.ReaderInputStream;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.config.Configuration;

public class LogInit {

    // ---------------------------------------------------------------------
    // PRIVATE FIELDS
    // ---------------------------------------------------------------------

    private static final String ROLLING_APPENDER_NAME = "rootrolling";

    public static final String LOG4J_CONFIG_FILE_PROPERTY = "log4j.configurationFile";


    protected static LogInit instance;


    // Loads the console class before anything else.
    static {
        Console.class.getName();
    }

    /**
     * Read once at class initialization from the log.debug system property being true; setting the
     * property later has no effect on logDebug.
     */
    private static final boolean debugEnabled = Boolean.getBoolean("log.debug");

    private String logBaseName;
    private String logFileName;

    // ======================================================================
    // CONSTRUCTOR
    // ======================================================================

    protected LogInit() {
        // prevent instantiation from outside this class.
    }

    // ======================================================================
    // PUBLIC STATIC METHODS
    // ======================================================================

    public static synchronized void initializeLogging() {
        if (instance != null) {
            throw new IllegalStateException("Logging sub-system already initialized.");
        }
        // The instance is stored before setup runs. If setUpLogging throws, later calls still fail
        // with IllegalStateException, and the getters return whatever fields were filled.
        instance = new LogInit();
        instance.setUpLogging();
    }

    // ======================================================================
    // PROTECTED METHODS
    // ======================================================================

    protected final void setUpLogging() {
        GlobalConfig.initAppId();

        // Must run before loadRollingFileName, because the default file name resolves ${log.date},
        // ${log.time} and ${log.stamp} from the system properties set here.
        setTimestampProperties();

        try {
            initSystemProperties();
        } catch (Exception e) {
            // A failure here is only printed to stderr; the logging steps still run.
            logError("Failed to initialize system properties.", e);
        }

        // The logFileName from step 1 feeds steps 2 and 3, and the base name from step 3 names the
        // rolling .out and .err files in step 5. Steps 1, 2, 4 and 5 catch and print their own
        // failures.
        // 1 - Retrieve the rolling log file name.
        loadRollingFileName();

        // 2 - Create the destination directories.
        createLogDirectory();

        // 3 - Resolve the log base name.
        resolveLogBaseName();

        // 4 - Redirect the JUL over to Log4j.
        redirectJulToLog4j();

        // 5 - Redirect System.out/err
        redirectStandardStreams();

        // 6 - Run the logging configurator.
        new com.garlatec.base.logging.LogConfigurator().configure();

        // 7 - Start the diagnostic dumps, except for BOOT logs unless SYSTEM_DUMPER_ENABLED is set.
        if (logBaseName != null && System.getProperty("SYSTEM_DUMPER_ENABLED") == null && logBaseName.contains("BOOT")) {
            return;
        }

        DiagnosticDumps.start(logBaseName);
    }

    // ======================================================================
    // INSTANCE METHODS
    // ======================================================================


    protected void initSystemProperties() throws IOException {
        GlobalConfig.getRootDir();
    }

    // ======================================================================
    // PRIVATE METHODS
    // ======================================================================

    private final static void logDebug(final Object message) {
        // These helpers print directly to the standard streams, so they work before any logger is
        // configured.
        if (debugEnabled) {
            System.out.println(message);
        }
    }

    private final static void logError(final Object message, final Throwable caught) {
        System.err.println(message);
        if (caught != null) {
            caught.printStackTrace(System.err);
        }
    }

    private final void redirectJulToLog4j() {
        // Reading an empty configuration resets java.util.logging and removes its default handlers
        // before the bridge is added. The parent of the global logger is the root logger, so
        // records from loggers that pass records to their parents reach JulBridgeHandler.
        try (ReaderInputStream ris = new ReaderInputStream(new StringReader(""))) {
            LogManager.getLogManager().readConfiguration(ris);
            Logger.getLogger("global").getParent().addHandler(new JulBridgeHandler());
        } catch (Exception e) {
            logError("Failed to redirect JUL to Log4J.", e);
        }
    }

    private final void redirectStandardStreams() {
        // The per-file size limit comes from the log.tracelen system property and defaults to
        // 1000000 bytes. With two files per stream and base name logs/srv, output goes to
        // logs/srv.out, which rolls to logs/srv.out.1. The previous .1 file moves to
        // logs/srv.out.first the first time and to logs/srv.out.2 after that.
        final long maxTraceSizeBytes = Long.getLong("log.tracelen", 1000000L);
        final int maxTraceFileCount = 2;
        try {
            PrintStream out = new PrintStream(new RollingOutputStream(logBaseName, ".out", maxTraceFileCount, maxTraceSizeBytes), false, Encodings.DEFAULT_ENCODING);
            PrintStream err = new PrintStream(new RollingOutputStream(logBaseName, ".err", maxTraceFileCount, maxTraceSizeBytes), false, Encodings.DEFAULT_ENCODING);
            Console.setStreams(out, err);
        } catch (Exception e) {
            logError("Failed to redirect standard streams.", e);
        }
    }

    private final void createLogDirectory() {
        try {
            File logFile = new File(logFileName);
            // A log file name with no parent folder yields null here; new File(null) then throws
            // NullPointerException, which is caught and printed below.
            createDirectories(new File(logFile.getParent()));
        } catch (Exception exc) {
            logError("Cannot create directory for: " + logFileName, exc);
        }
    }

    /**
     * mkdirs returns false both on failure and when the folder already exists, so existence is
     * checked before an error is raised.
     */
    private static void createDirectories(final File dir) throws IOException {
        if (dir.mkdirs()) {
            return;
        }

        if (dir.exists()) {
            return; // the directory already exists
        }
        throw new IOException("Couldn't create directory : " + dir.getAbsolutePath());
    }

    private final void resolveLogBaseName() {
        String base = logFileName;
        // Example: logs/srv_1.txt gives logs/srv_1. A name with no dot is replaced by the default
        // name, which always ends in .txt, so lastDot is then valid.
        int lastDot = base.lastIndexOf('.');
        if (lastDot < 0) {
            base = defaultLogFileName();
            lastDot = base.lastIndexOf('.');
        }
        logBaseName = base.substring(0, lastDot);
    }

    /**
     * Both getters dereference instance and throw NullPointerException if called before
     * initializeLogging.
     */
    public final static String getLogBaseName() {
        return instance.logBaseName;
    }

    public final static String getLogFileName() {
        return instance.logFileName;
    }

    private final static void setTimestampProperties() {
        final long time = System.currentTimeMillis();
        final Date date = new Date(time);
        System.setProperty("log.stamp", Long.toString(time));
        // Date and time are eight and six digits in the JVM's default time zone. All three
        // properties come from one clock reading, so they describe the same instant.
        System.setProperty("log.date", new SimpleDateFormat("yyyyMMdd").format(date));
        System.setProperty("log.time", new SimpleDateFormat("HHmmss").format(date));

        logDebug("log.stamp: " + System.getProperty("log.stamp"));
        logDebug("log.date: " + System.getProperty("log.date"));
        logDebug("log.time: " + System.getProperty("log.time"));
    }

    private final void loadRollingFileName() {
        // The default is assigned first so that every failure path below still leaves a usable
        // name, which the messages also report.
        logFileName = defaultLogFileName();

        try {
            // Casting to the Log4j core LoggerContext throws ClassCastException when another Log4j
            // implementation is active; the catch below handles it like any other failure.
            final Configuration config = ((LoggerContext) org.apache.logging.log4j.LogManager.getContext()).getConfiguration();

            RollingFileAppender appender = config.getAppender(ROLLING_APPENDER_NAME);
            if (appender == null) {
                System.err.println("Failed to find the \"" + ROLLING_APPENDER_NAME + "\" appender "
                        + "from the Log4J configuration: defaulting to " + logFileName + " as a " + "logging base file name.");
            } else {
                // The appender's file name may contain ${...} lookups, which the configuration's
                // substitutor expands into a concrete path.
                logFileName = config.getStrSubstitutor().replace(appender.getFileName());
            }

        } catch (Exception e) {
            System.err.println("Failed to retrieve the \"" + ROLLING_APPENDER_NAME + "\" appender " + "from the Log4J configuration (" + e.getMessage()
                    + "): defaulting to " + logFileName + " as a logging base file name.");
            e.printStackTrace(System.err);
        }
    }

    @NonNull
    private final static String defaultLogFileName() {
        @NonNull
        String rawFileName = SystemPaths.PLogs + "/${app.id}_${log.date}_${log.time}_${log.stamp}.txt";
        return PlaceholderResolver.resolvePlaceholders(rawFileName);
    }
}
