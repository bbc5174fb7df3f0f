/*
 * Defines the lifecycle callbacks a role receives. Every default implementation only logs a
 * message with the role's display name, so subclasses override the steps they need. Per the method
 * docs, initialize comes first, prepareStartPlugins precedes plugin loading, and postStartPlugins
 * follows it. postExecutionContext follows processExecutionContext, notifyConfigChange reacts to
 * configuration changes, and onStopping runs at shutdown.
 */
package com.garlatec.setup.role;

import edu.umd.cs.findbugs.annotations.Nullable;

import java.io.File;

/**
 * Lifecycle definition of roles.
 */
public abstract class LifecycleRole extends BaseRole {

  /**
   * Called on initialization.
   *
   * @param currentPath this is the current data path
   * @param versionDirectory the version directory
   * @throws Exception an error has occured during initialization.
   */
  public void initialize(File currentPath, File versionDirectory) throws Exception {
    // Every default logs through getRole(), so the role must be set before any callback runs, as
    // RoleRegistry.declare does; otherwise a NullPointerException follows.
    log.info("Initialize data for role " + getRole().getRoleName());
  }

  /**
   * Called after initialization for establishing the role.
   */
  public void activate() throws Exception {
    log.info("Activate role " + getRole().getRoleName());
  }

  /**
   * Called after init before loading properties/plugins.
   *
   * @throws Exception an error has occured during initialization.
   */
  public void prepareStartPlugins() throws Exception {
    log.info("prepareStartPlugins for role " + getRole().getRoleName());
  }

  /**
   * Called after loading plugins
   *
   * @throws Exception an error has occured during initialization.
   */
  public void postStartPlugins() throws Exception {
    log.info("postStartPlugins for role " + getRole().getRoleName());
  }

  /**
   * Called to process the execution context.
   *
   * @param executionContext the process execution context.
   * @throws Exception an error has occured during initialization.
   */
  public void processExecutionContext(@Nullable String executionContext) throws Exception {
    // The executionContext argument may be null, and this default ignores it.
    log.info("processExecutionContext for role " + getRole().getRoleName());
  }

  /**
   * Callback when the configuration has been changed
   */
  public void notifyConfigChange() {
    log.info("notifyConfigChange for role " + getRole().getRoleName());
  }

  /**
   * Called after the execution context has been processed.
   */
  public void postExecutionContext() {
    log.info("postExecutionContextProcessing for role " + getRole().getRoleName());
  }

  /**
   * Called when the process is stopping.
   */
  public void onStopping() {
    log.info("Process is stopping down for role " + getRole().getRoleName());
  }
}
