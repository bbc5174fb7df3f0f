/*
 * Signals an invalid startup setting, and getMessage always appends a fixed hint pointing to
 * starter.xml or bootstrap.
 */
package com.garlatec.setup.role;

public class SmcStartupSetupException extends Exception {
  public SmcStartupSetupException(String message) {
    super(message);
  }

  @Override
  public String getMessage() {
    return super.getMessage()
            + "\nCheck starter.xml file content or use bootstrap to start component with valid parameters.";
  }
}
