/*
 * Implements a Log4j rolling-file strategy that keeps the very first rolled log under a fixed
 * ".first" name and keeps a short numbered history after it. Before each rollover,
 * prepareNextIndex trims the numbered files: while two or more exist, the lowest-numbered one is
 * renamed to the ".first" file if that file does not exist yet, and deleted otherwise. Any files
 * left are then shifted down one index. rollover renames the active log to the index that method
 * returns, or does nothing when it returns -1.
 */
package com.garlatec.boot.log4j;

import com.garlatec.base.log.Logs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.SortedMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.rolling.AbstractRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.RollingFileManager;
import org.apache.logging.log4j.core.appender.rolling.RolloverDescription;
import org.apache.logging.log4j.core.appender.rolling.RolloverDescriptionImpl;
import org.apache.logging.log4j.core.appender.rolling.action.Action;
import org.apache.logging.log4j.core.appender.rolling.action.FileRenameAction;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;

/**
 * This custom rollover strategy deals with keeping the first log file generated.
 */
@Plugin(name = "KeepFirstFileRolloverStrategy", category = "Core", printObject = true)
public final class KeepFirstFileRolloverStrategy extends AbstractRolloverStrategy {
	
	private static final Logger LOGGER = Logs.getLogger("boot.log4j." + KeepFirstFileRolloverStrategy.class.getSimpleName());
	
	/**
	 * This suffix is appended to the name the pattern produces for index 0, which gives the name
	 * of the kept first file.
	 */
	private static final String FIRST_SUFFIX = ".first";

	/**
	 * Index 0 is used only to build the ".first" name, numbered history lives at indices 1 and 2,
	 * and two or more numbered files trigger trimming.
	 */
	private static final int
		FIRST_INDEX = 0,
		SECOND_INDEX = 1,
		MAX_INDEX = 2;

	private KeepFirstFileRolloverStrategy() {
		// The string substitutor comes from the current logger context's configuration, and the
		// inherited strSubstitutor field then supplies it for formatting file names.
		super(((LoggerContext) LogManager.getContext()).getConfiguration().getStrSubstitutor());
	}

	@PluginFactory
	public static KeepFirstFileRolloverStrategy create() {
		return new KeepFirstFileRolloverStrategy();
	}

	@Override
	public RolloverDescription rollover(RollingFileManager manager) throws SecurityException {

		int newFileIndex = prepareNextIndex(manager);
		// A negative result means trimming failed; returning null reports no rollover description.
		if (newFileIndex < 0) {
			return null;
		}
		StringBuilder buf = new StringBuilder(255);
		manager.getPatternProcessor().formatFileName(strSubstitutor, buf, newFileIndex);
		String currentFileName = manager.getFileName();
		String newFileName = buf.toString();

		Action action;

		// A rename onto the same name is refused, and a description without actions leaves the
		// current file where it is.
		if (currentFileName.equals(newFileName)) {
			LOGGER.warn("Attempt to rename file {} to itself will be ignored", currentFileName);
			return new RolloverDescriptionImpl(currentFileName, false, null, null);
		}

		LOGGER.debug("Renaming {} to {}.", currentFileName, newFileName);
		action = new FileRenameAction(new File(currentFileName), new File(newFileName), manager.isRenameEmptyFiles());

		return new RolloverDescriptionImpl(currentFileName, false, action, null);
	}

	/**
	 * Returns the index the active file should move to, or -1 when a rename or delete fails.
	 * Example: with numbered files 1 and 2 and no .first file, file 1 becomes .first, file 2 moves
	 * to 1, and 2 is returned. On the next call file 1 is deleted instead, because .first now
	 * exists.
	 */
	private int prepareNextIndex(RollingFileManager manager) {

		SortedMap<Integer, Path> eligibleFiles = getEligibleFiles(manager);
		boolean renamingRequired = false;

		if (MAX_INDEX <= eligibleFiles.size()) {
			StringBuilder buf = new StringBuilder();
			manager.getPatternProcessor().formatFileName(strSubstitutor, buf, FIRST_INDEX);
			buf.append(FIRST_SUFFIX);
			File firstFile = new File(buf.toString());

			while (MAX_INDEX <= eligibleFiles.size()) {
				LOGGER.debug("Eligible files: {}", eligibleFiles);
				// The lowest index is always handled first, so that file is the one kept as .first
				// or deleted.
				Integer key = eligibleFiles.firstKey();
				Path filtered = eligibleFiles.get(key);

				try {
					Action action;

					if (!firstFile.exists()) {
						LOGGER.debug("Renaming {} to {}", filtered.toFile().getAbsolutePath(), firstFile);
						action = new FileRenameAction(filtered.toFile(), firstFile, true); // rename always
						if (!action.execute()) {
							return -1;
						}
					} else {
						LOGGER.debug("Deleting {}", filtered.toFile().getAbsolutePath());
						Files.delete(filtered);
					}

					// Removing the key is what ends the loop once fewer than two entries remain.
					eligibleFiles.remove(key);
					renamingRequired = true;
				} catch (IOException ioe) {
					LOGGER.error("Failed to process {}.", filtered, ioe);
					return -1;
				}
			}
		}

		// Each remaining file moves down one index, for example from 2 to 1. The map keeps the old
		// keys, and the return value below relies on them.
		if (renamingRequired) {
			StringBuilder buf = new StringBuilder();
			for (Map.Entry<Integer, Path> entry : eligibleFiles.entrySet()) {
				buf.setLength(0);
				manager.getPatternProcessor().formatFileName(strSubstitutor, buf, entry.getKey() - 1);
				Path eligibleFile = entry.getValue();
				String currentFileName = eligibleFile.toFile().getName();
				String newFileName = buf.toString();

				// When the pattern's name ends in a compression suffix that the existing file
				// lacks, the suffix is stripped, so an uncompressed file keeps a name without it.
				int suffixLength = suffixLength(newFileName);
				if (0 < suffixLength && suffixLength(currentFileName) == 0) {
					newFileName = newFileName.substring(0, newFileName.length() - suffixLength);
				}

				LOGGER.debug("Renaming {} to {}.", eligibleFile, newFileName);
				Action action = new FileRenameAction(eligibleFile.toFile(), new File(newFileName), true);
				try {
					if (!action.execute()) {
						return -1;
					}
				} catch (Exception ex) {
					LOGGER.warn("Exception during purge in KeepFirstFileRolloverStrategy.", ex);
					return -1;
				}
			}
		}

		// The result uses the keys from before the shift: an empty map gives 1, a last key of 1
		// gives 2, and a last key of 2 or more gives 2, so the active file never goes past index
		// 2.
		return eligibleFiles.isEmpty() ? FIRST_INDEX + 1 : 
			(eligibleFiles.lastKey() < MAX_INDEX ? eligibleFiles.lastKey() + 1 : MAX_INDEX);
	}
}
