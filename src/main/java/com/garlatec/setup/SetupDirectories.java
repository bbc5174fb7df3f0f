/*
 * Prepares the root folder named by GlobalConfig: creates the root and its tmp folder, the
 * TRIGGER_DIR where shutdown triggers and restart alerts go, and returns the root.
 */
package com.garlatec.setup;

import com.garlatec.base.util.PathConstants;

import edu.umd.cs.findbugs.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class SetupDirectories {

    private SetupDirectories() {
    }

    /**
     * @return the root folder, or null when no root is configured.
     * @throws IOException when the configuration can't be read or a folder can't be created.
     */
    @Nullable
    public static File getRootDir() throws IOException {
        final String rootDir = GlobalConfig.getRootDir();
        if (rootDir == null) {
            return null;
        }
        Files.createDirectories(Paths.get(PlaceholderResolver.resolvePlaceholders(PathConstants.TRIGGER_DIR)));
        return new File(rootDir);
    }
}
