/*
 * Collects lifecycle roles in declaration order and looks them up by ServerRole. declare stamps
 * each object with its role so that later lookups and ServerRole.isCompatible can match it.
 */
package com.garlatec.setup.role;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registry of roles.
 */
public class RoleRegistry {

  /**
   * Duplicates are allowed, and findRole returns the earliest declared match.
   */
  private final List<LifecycleRole> roles = new ArrayList<>();

  public void declare(ServerRole role, LifecycleRole lifecycleRole) {
    lifecycleRole.setRole(role);
    roles.add(lifecycleRole);
  }

  public List<LifecycleRole> getRoles() {
    // Returns the field itself, so changes made by callers affect the registry.
    return roles;
  }

  public boolean hasRole(ServerRole smcRole) {
    boolean hasRole = false;
    // Stops scanning at the first entry whose role equals smcRole.
    for (Iterator<LifecycleRole> iter = getRoles().iterator(); iter.hasNext() && !hasRole;) {
      hasRole = iter.next().getRole().equals(smcRole);
    }

    return hasRole;
  }

  public LifecycleRole findRole(ServerRole smcRole) {
    LifecycleRole roleFound = null;
    for (Iterator<LifecycleRole> iter = getRoles().iterator(); iter.hasNext() && roleFound == null;) {
      LifecycleRole role = iter.next();
      if (role.getRole().equals(smcRole)) {
        roleFound = role;
      }
    }

    return roleFound;
  }

  public boolean isEmpty() {
    return roles.isEmpty();
  }
}
