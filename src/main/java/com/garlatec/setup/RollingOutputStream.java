/*
 * Writes a byte stream to the file baseName+fileSuffix. Once that file grows past maxBytes, it
 * shifts older copies to numbered names and starts a fresh file. The first write finds out null
 * and calls rotate to open the file, so construction never touches disk. Only write(int) is
 * overridden, so every byte passes the size check, including array writes, which OutputStream's
 * default methods route through it. After an I/O error during rotation the stream marks itself
 * failed and drops all later output.
 */
package com.garlatec.setup;

import com.garlatec.base.logging.Loggers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.logging.log4j.Logger;

/**
 * A simple rolling stream that writes to a rolling log.
 * When the stream grows over the maxBytes size:
 * <ul>
 * <li>a left over file tagged ".maxFiles" is deleted.
 * <li>the cascade renaming process will rename all "*.i" files to "*.i+1"
 * files - starting with ".maxFiles-1" and going down to ".1".
 * <li>the file ".maxFiles-1" is renamed ".first" instead if no ".first" file
 * exists yet, so that the earliest output is kept.
 * <li>the current file is renamed ".1" and the stream is switched to a new
 * empty log file.
 * </ul>
 */
final class RollingOutputStream extends OutputStream {

    // ----- Preset beans - no setters.

    private final String fileSuffix;
    private final String baseName;
    private final int maxFiles;
    private final long maxBytes;

    // ----- Current state.

    private OutputStream out;
    private File currentFile;

    /**
     * Set only when rotate hits an I/O error and never reset, so write returns without output from
     * then on.
     */
    private boolean failed;

    // ----- Logger.

    private static final Logger logger = Loggers.getLogger("setup.RollingOutputStream");

    /**
     * @param baseName
     *            base name for the rolling stream.
     * @param fileSuffix
     *            suffix appended to the base name.
     * @param maxFiles
     *            the maximum number of rolled files.
     * @param maxBytes
     *            the maximum size any individual file.
     */
    public RollingOutputStream(String baseName, String fileSuffix, int maxFiles, long maxBytes) {
        super();
        this.fileSuffix = fileSuffix;
        this.baseName = baseName;
        this.maxFiles = maxFiles;
        this.maxBytes = maxBytes;
    }

    // ======================================================================
    // OutputStream
    // ======================================================================

    @Override
    public void close() throws IOException {
        // Clearing out and currentFile means a later write reopens the stream through rotate. With
        // no current file to rename, that truncates the base file instead of rolling it.
        if (out != null) {
            out.close();
            out = null;
            currentFile = null;
        }
    }

    @Override
    protected void finalize() {
        try {
            close();
        } catch (Exception se) {
        }
    }

    @Override
    public void flush() throws IOException {
        if (out != null) {
            out.flush();
        }
    }

    @Override
    public void write(int b) throws IOException {
        // A roll over is needed if (a) the current stream is not
        // open successfully, (b) it got too big.
        if (out == null || currentFile.length() > maxBytes) {
            if (failed) {
                return;
            }
            rollIfNeeded();
        }
        if (out != null) {
            out.write(b);
        }
    }

    // ======================================================================
    // Utilities
    // ======================================================================

    private final void rollIfNeeded() {
        // When called from write, failed is always false here. With no current file this opens
        // one; otherwise it rolls only if the size test still holds.
        boolean needs = currentFile != null ? currentFile.length() > maxBytes : !failed;
        if (needs) {
            rotate();
        }
    }

    /**
     * Example with maxFiles 3: delete .3, then move .2 to .first if no .first exists, or else to
     * .3. Then move .1 to .2, close the current file, rename it to .1 and open an empty base file.
     * Working down from the highest index keeps each rename from landing on a file that has not
     * moved yet.
     */
    private void rotate() {
        try {
            final String prefix = baseName + fileSuffix;
            File discardFile = new File(prefix + '.' + maxFiles);
            final File firstFile = new File(prefix + ".first");

            // Protect against left over discard file. Leave only the first
            // file.
            if (discardFile.exists()) {
                if (!discardFile.delete()) {
                    logger.error("Failed to delete oldest logger file: {}", discardFile.getName());
                }
            }

            // Move all files discarding the discard file and saving the first.
            for (int i = maxFiles - 1; i >= 1; i--) {
                final String fromName = prefix + '.' + i;
                File fromFile = new File(fromName);

                if (!fromFile.exists()) {
                    continue;
                }

                // Replace the first file if needed.
                if (i == maxFiles - 1) {
                    // The first file does not exist, let's rename.
                    if (!firstFile.exists()) {
                        if (!fromFile.renameTo(firstFile)) {
                            logger.error("Failed to rename {} to {}.", fromFile.getName(), firstFile.getName());
                        }

                        // A file moved to .first is skipped by the ordinary shift, and an existing
                        // .first is never replaced.
                        continue;
                    }
                }

                // This is some file, rename to i+1
                final String toName = prefix + '.' + (i + 1);
                if (!fromFile.renameTo(new File(toName))) {
                    logger.error("Failed to rename {} to {}.", fromFile.getName(), toName);
                }
            }

            // Close the currently open stream if needed.
            if (out != null) {
                try {
                    out.flush();
                } finally {
                    out.close();
                }
            }

            if (currentFile != null) {
                final String toName = prefix + ".1";
                // If this rename fails, the next lines reopen the same path and truncate it.
                if (!currentFile.renameTo(new File(toName))) {
                    logger.error("Failed to rename {} to {}.", currentFile.getName(), toName);
                }
            }

            currentFile = new File(prefix);
            // Opening truncates any file already at the base path, including output from an
            // earlier run when the stream first opens.
            out = new BufferedOutputStream(new FileOutputStream(currentFile));
        } catch (IOException e) {
            // Swallow the exception and hope for the best.
            logger.error("Failed to switch to stream.", e);
            currentFile = null;
            out = null;
            failed = true;
        }
    }
}
