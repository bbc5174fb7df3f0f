package com.garlatec.boot.tool;

import com.beust.jcommander.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration options.
 */
final class BuildOptions {

    /**
     * Library directory.
     */
    @Parameter(
            names = "-libraries",
            description = "The library directory where the jar files are stored",
            required = true
    )
    public String libraryDir;

    /**
     * Destination jar file.
     */
    @Parameter(
            names = "-destination",
            description = "The destination jar file",
            required = true
    )
    public String destination;

    /**
     * Includes.
     */
    @Parameter(
            names = "-includes",
            description = "The jar files or directories to include",
            required = true
    )
    public List<String> includes = new ArrayList<>();

    /**
     * Excludes.
     */
    @Parameter(
            names = "-excludes",
            description = "The jar files or directories to exclude"
    )
    public List<String> excludes = new ArrayList<>();

    /**
     * Main class to start by default.
     */
    @Parameter(
            names = "-main",
            description = "main class to start by default"
    )
    public String mainClass;

    /**
     * Show help.
     */
    @Parameter(
            names = "-help",
            help = true,
            description = "Displays help"
    )
    public boolean showHelp;

}
