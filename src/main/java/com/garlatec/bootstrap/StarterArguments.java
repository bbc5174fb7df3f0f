/*
 * Holds the server starter's command-line options: the base class receives the raw arguments
 * first, then JCommander fills the role and context lists from the same array.
 */
package com.garlatec.bootstrap;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameter;
import com.garlatec.base.arguments.BaseArguments;

import java.util.ArrayList;
import java.util.List;

public class StarterArguments extends BaseArguments {

	public static final String ROLE_OPTION = "-role";
	public static final String CONTEXT_OPTION = "-context";

	/**
	 * variableArity lets one -role take every following value up to the next option, and required
	 * makes parsing fail when the option is absent.
	 */
	@Parameter(names = ROLE_OPTION, description = "role name to activate in SMC Server on startup", variableArity = true, required = true)
	private List<String> roles = new ArrayList<>();

	@Parameter(names = CONTEXT_OPTION, description = "execution context to activate in SMC Server on startup", variableArity = true, required = true)
	private List<String> contexts = new ArrayList<>();

	public StarterArguments(final String[] args) {
		super(args);
		// Parsing happens in the constructor, so a missing required option makes JCommander throw
		// here and no instance is returned.
		new JCommander(this, args);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<String> getRoles() {
		return this.roles;
	}

	public List<String> getContexts() {
		return this.contexts;
	}

}
