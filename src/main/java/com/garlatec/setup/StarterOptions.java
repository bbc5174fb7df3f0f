/*
 * Mutable launch settings for one starter run, identified by a ProcessExitCode whose code and
 * starter class the getters forward. Mode defaults to APPEND, the buffer size is kept as the string
 * "512" until changed, arguments stay null until setArguments is called, and quiet starts false.
 */
package com.garlatec.setup;

import java.util.List;

public final class StarterOptions {

  private final ProcessExitCode exitCode;
  private final String name;
  private WriteMode mode;
  /**
   * Stored by reference, so later changes to the caller's list show through getArguments.
   */
  private List<String> arguments;
  private String bufferSize = "512";
  private boolean quiet;

  public StarterOptions(ProcessExitCode exitCode, String name) {
    this.mode = WriteMode.APPEND;
    this.exitCode = exitCode;
    this.name = name;
  }

  public int getExitCodeValue() {
    return exitCode.getCode();
  }

  public String getStarterClass() {
    return exitCode.getStarterClass();
  }

  public String getName() {
    return this.name;
  }

  public WriteMode getMode() {
    return this.mode;
  }

  public void setMode(WriteMode mode) {
    this.mode = mode;
  }

  public List<String> getArguments() {
    return this.arguments;
  }

  public void setArguments(List<String> arguments) {
    this.arguments = arguments;
  }

  public String getBufferSize() {
    return this.bufferSize;
  }

  public void setBufferSize(String bufferSize) {
    this.bufferSize = bufferSize;
  }

  public boolean isQuiet() {
    return this.quiet;
  }

  public void setQuiet(boolean quiet) {
    this.quiet = quiet;
  }
}
