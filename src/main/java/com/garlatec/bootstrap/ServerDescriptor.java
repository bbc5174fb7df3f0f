/*
 * Enumerates the processes the starter can launch. Each constant fixes a display name, an optional
 * fixed shutdown-trigger file name, an exit code, its starter XML, the class-path JAR to boot from
 * and a short name. It also fixes a ServerType, whether the database must be stopped and a list of
 * BackupLockFile names. Command-line flags map to constants through isServerFlag and fromFlag; no
 * flag maps to SMC_DESC. Trigger files live in the resolved TRIGGER_DIR, and createTriggerFile and
 * deleteTriggerFile must get the same pid so both resolve the same name.
 */
package com.garlatec.bootstrap;

import com.garlatec.base.util.PathConstants;
import com.garlatec.alert.ServerType;
import com.garlatec.setup.BackupLockFile;
import com.garlatec.setup.PlaceholderResolver;
import com.garlatec.setup.ProcessExitCode;

import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import java.io.File;
import java.io.IOException;

import org.eclipse.collections.api.factory.Lists;
import org.eclipse.collections.api.list.ImmutableList;

/**
 * Enumeration to gather Server information.
 */
public enum ServerDescriptor {
    /** Generic SMC Server bootstrap descriptor.  */
    SMC_DESC(
        "Generic SMC Server",
        "shutdown-trigger",
        ProcessExitCode.SMC_SERVER,
        "smc_starter.xml",
        "smc-core-class-path.jar",
        "smcserver",
        ServerType.MGT_SERVER,
        true,
        Lists.immutable.of(
                BackupLockFile.MGT.getFileName(),
                BackupLockFile.ON_SITE.getFileName(),
                BackupLockFile.MLOS.getFileName()
                )
    ),
    /** Management Server bootstrap descriptor.  */
    MGT_DESC(
        "Management Server",
        "shutdown-trigger",
        ProcessExitCode.MGMT_STARTER,
        "smc_starter.xml",
        "smc-core-class-path.jar",
        "mgtserver",
        ServerType.MGT_SERVER,
        true,
        Lists.immutable.of(
            BackupLockFile.MGT.getFileName(),
            BackupLockFile.ON_SITE.getFileName(),
            BackupLockFile.MLOS.getFileName()
            )
    ),
    /** Log Server bootstrap descriptor.  */
    LOG_DESC(
        "Log Server",
        "shutdown-log-trigger",
        ProcessExitCode.LOG_SERVER_STARTER,
        "log_starter.xml",
        "smc-core-class-path.jar",
        "logserver",
        ServerType.LOG_SERVER,
        false,
        Lists.immutable.of(BackupLockFile.LOG.getFileName())
    ),
    /** Web Portal Server bootstrap descriptor.  */
    WEB_DESC(
        "Web Portal Server",
        "shutdown-web-trigger",
        ProcessExitCode.WEB_PORTAL_STARTER,
        "web_starter.xml",
        "smc-web-portal-server-class-path.jar",
        "webserver",
        ServerType.WEB_SERVER,
        false,
        Lists.immutable.of()
    ),
    /** Management Client bootstrap descriptor.  */
    CLIENT_DESC(
        "Client",
        null,
        ProcessExitCode.CLIENT_STARTER,
        "client_starter.xml",
        "smc-client-class-path.jar",
        "client",
        ServerType.CLIENT,
        false,
        Lists.immutable.of()
    );

    /**
     * Server descriptor.
     *
     * @param aLauncherType Type.
     * @param aShutdownTrigger Trigger.
     * @param aAssociatedCode Code.
     * @param aXmlConfFile xml for boot.
     * @param aSmcBootJar Boot.jar.
     * @param aShortName Short name.
     * @param aAlertFilePrefix Name alert events file.
     * @param aStopDb stop DB needed.
     * @param tmpFiles files to erase.
     */
    ServerDescriptor(
            @NonNull final String aLauncherType,
            @Nullable final String aShutdownTrigger,
            @NonNull final ProcessExitCode aAssociatedCode,
            @NonNull final String aXmlConfFile,
            @NonNull final String aSmcBootJar,
            @NonNull final String aShortName,
            @NonNull final ServerType aAlertFilePrefix,
            final boolean aStopDb,
            @NonNull final ImmutableList<String> tmpFiles) {
        // Stored as given with no checks; only shutdownTrigger may be null, as it is for
        // CLIENT_DESC.
        this.launcherType = aLauncherType;
        this.shutdownTrigger = aShutdownTrigger;
        this.associatedCode = aAssociatedCode;
        this.xmlConfFile = aXmlConfFile;
        this.smcBootJar = aSmcBootJar;
        this.shortName = aShortName;
        this.alertFilePrefix = aAlertFilePrefix;
        this.stopDb = aStopDb;
        this.tmpFiles = tmpFiles;
    }

    /**
     * Getter.
     *
     * @return human readable name.
     */
    @NonNull
    public String getLauncherType() {
        return launcherType;
    }

    /**
     * Getter.
     *
     * @return short name for log file.
     */
    @NonNull
    public String getShortName() {
        return shortName;
    }

    // Without a fixed trigger name, the file is named after the given pid, or the current one when 0
    @NonNull
    final File triggerFile(final long pid) {
        // Descriptors with a fixed trigger name ignore pid, so every process of that type shares
        // one file. The client instead gets a per-process name: pid 4321 gives <trigger
        // dir>/smc_shutdown_4321, and pid 0 uses the current process id. The directory placeholder
        // is resolved on every call.
        return shutdownTrigger != null
            ? new File(PlaceholderResolver.resolvePlaceholders(PathConstants.TRIGGER_DIR) + "/" + shutdownTrigger)
            : new File(
                PlaceholderResolver.resolvePlaceholders(PathConstants.TRIGGER_DIR) + "/" + SHUTDOWN_PREFIX + (
                    pid == 0 ? ProcessHandle.current().pid() : pid
                )
            );
    }

    /**
     * Getter.
     *
     * @return if ManagementClient.
     */
    public boolean isClient() {
        // Identity check against CLIENT_DESC only, so SMC_DESC and the server descriptors all
        // return false.
        return this == CLIENT_DESC;
    }

    /**
     * Getter.
     *
     * @return the XML configuration file name.
     */
    @NonNull
    public String getXmlConfFile() {
        return xmlConfFile;
    }

    /**
     * Getter.
     *
     * @return the class-path JAR file name.
     */
    @NonNull
    public String getSmcBootJar() {
        return smcBootJar;
    }

    /**
     * Getter.
     *
     * @return the associated Close Code.
     */
    @NonNull
    public ProcessExitCode getAssociatedCode() {
        return associatedCode;
    }

    @NonNull
    final File createTriggerFile(final long pid) throws IOException {
        final File tf = triggerFile(pid);
        // createNewFile atomically creates the file or returns false if it exists, so an existing
        // trigger is reused rather than treated as an error. I/O failures such as a missing
        // directory propagate as IOException. The logged pid is the argument as given, so 0 is
        // logged rather than the resolved id.
        if (tf.createNewFile()) {
            StarterMain.LOGGER.info("BT - Generating Shutdown trigger file {} for server {} ({})", tf.getName(), launcherType, pid);
        } else {
            StarterMain.LOGGER.info("BT - Shutdown trigger file {} for server {} ({}) already generated", tf.getName(), launcherType, pid);
        }
        return tf;
    }

    final void deleteTriggerFile(final long pid) {
        // The delete result is ignored, so a missing file goes unreported; a pid different from
        // the one used at creation leaves the client's file in place.
        triggerFile(pid).delete();
    }

    static final boolean isServerFlag(final String flag) {
        // Exact, case-sensitive match on the same four flags fromFlag accepts; the two lists must
        // stay in step, or an accepted flag would throw there.
        return flag.equals("-client")
            || flag.equals("-mgt")
            || flag.equals("-log")
            || flag.equals("-web");
    }

    @NonNull
    static final ServerDescriptor fromFlag(@NonNull final String flag) throws SmcStarterException {
        // An unknown flag is logged at error level before the exception, whose message lists the
        // four valid flags, propagates.
        return switch (flag) {
            case "-client" -> CLIENT_DESC;
            case "-mgt" -> MGT_DESC;
            case "-log" -> LOG_DESC;
            case "-web" -> WEB_DESC;
            default -> {
                final SmcStarterException e =
                        new SmcStarterException("Invalid parameter " + flag + "\n use -client to start Management Client\n use -mgt to start Management Server\n use -log to start Log Server\n use -web to start Web Portal Server");
                StarterMain.LOGGER.error(e.getMessage());
                throw e;
            }
        };
    }

    @NonNull
    public ServerType getAlertFilePrefix() {
        return alertFilePrefix;
    }

    /**
     * True for SMC_DESC and MGT_DESC only.
     */
    public boolean needDbStop() {
        return stopDb;
    }

    @NonNull
    public ImmutableList<String> getTmpFiles() {
        // Empty for WEB_DESC and CLIENT_DESC; the list is immutable, so callers cannot alter the
        // shared per-constant value.
        return tmpFiles;
    }

    /**
     * Used only for descriptors without a fixed trigger name, which among the constants is
     * CLIENT_DESC.
     */
    private static final String SHUTDOWN_PREFIX = "smc_shutdown_";

    @NonNull
    private final String launcherType;
    @Nullable
    private final String shutdownTrigger;
    @NonNull
    private final ProcessExitCode associatedCode;
    @NonNull
    private final String xmlConfFile;
    @NonNull
    private final String smcBootJar;
    @NonNull
    private final String shortName;
    @NonNull
    private final ServerType alertFilePrefix;
    private final boolean stopDb;
    @NonNull
    private final ImmutableList<String> tmpFiles;

}
