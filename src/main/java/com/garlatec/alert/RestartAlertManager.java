/*
 * Records component restarts as small alert files, reads them back so they can be sent, and
 * deletes each one once it has been handled. requestRestart stamps the restart time and, when the
 * exit code maps to an alert cause, writes a file named with this manager's server prefix, a
 * timestamp and the cause. loadPendingAlerts collects the matching files from two folders, one
 * under the given base directory and one under the install directory, and deletePendingAlert
 * removes a single file. The last restart time is instance state read by isRestartWindowExpired
 * and getLastRestartMillis.
 */
package com.garlatec.alert;

import com.garlatec.base.env.SystemPaths;
import com.garlatec.setup.ProcessExitCode;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.stream.Stream;

import org.apache.logging.log4j.Logger;

public class RestartAlertManager {

    /**
     * This is thirty minutes: 30 * 60 * 1000 = 1,800,000 ms after a restart request, during which
     * isRestartWindowExpired returns false.
     */
    private static final long ALERT_TTL_MS = 30 * 60 * 1000;
    private static final String PENDING_DIR_NAME = "bt_alerts";

    private static final String ALERT_FILE_SUFFIX = ".alt";
    private static final long RETRY_DELAY_MS = 5 * 1000L;

    private static final String RESTART_MESSAGE = "Automatic restart on resource failure has been done for component [ ";
    private static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");

    /**
     * A value of -1 means no restart has been requested yet; against current epoch millis the
     * window then counts as expired.
     */
    private long lastRestartMillis = -1;

    @NonNull
    private final ServerType serverType;
    @NonNull
    private final Path pendingDir;
    @NonNull
    private final Path bootstrapDir;
    @NonNull
    private final Logger logger;

    public RestartAlertManager(@NonNull final Logger logger, @NonNull final ServerType serverType,
                               @NonNull final String baseDir) {
        // Alert files are written only to this folder; the install-directory folder on the next
        // line is only read by this class.
        pendingDir = Paths.get(baseDir + File.separator + "tmp" + File.separator + PENDING_DIR_NAME);
        bootstrapDir = Paths.get(SystemPaths.getInstallDir() + File.separator + "tmp" + File.separator + PENDING_DIR_NAME);
        this.logger = logger;
        this.serverType = serverType;
    }

    public ServerType getServerType() {
        return serverType;
    }

    public void requestRestart(final int code, @NonNull final String component) {
        // The time is stamped before the code is validated, so even an unknown code restarts the
        // window.
        lastRestartMillis = System.currentTimeMillis();
        final ProcessExitCode exitCode = ProcessExitCode.fromCode(code);

        // An unknown code is only logged; no alert file is written.
        if ( exitCode == null) {
            logger.error("Internal error : restart requested for unknown exit code {}", code);
        }
        else {
            // The code's cause selects the alert text; a code without a cause still counts as a
            // restart but leaves no file.
            final AlertType alertType = exitCode.getCause();
            if ( alertType != null) {
                writeRestartAlert(alertType, component, localHostName(logger));
            } else {
                logger.warn("No alert associated with code {} ( {} ). Restart will not be visible in active alerts",
                        exitCode.getCode(), exitCode.getDescription());
            }
        }
    }

    @NonNull
    public static String localHostName(final Logger logger) {
        String host = "NA";
        try {
            final InetAddress localHost = InetAddress.getLocalHost();
            if (localHost != null) {
                host = localHost.getHostName();
            }
        } catch (UnknownHostException e) {
            logger.warn("Unable to retrieve localhost info", e);
        }
        return host;
    }

    /**
     * Check if the delay since the last restart request has elapsed.
     *
     * @return True if the delay has passed.
     */
    public boolean isRestartWindowExpired() {
        // If the request came at t, a check at t + 1,800,001 ms returns true, and a check at
        // exactly t + 1,800,000 ms returns false.
        return (System.currentTimeMillis() - lastRestartMillis) > ALERT_TTL_MS;
    }

    /**
     * Check if the provided exit code is one that requests a restart.
     *
     * @return True if the code is a restart exit code.
     */
    public boolean isRestartExitCode(final int exitCode) {
        // Only these four exit codes count as restart codes; any other value returns false.
        return exitCode == ProcessExitCode.SERVER_RESTART.getCode() ||
                exitCode == ProcessExitCode.OOM.getCode() ||
                exitCode == ProcessExitCode.OOM_RISK.getCode() ||
                exitCode == ProcessExitCode.INTERRUPTED_SIGABRT.getCode();
    }

    public long getLastRestartMillis() {
        return lastRestartMillis;
    }

    /**
     * The file name is prefix + yyyyMMdd_HHmmss + "_" + cause + ".alt", for example
     * log_<time>_OOM.alt. Two restarts with the same cause within one second produce the same
     * name, and the second write replaces the first file's content.
     */
    private void writeRestartAlert(@NonNull final AlertType alertType, @NonNull final String component, @NonNull final String host) {
        final Path file;
        final LocalDateTime now = LocalDateTime.now();
        synchronized (TIMESTAMP_FORMAT) {
            file = Paths.get(pendingDir.toFile().getAbsolutePath(), serverType.getPrefix() + TIMESTAMP_FORMAT.format(now) + "_" + alertType.name()
                    + ALERT_FILE_SUFFIX);
        }

        try {
            // If the folder cannot be created, the error is logged and no alert is produced.
            if ( Files.notExists(pendingDir)) {
                Files.createDirectories(pendingDir);
            }
        } catch (Exception e) {
            logger.error("Component restart alert failure : Unable to create folder for pending alerts {}", pendingDir, e);
            return;
        }
        // Generate pending alert, retried once after a delay
        try {
            try {
                // Both attempts write identical content. The 5-second sleep blocks the calling
                // thread, and an interrupt during it or a second IOException is caught by the
                // outer handler and logged; an interrupt is kept on the thread.
                Files.writeString(file, alertType.toAlertMessage(RESTART_MESSAGE, component, host, 1));
            } catch (IOException ie) {
                logger.warn("Failed to generate pending alert {} on 1st try, retrying will be done in 5 seconds",
                            file, ie);
                Thread.sleep(RETRY_DELAY_MS);
                Files.writeString(file, alertType.toAlertMessage(RESTART_MESSAGE, component, host, 1));
            }
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            logger.error("Component restart alert failure : Unable to generate pending alert {}", file, e);
        }
    }

    @NonNull
    public Stream<PendingAlert> loadPendingAlerts() {
        final ArrayList<PendingAlert> alerts = new ArrayList<>();
        collectPendingAlerts(pendingDir, serverType, alerts, logger);
        collectPendingAlerts(bootstrapDir, serverType, alerts, logger);

        final int size = alerts.size();
        if (size > 0) {
            logger.info("{} pending alert(s) to send on startup", size);
        }
        return alerts.stream();
    }

    private static void collectPendingAlerts(@NonNull final Path directory, @NonNull final ServerType serverType,
                                             @NonNull final ArrayList<PendingAlert> alerts, @NonNull final Logger logger) {
        // A folder that does not exist contributes nothing instead of failing.
        if(Files.exists(directory)) {
            // A file that cannot be read is logged and skipped so the others still load; a
            // failure to list the folder drops that whole folder.
            try (Stream<Path> files = Files.list(directory)) {
                files.filter(file -> file.getFileName().toString().endsWith(ALERT_FILE_SUFFIX) &&
                        file.getFileName().toString().startsWith(serverType.getPrefix())
                ).forEach(alertFile -> {
                    try {
                        alerts.add(new PendingAlert(alertFile));
                    } catch (IOException e) {
                        logger.warn("Unable to load pending alert to send {}", alertFile, e);
                    }
                });
            } catch (IOException e) {
                logger.error("Unable to load pending alert folder content");
            }
        }
    }

    /**
     * A file that is already gone is not an error. If deletion fails, the file is scheduled for
     * removal at JVM exit, so a later load before then can pick it up again.
     */
    public void deletePendingAlert(@NonNull final PendingAlert pendingAlert) {
        final Path file = pendingAlert.getFile();
        try {
            Files.deleteIfExists(file);
        } catch (IOException e) {
            logger.warn("Unable to delete bootstrap pending alert file {}", file, e);
            file.toFile().deleteOnExit();
        }
    }

}
