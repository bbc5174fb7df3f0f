/*
 * Enumerates the functional roles a process instance may take, pairing each with a display name
 * and a default implementation class name. convert finds a role by its display name and fails with
 * SmcStartupSetupException when none matches. isCompatible asks a RoleRegistry whether any of the
 * allowed roles has been declared in it.
 */
package com.garlatec.setup.role;

/**
 * Identify the different functional role of each instance.
 */
public enum ServerRole {
  //@formatter:off
  Management             ("Management",             "com.garlatec.h2a.server.h.b"),
  LogHandling            ("LogHandling",            "com.garlatec.h2a.server.h.a"),
  OnSite                 ("OnSite",                 "com.garlatec.h2a.server.h.c"),
  WebPortal              ("WebPortal",              "com.garlatec.h2a.server.h.d"),
  WebPortalWebSwingEnabler ("WebPortal WebSwing Enabler", "com.garlatec.h2a.server.h.e"),
  GuiClient              ("GUI Client",             "com.garlatec.h2a.gui.b7"),
  Setup                  ("Administration task (scripts)", "com.garlatec.h2a.mgtserver.tools.aq"),
  LogDataService         ("Log data distribution",     "com.garlatec.h2a.server.roles.LMSRole"),
  RPCSHELL               ("RPC API",     "com.garlatec.RpcRoleToBeDefined"),
  MinimalServerSideInit  ("Minimal Server runtime init",     "com.garlatec.h2a.mgtserver.tools.aq");
  //@formatter:on

  private final String roleName;
  /**
   * Fully qualified class name kept as plain text and only returned by
   * getDefaultImplementationName; Setup and MinimalServerSideInit carry the same value.
   */
  private final String implementationName;

  ServerRole(String roleName, String implementationName) {
    this.roleName = roleName;
    this.implementationName = implementationName;
  }

  /**
   * @return the role name
   */
  public String getRoleName() {
    return roleName;
  }

  /**
   * @return the implementation name
   */
  public String getDefaultImplementationName() {
    return implementationName;
  }

  /**
   * Convert parameter to a Role enum value
   *
   * @param name the role name
   *
   * @return matching enum value
   */
  public static ServerRole convert(String name) throws SmcStartupSetupException {
    ServerRole role = null;
    // Matching compares the display name, not the constant name, so convert("GUI Client") returns
    // GuiClient while convert("GuiClient") throws.
    for (ServerRole smcRole : ServerRole.values()) {
      if (smcRole.roleName.equals(name)) {
        role = smcRole;
        break;
      }
    }

    if (role == null) {
      throw new SmcStartupSetupException(
              "Invalid role name [" + name + "] for server initialization (From role enumeration SmcRole)");
    }

    return role;
  }

  private static final ServerRole[] allRoles = {
    Management, LogHandling, OnSite, WebPortal, WebPortalWebSwingEnabler, GuiClient, Setup, LogDataService, RPCSHELL,
    MinimalServerSideInit
  };

  /**
   * Indicate if the given role is in the available list.
   *
   * @param registry the registry to check
   * @param availableList the list of compatible roles
   * @return true if the role is compatible
   */
  public static boolean isCompatible(RoleRegistry registry, ServerRole[] availableList) {
    boolean isCompatible = false;
    // A null registry counts as compatible with any list.
    if (registry == null) {
      isCompatible = true; // no role is compatible with everything
    }
    else if (registry.isEmpty() && availableList.length == 0) {
      isCompatible = true; // if the registry is empty and the list is empty then it is compatible.
    }
    else {
      int index = 0;
      // Stops at the first allowed role the registry holds; for example, a registry declaring only
      // LogHandling is compatible with {Management, LogHandling}.
      while (index < availableList.length && !isCompatible) {
        isCompatible = registry.hasRole(availableList[index]);
        index++;
      }
    }

    return isCompatible;
  }

}
