/*
 * Resolves the installation root and data root directories, preferring JVM system properties and
 * falling back to the SGGlobal.txt resource at the classpath root. Each resolved value is written
 * back as a system property, so later lookups skip the file. Loading the class sets BUILD_NUMBER
 * and runs SystemSetup.init() once. Both getters are static synchronized and so lock on the class,
 * which keeps two callers of these methods from interleaving their read and write.
 */
package com.garlatec.setup;

import com.garlatec.base.util.ClientMode;
import com.garlatec.base.util.SystemSetup;
import com.garlatec.boot.BootLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class GlobalConfig {
  public static final String SG_GLOBAL_FILE = "SGGlobal.txt";
  /**
   * Read once at class load, so setting ALLOW_MISSING_ROOT afterwards has no effect.
   */
  public static final boolean allowMissingRoot = System.getProperty("ALLOW_MISSING_ROOT") != null;
  static {
    System.setProperty("BUILD_NUMBER", BuildVersion.BUILD_NUMBER_STRING);
    SystemSetup.init();

  }

  public static final void initAppId() {
    if (System.getProperty("app.id") != null ) {
      return;
    }
    System.setProperty("app.id", ClientMode.isWebClient() ? "WEB_CLIENT" : "APP");
  }

  public static synchronized String getRootDir() throws IOException {
    String rootDir = System.getProperty("SG_ROOT_DIR");
    if (rootDir == null) {
      rootDir = loadGlobalProperties().getProperty("SG_ROOT_DIR", null);
    }
    if (rootDir != null) {
      // A trailing separator is only logged, with a Throwable to capture the caller's stack; the
      // value is still stored and returned unchanged.
      if (rootDir.endsWith("\\") || rootDir.endsWith("/")) {

          BootLog.LOGGER.error("Invalid SG_ROOT_DIR: [" + rootDir + "]: trailing file-separator", new Throwable());

      }
      System.setProperty("SG_ROOT_DIR", rootDir);

    }
    return rootDir;

  }

  public static synchronized String getDataRootDir(String defaultDir) throws IOException {
    String dataRootDir = System.getProperty("SG_DATA_ROOT_DIR");
    if (dataRootDir == null) {
      dataRootDir = loadGlobalProperties().getProperty("SG_DATA_ROOT_DIR", null);
      if (dataRootDir == null) {
        dataRootDir = defaultDir;
      }
      // System.setProperty rejects null, so a null defaultDir with no configured value throws
      // NullPointerException here.
      System.setProperty("SG_DATA_ROOT_DIR", dataRootDir);
    }
    return dataRootDir;
  }

  protected static Properties loadGlobalProperties() throws IOException {
    Properties props = new Properties();
    try (InputStream s = GlobalConfig.class.getResourceAsStream("/" + SG_GLOBAL_FILE)) {
      // a missing file is tolerated only when ALLOW_MISSING_ROOT is set
      if (!allowMissingRoot || s != null) {
        if (s == null) {
          throw new RuntimeException("Unable to access Configuration File " + SG_GLOBAL_FILE);
        }
        props.load(s);
      }
    }
    return props;
  }

}
