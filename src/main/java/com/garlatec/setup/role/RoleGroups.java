/*
 * Holds fixed groups of roles and execution contexts for membership checks such as
 * ExecutionContext.contains. The static initializer fills them once, when the class is first used.
 * The lists are plain ArrayLists shared by every caller, so a change made through one reference is
 * seen by all.
 */
package com.garlatec.setup.role;

import java.util.ArrayList;
import java.util.List;

/**
 * Static access to predefined groups of roles and execution contexts.
 */
public class RoleGroups {
  @Deprecated
  public static final List<ServerRole> managementRoles = new ArrayList<>();
  public static final List<ServerRole> onSiteRoles = new ArrayList<>();
  public static final List<ServerRole> logHandlingRoles = new ArrayList<>();
  public static final List<ServerRole> webPortalRoles = new ArrayList<>();
  /**
   * extraRoles is never filled here and starts empty.
   */
  public static final List<ServerRole> extraRoles = new ArrayList<>();

  @Deprecated
  public static final List<ExecutionContext> masterContextsLegacy = new ArrayList<>();
  public static final List<ExecutionContext> dependentContexts = new ArrayList<>();
  /**
   * masterContexts holds the same single MASTER_SERVER entry as masterContextsLegacy.
   */
  public static final List<ExecutionContext> masterContexts = new ArrayList<>();
  /**
   * dependentOnlyContexts and dependentContexts both contain just DEPENDENT_SERVER.
   */
  public static final List<ExecutionContext> dependentOnlyContexts = new ArrayList<>();
  /**
   * Lists DEPENDENT_SERVER and then REPLICATION_SERVER, in that order.
   */
  public static final List<ExecutionContext> dependentAndReplicationContexts = new ArrayList<>();

  static {

    managementRoles.add(ServerRole.Management);
    onSiteRoles.add(ServerRole.OnSite);
    logHandlingRoles.add(ServerRole.LogHandling);
    webPortalRoles.add(ServerRole.WebPortal);
    masterContextsLegacy.add(ExecutionContext.MASTER_SERVER);

    masterContexts.add(ExecutionContext.MASTER_SERVER);
    dependentContexts.add(ExecutionContext.DEPENDENT_SERVER);

    dependentOnlyContexts.add(ExecutionContext.DEPENDENT_SERVER);

    dependentAndReplicationContexts.add(ExecutionContext.DEPENDENT_SERVER);
    dependentAndReplicationContexts.add(ExecutionContext.REPLICATION_SERVER);
  }

  /**
   * Private so the class serves only as a holder of static groups.
   */
  private RoleGroups() {
    // empty
  }

}
