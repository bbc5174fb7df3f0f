/*
 * Enumerates the contexts a process can run in, each carrying a label used in configuration.
 * convert maps a label back to a constant but accepts only the five server contexts, so CLIENT and
 * ADMIN can never be produced from a name. isCompatible checks a context against an allowed list.
 * It first substitutes a base server context for session and replication contexts, and it treats a
 * null context as compatible with anything.
 */
package com.garlatec.setup.role;

import java.util.List;

/**
 * Identify the different execution context for the server management.
 */
public enum ExecutionContext {
  /**
   * Master server context.
   */
  MASTER_SERVER("MasterServer"),
  /**
   * GW WebSwing
   */
  GW_WEBSWING("WebPortalWebSwing"),
  /**
   * Dependent context.
   */
  DEPENDENT_SERVER("DependentServer"),
  /**
   * Replication context.
   */
  REPLICATION_SERVER("ReplicationServer"),
  /**
   * DB Access context.
   */
  DATABASE_ACCESS("DatabaseAccess"),
  /**
   * Context of a client session.
   */
  CLIENT("ConnectedSession"),

  /**
   * Context of an administration client session.
   */
  ADMIN("AdministrationSession");

  /**
   * Exact, case-sensitive text that convert compares against; getName also returns it.
   */
  private final String label;

  ExecutionContext(String label) {
    this.label = label;
  }

  /**
   * @return the context label
   */
  public String getName() {
    return label;
  }

  /**
   * Convert a context name to an enum constant.
   *
   * @param name name to convert
   * @return matching constant
   * @throws SmcStartupSetupException if the name matches no server context
   */
  public static ExecutionContext convert(String name) throws SmcStartupSetupException {
    // Each comparison uses label.equals(name), so a null name falls through every branch to the
    // exception rather than throwing a NullPointerException.
    final ExecutionContext result;
    if (DEPENDENT_SERVER.label.equals(name)) {
      result = DEPENDENT_SERVER;
    }
    else if (MASTER_SERVER.label.equals(name)) {
      result = MASTER_SERVER;
    }
    else if (GW_WEBSWING.label.equals(name)) {
      result = GW_WEBSWING;
    }
    else if (REPLICATION_SERVER.label.equals(name)) {
      result = REPLICATION_SERVER;
    }
    else if (DATABASE_ACCESS.label.equals(name)) {
      result = DATABASE_ACCESS;
    }
    else {
      // The labels of CLIENT and ADMIN also reach this branch; for example,
      // convert("ConnectedSession") throws.
      throw new SmcStartupSetupException("Invalid execution context name [" + name + "] for server");
    }
    return result;
  }

  private static final ExecutionContext[] all = {
    MASTER_SERVER, GW_WEBSWING, DEPENDENT_SERVER, REPLICATION_SERVER, DATABASE_ACCESS, CLIENT, ADMIN
  };

  /**
   * contains indicate if the role is contained in the list
   *
   * @param list list to look into
   * @param role role to search
   * @return true if the role is contained in the list
   */
  public static boolean contains(List<ExecutionContext> list, ExecutionContext role) {
    return list.contains(role);
  }

  /**
   * Indicate if the given executionContext is in the available list.
   *
   * @param executionContext the execution context to check
   * @param availableList the list of execution context compatible
   * @return true if the executionContext is compatible
   */
  public static boolean isCompatible(ExecutionContext executionContext, ExecutionContext[] availableList) {
    boolean isCompatible = false;
    // A null context is treated as compatible with every list, even an empty one.
    if (executionContext == null) {
      isCompatible = true;
    }
    else {
      ExecutionContext executionContextToCheckWith = executionContext;
      // Example: ADMIN checked against {MASTER_SERVER} is compatible, while ADMIN checked against
      // {ADMIN} is not, because only MASTER_SERVER is searched for.
      if (executionContext == ADMIN || executionContext == REPLICATION_SERVER) {
        // these contexts need to be compatible with MASTER
        executionContextToCheckWith = MASTER_SERVER;
      }
      else if (executionContext == CLIENT) {
        // this contexts need to be compatible with DEPENDENT
        executionContextToCheckWith = DEPENDENT_SERVER;
      }

      int index = 0;
      // Linear scan that stops at the first identity match; an empty list yields false for any
      // non-null context.
      while (index < availableList.length && !isCompatible) {
        isCompatible = executionContextToCheckWith == availableList[index];
        index++;
      }
    }
    return isCompatible;
  }

  /**
   * @return true if this is the client session context
   */
  public boolean requireSessionContext() {
    return this == CLIENT;
  }
}
