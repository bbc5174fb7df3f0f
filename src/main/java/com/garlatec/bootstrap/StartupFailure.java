/*
 * Enumerates the startup failures of the bootstrap, each pairing a ProcessExitCode with a fixed
 * message that callers read through the two getters. Parameter problems map to INVALID_PARAMETERS,
 * and every setup, file or environment problem maps to INVALID_SETUP.
 */
package com.garlatec.bootstrap;

import com.garlatec.setup.ProcessExitCode;

public enum StartupFailure {

	/** SMC Runtime not detected and user home folder unknown */
	SGROOT_NOT_DETECTED(ProcessExitCode.INVALID_SETUP, "No SMC Runtime detected and unable to detect user home folder."),

	/** IO Failure on initialisation of the SgRoot Object */
	SGROOT_IO_ISSUE(ProcessExitCode.INVALID_SETUP, "IO Failure on sgRoot initialisation "),

	/** IO Failure on initialisation of the SgRootData Object */
	SGROOTDATA_IO_ISSUE(ProcessExitCode.INVALID_SETUP, "IO Failure on sgRootData initialisation "),

	/** pb dans les paramètres passés au server starter */
	INVALID_STARTER_PARAM(ProcessExitCode.INVALID_PARAMETERS, "Starter parameter non valid"),

	/** pb dans les paramètres passés en ligne de commande */
	INVALID_PARAM(ProcessExitCode.INVALID_PARAMETERS, "Invalid parameter on command line"),

	/** fichier de config absent. */
	MISSING_STARTER_XML(ProcessExitCode.INVALID_SETUP, "Starter file is missing and default file cannot be generated"),

	/** pb dans le contenu du fichier de config */
	LOADING_STARTER_XML_FAILURE(ProcessExitCode.INVALID_SETUP, "Invalid starter.xml file content"),

	/** JRE non detecté */
	NO_JRE_DETECTED(ProcessExitCode.INVALID_SETUP, "JRE not detected within SMC Runtime. Expected path"),

	/** mode Yourkit non supporté pour démarrer le client autonome */
	YOURKIT_HACK_INVALID(ProcessExitCode.INVALID_SETUP, "Yourkit mode hack not supported to start standalone client ( SMC Runtime not detected )");

	/**
	 * Assigned only in the constructor, so each constant keeps the code and message given in its
	 * declaration.
	 */
	private ProcessExitCode exitCode;
	private String message;

	private StartupFailure(final ProcessExitCode exitCode, final String message) {
		this.exitCode = exitCode;
		this.message = message;
	}

	/**
	 * Several constants share INVALID_SETUP, so the exit code alone does not identify which
	 * failure occurred.
	 */
	public ProcessExitCode getFailureExitCode() {
		return this.exitCode;
	}

	/**
	 * Returns the message exactly as declared, including any trailing space.
	 */
	public String getMessage() {
		return this.message;
	}
}
