/*
 * Holds the flag strings for skipping bootstrap and for restarting, and builds the paths of the
 * last-user and last-host files under the configuration root.
 */
package com.garlatec.bootstrap;

import com.garlatec.base.config.ConfigPaths;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class BootstrapPaths {

	public final static String NO_BOOTSTRAP_FLAG = "-nobootstrap";
	public final static String RESTART_FLAG = "--restart";

	private final static String LAST_USER_PATH = "/tmp/.last_user";
	private final static String LAST_HOST_PATH = "/tmp/.last_host";

	@NonNull
	public static Path lastUserFile() {
		// The root is read on every call, and the suffix is appended as plain text.
		return Paths.get(ConfigPaths.getRootPath() + LAST_USER_PATH);
	}

	@NonNull
	public static Path lastHostFile() {
		return Paths.get(ConfigPaths.getRootPath() + LAST_HOST_PATH);
	}

}
