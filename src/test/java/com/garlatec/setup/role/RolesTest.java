/*
 * Roles and execution contexts by name, their compatibility rules, the role registry, and the
 * server starter arguments that name them.
 */
package com.garlatec.setup.role;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beust.jcommander.ParameterException;
import com.garlatec.bootstrap.StarterArguments;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Covers role and context lookup by name, the compatibility checks, the role registry and the
 * starter options that list roles and contexts.
 */
class RolesTest {

    @Test
    void serverRoleConvertsDisplayNamesOnly() throws SmcStartupSetupException {
        // Only the display name "GUI Client" converts. The constant's own name is rejected with
        // this exact two-line message.
        assertSame(ServerRole.GuiClient, ServerRole.convert("GUI Client"));
        final SmcStartupSetupException e = assertThrows(SmcStartupSetupException.class, () -> ServerRole.convert("GuiClient"));
        assertEquals("Invalid role name [GuiClient] for server initialization (From role enumeration SmcRole)"
                + "\nCheck starter.xml file content or use bootstrap to start component with valid parameters.", e.getMessage());
    }

    @Test
    void executionContextConvertsServerContextsOnly() throws SmcStartupSetupException {
        // A server context name converts. A session context such as ConnectedSession is rejected.
        assertSame(ExecutionContext.REPLICATION_SERVER, ExecutionContext.convert("ReplicationServer"));
        assertThrows(SmcStartupSetupException.class, () -> ExecutionContext.convert("ConnectedSession"));
        assertTrue(ExecutionContext.contains(RoleGroups.dependentAndReplicationContexts, ExecutionContext.REPLICATION_SERVER));
    }

    @Test
    void executionContextCompatibilitySubstitutesBaseContexts() {
        // ADMIN accepts MASTER_SERVER but not ADMIN itself, and CLIENT accepts DEPENDENT_SERVER.
        // DEPENDENT_SERVER does not accept MASTER_SERVER, and a null context with an empty array
        // counts as compatible.
        final ExecutionContext[] master = {ExecutionContext.MASTER_SERVER};
        assertTrue(ExecutionContext.isCompatible(ExecutionContext.ADMIN, master));
        assertFalse(ExecutionContext.isCompatible(ExecutionContext.ADMIN, new ExecutionContext[] {ExecutionContext.ADMIN}));
        assertTrue(ExecutionContext.isCompatible(ExecutionContext.CLIENT, new ExecutionContext[] {ExecutionContext.DEPENDENT_SERVER}));
        assertFalse(ExecutionContext.isCompatible(ExecutionContext.DEPENDENT_SERVER, master));
        assertTrue(ExecutionContext.isCompatible(null, new ExecutionContext[0]));
    }

    @Test
    void registryFindsDeclaredRoles() {
        final RoleRegistry registry = new RoleRegistry();
        // An empty registry is compatible with an empty role array.
        assertTrue(ServerRole.isCompatible(registry, new ServerRole[0]));
        final LifecycleRole logRole = new LifecycleRole() {
        };
        registry.declare(ServerRole.LogHandling, logRole);
        assertSame(logRole, registry.findRole(ServerRole.LogHandling));
        assertNull(registry.findRole(ServerRole.Management));
        assertTrue(registry.hasRole(ServerRole.LogHandling));
        // Management is not declared, yet this array passes because LogHandling is. WebPortal
        // alone fails.
        assertTrue(ServerRole.isCompatible(registry, new ServerRole[] {ServerRole.Management, ServerRole.LogHandling}));
        assertFalse(ServerRole.isCompatible(registry, new ServerRole[] {ServerRole.WebPortal}));
        // An anonymous role with no overrides can be initialized with null arguments without an
        // exception.
        assertDoesNotThrow(() -> logRole.initialize(null, null));
    }

    @Test
    void starterArgumentsFillRolesAndContexts() {
        // "-role" takes several values up to the next option and "-context" takes the rest.
        // Leaving out "-role" raises ParameterException.
        final StarterArguments arguments = new StarterArguments(new String[] {"-role", "a", "b", "-context", "c"});
        assertEquals(List.of("a", "b"), arguments.getRoles());
        assertEquals(List.of("c"), arguments.getContexts());
        assertThrows(ParameterException.class, () -> new StarterArguments(new String[] {"-context", "c"}));
    }
}
