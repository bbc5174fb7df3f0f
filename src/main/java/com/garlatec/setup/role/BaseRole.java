/*
 * Base for role objects, holding the ServerRole that RoleRegistry.declare assigns and a logger
 * shared by all subclasses.
 */
package com.garlatec.setup.role;

import org.apache.logging.log4j.Logger;

public abstract class BaseRole {
  protected static final Logger log = com.garlatec.base.logging.LoggerProvider.getLogger("com.garlatec.h2a.role");
  private ServerRole role;

  protected void setRole(ServerRole role) {
    this.role = role;
  }

  public ServerRole getRole() {
    return role;
  }

}
