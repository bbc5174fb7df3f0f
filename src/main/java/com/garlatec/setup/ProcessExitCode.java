/*
 * Defines the process exit codes shared by starters and servers. Each code pairs a numeric value
 * with a description and, for launch codes, the class to start; for memory codes, it pairs the
 * value with the AlertType whose message becomes the description. Lookups go through ALL_CODES and
 * STARTER_CODES by numeric value. ofCustom maps a caller-chosen value onto this table, checking it
 * against the listed constants before accepting it.
 */
package com.garlatec.setup;

import com.garlatec.alert.AlertType;
import com.garlatec.boot.BootLog;

import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import java.io.Serializable;

import org.eclipse.collections.api.factory.Lists;
import org.eclipse.collections.api.list.ImmutableList;

public class ProcessExitCode implements Serializable {
  /**
   * Codes 253 to 255 and 208 to 211 carry the fully qualified class that a starter launches;
   * getStarterClass returns it, and it is null for every other constant.
   */
  @NonNull
  public static final ProcessExitCode MGMT_STARTER = new ProcessExitCode(255, "Management Server starter based on Starter", "com.garlatec.h2a.mgtserver.core.Starter");
  @NonNull
  public static final ProcessExitCode REPLICATION_STANDBY = new ProcessExitCode(254, "Full replication ot Standby Server", "com.garlatec.h2a.gui.ha.ReplicationClient");
  @NonNull
  public static final ProcessExitCode SMC_SERVER = new ProcessExitCode(253, "SMC Server based on role definition in starter.xml", "com.garlatec.h2a.server.SMCServer");
  @NonNull
  public static final ProcessExitCode WEB_PORTAL_STARTER = new ProcessExitCode(211, "Web Portal Server starter based on historic Starter", "com.garlatec.webportal.server.WebPortalServerStarter");
  @NonNull
  public static final ProcessExitCode LOG_SERVER_STARTER = new ProcessExitCode(210, "Log Server starter based on historic Starter", "com.garlatec.h2a.log.logserver.LogStarter");
  @NonNull
  public static final ProcessExitCode CLIENT_STARTER = new ProcessExitCode(209, "Client starter based on historic Starter ", "com.garlatec.h2a.gui.StartWindow");
  @NonNull
  public static final ProcessExitCode DB_INSTALLER = new ProcessExitCode(208, "DBInstaller ( to stop the DB if needed )", "com.garlatec.h2a.mgtserver.tools.DBInstaller");


  /**
   * Constants built from a value and a description alone have a null starterClass and a null
   * cause.
   */
  @NonNull
  public static final ProcessExitCode SERVER_RESTART = new ProcessExitCode(200, "Server restart requested (with identical role)");
  @NonNull
  public static final ProcessExitCode NORMAL_SHUTDOWN = new ProcessExitCode(0, "Normal shutdown requested by user (or system)");

  @NonNull
  public static final ProcessExitCode FILE_SYSTEM_FULL = new ProcessExitCode(252, "File system full");
  @NonNull
  public static final ProcessExitCode THIRD_PARTY_SHUTDOWN = new ProcessExitCode(251, "Third party shutdown requested, see log for original third party execution code");
  @NonNull
  public static final ProcessExitCode AUDIT_DISK_ERROR = new ProcessExitCode(250, "Audit disk error");
  @NonNull
  public static final ProcessExitCode STANDBY_POSTPONED_SHUTDOWN = new ProcessExitCode(249, "shutdown requested on Standby Server on postponed mode detection while HA_SHUTDOWN_ON_POSTPONE is enabled");
  @NonNull
  public static final ProcessExitCode ALERT_STORAGE_BROKEN = new ProcessExitCode(248, "Alert storage broken");
  /**
   * Built from the AlertType, so its description is the alert's message and getCause returns that
   * type; OOM at code 3 works the same way.
   */
  @NonNull
  public final static ProcessExitCode OOM_RISK = new ProcessExitCode(247, AlertType.OOM_RISK);
  @NonNull
  public final static ProcessExitCode LOG_DISK_FULL = new ProcessExitCode(246, "Log storage disk full");
  @NonNull
  public final static ProcessExitCode LOG_RECEPTION_FAILURE = new ProcessExitCode(245, "Log reception storage failure");


  // These come from the JVM, when the process receive a signal
  @NonNull
  public static final ProcessExitCode KILLED_BY_SYSTEM = new ProcessExitCode(137, "Management Server killed by system ( SIGKILL - signal 9 )");
  /**
   * As with 137 for signal 9, each signal exit is 128 plus the signal number: 130 for signal 2,
   * 134 for signal 6 and 143 for signal 15.
   */
  @NonNull
  public static final ProcessExitCode INTERRUPTED_SIGINT = new ProcessExitCode(130, "Management Server interrupted by system ( SIGINT - signal 2 )");
  @NonNull
  public static final ProcessExitCode INTERRUPTED_SIGABRT = new ProcessExitCode(134, "Management Server interrupted by system ( SIGABRT - signal 6 )");
  @NonNull
  public static final ProcessExitCode STOPPED_SIGTERM = new ProcessExitCode(143, "Management Server stopped by system ( SIGTERM - signal 15 )");


  @NonNull
  public static final ProcessExitCode EXECUTION_FAILURE = new ProcessExitCode(1, "Execution failure (See server log for more details)");
  @NonNull
  public static final ProcessExitCode CONFIG_FAILURE = new ProcessExitCode(2, "Starter configuration failure");
  @NonNull
  public final static ProcessExitCode OOM = new ProcessExitCode(3, AlertType.OOM);
  @NonNull
  public final static ProcessExitCode INVALID_PARAMETERS = new ProcessExitCode(4, "Invalid parameters to start");
  @NonNull
  public final static ProcessExitCode INVALID_SETUP = new ProcessExitCode(5, "Invalid setup to start");

  @NonNull
  public static final ProcessExitCode FIPS_SELF_TEST_FAILURE = new ProcessExitCode(13, "FIPS mode: self test failure on startup");




  /**
   * Only constants listed here are visible to fromCode and to the collision check in ofCustom, so
   * a new code must be added here to be found by value.
   */
  public static final ImmutableList<ProcessExitCode> ALL_CODES = Lists.immutable.of(
      MGMT_STARTER, LOG_SERVER_STARTER, WEB_PORTAL_STARTER, REPLICATION_STANDBY, CLIENT_STARTER,
      SMC_SERVER, DB_INSTALLER,SERVER_RESTART, NORMAL_SHUTDOWN, FILE_SYSTEM_FULL, THIRD_PARTY_SHUTDOWN,
      AUDIT_DISK_ERROR, STANDBY_POSTPONED_SHUTDOWN, ALERT_STORAGE_BROKEN, EXECUTION_FAILURE, CONFIG_FAILURE,
      INVALID_PARAMETERS, FIPS_SELF_TEST_FAILURE, KILLED_BY_SYSTEM, INTERRUPTED_SIGINT, STOPPED_SIGTERM,
      INTERRUPTED_SIGABRT, OOM, INVALID_SETUP, LOG_RECEPTION_FAILURE, LOG_DISK_FULL, OOM_RISK);

  /**
   * Only these five count for isStarterCode; REPLICATION_STANDBY and DB_INSTALLER have starter
   * classes, but isStarterCode(254) and isStarterCode(208) return false.
   */
  @NonNull
  public static final ImmutableList<ProcessExitCode> STARTER_CODES =
      Lists.immutable.of(MGMT_STARTER, LOG_SERVER_STARTER,
          WEB_PORTAL_STARTER, CLIENT_STARTER,
          SMC_SERVER);


  private final int code;
  @NonNull
  private final String description;
  @Nullable
  private final String starterClass;
  @Nullable
  private final AlertType cause;


  private ProcessExitCode(int code, String description) {
    this(code, description, null);
  }

  private ProcessExitCode(int code, String description, String starterClass) {
    this(code, description, starterClass, null);
  }

  private ProcessExitCode(int code, @NonNull AlertType cause) {
    this(code, cause.getMessage(), null, cause);
  }

  private ProcessExitCode(int code, String description, String starterClass, AlertType cause) {
    this.code = code;
    this.description = description;
    this.starterClass = starterClass;
    this.cause = cause;
  }

  public static boolean isStarterCode(int code) {
    return STARTER_CODES.stream().anyMatch(ec -> ec.getCode() == code);
  }

  /**
   * Code 0 returns the shared NORMAL_SHUTDOWN constant. Any other value gets a new instance
   * described by reason.exitMessage. If the value matches a listed constant, the error is logged,
   * and needsRestart on that constant decides between THIRD_PARTY_SHUTDOWN (251) and the new
   * instance. For example, ofCustom(42, reason) matches nothing and returns a fresh ProcessExitCode
   * with code 42.
   */
  public static ProcessExitCode ofCustom(int customCode, ExitCode reason) {
    if (ProcessExitCode.NORMAL_SHUTDOWN.code == customCode) {
      return NORMAL_SHUTDOWN;

    }

    // Built before the scan so that both the no-match path and the non-restart collision path
    // return this same instance.
    ProcessExitCode custom = new ProcessExitCode(customCode, reason.exitMessage);
    for (ProcessExitCode ec : ALL_CODES) {
      if (ec.getCode() == customCode) {
        if (ec.needsRestart()) {
            BootLog.LOGGER.error("Custom exit code " + customCode + " requested cannot be used (conflict with existing code). \n" +
                "Switch to INVALID_CUSTOM_EXIT_VALUE " + THIRD_PARTY_SHUTDOWN.getCode());
          return THIRD_PARTY_SHUTDOWN;
        } else {
            BootLog.LOGGER.error("Custom exit code " + customCode + " requested already used by " +
                ec.getDescription() + "\n Final error message may not be pertinent");
          return custom;
        }
      }
    }
    return custom;

  }

  public boolean needsRestart() {
    return this.getStarterClass() != null || this.getCode() == SERVER_RESTART.getCode();
  }

  public int getCode() {
    return this.code;
  }

  @NonNull
  public String getDescription() {
    return this.description;
  }

  @Nullable
  public String getStarterClass() {
    return this.starterClass;
  }

  @Nullable
  public AlertType getCause() {
    return this.cause;
  }

  /**
   * Linear scan of ALL_CODES that returns the first match: fromCode(253) gives SMC_SERVER, and an
   * unlisted value such as 42 gives null, which callers must handle.
   */
  public static ProcessExitCode fromCode(int code) {
    return ALL_CODES.stream().filter(ec -> ec.code == code).findFirst().orElse(null);
  }

  /**
   * Compares against five fixed constants, so isSignalExit(143) is true and isSignalExit(1) is
   * false.
   */
  public static boolean isSignalExit(int exitValue) {
    return OOM.code == exitValue ||
        INTERRUPTED_SIGABRT.code == exitValue ||
        KILLED_BY_SYSTEM.code == exitValue ||
        INTERRUPTED_SIGINT.code == exitValue ||
        STOPPED_SIGTERM.code == exitValue;
  }
}
