/*
 * Lists the backup kinds (MGT, LOG, MLOS and ON_SITE) and ties each one to the fixed name of its
 * lock info file, which getFileName returns unchanged.
 */
package com.garlatec.setup;

import edu.umd.cs.findbugs.annotations.NonNull;

/**
 *
 * Enum which groups the type of lock info file for backup
 *
 */
public enum BackupLockFile {

    /** Mgt backup lock info file name */
    MGT("mgt_backup.lock.info"),

    /** Log backup lock info file name */
    LOG("log_backup.lock.info"),

    /** Mlos backup lock info file name */
    MLOS("mlos_backup.lock.info"),

    /** On-site backup lock info file name */

    ON_SITE("osm_backup.lock.info");

    @NonNull
    private final String lockFileName;


    BackupLockFile(final @NonNull String fileName) {
        lockFileName = fileName;
    }

    /**
     * @return the file name
     */
    @NonNull
    public String getFileName() {
        return lockFileName;
    }
}
