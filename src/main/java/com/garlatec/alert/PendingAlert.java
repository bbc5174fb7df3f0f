/*
 * Holds one alert file read from disk: its path, its full text, and the server type taken from the
 * file name's prefix.
 */
package com.garlatec.alert;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class PendingAlert {

    private final ServerType serverType;
    private final Path file;
    private final String content;

    public PendingAlert(@NonNull final Path file) throws IOException {
        final String fileName = file.getFileName().toString();
        // Prefixes are tested in a fixed order, and a name that matches none falls back to CLIENT,
        // so "web_x.alt" gives WEB_SERVER while "other.alt" gives CLIENT.
        if (fileName.startsWith(ServerType.MGT_SERVER.getPrefix())){
            serverType = ServerType.MGT_SERVER;
        } else if (fileName.startsWith(ServerType.LOG_SERVER.getPrefix())) {
            serverType = ServerType.LOG_SERVER;
        } else if (fileName.startsWith(ServerType.WEB_SERVER.getPrefix())) {
            serverType = ServerType.WEB_SERVER;
        } else {
            serverType = ServerType.CLIENT;
        }
        this.file = file;
        // The whole file is read here, so an unreadable file makes construction throw and no
        // instance is created.
        this.content = Files.readString(file);
    }

    @NonNull
    public Path getFile() {
        return file;
    }

    public String getContent() {
        return content;
    }

    public ServerType getServerType() {
        return serverType;
    }
}
