/*
 * Asks a running SMC Server to stop by creating its shutdown trigger file. With no arguments it
 * targets the management server; otherwise the first argument selects the ServerDescriptor.
 */
package com.garlatec.bootstrap;

import com.garlatec.base.logging.Loggers;
import com.garlatec.setup.SetupDirectories;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.IOException;

import org.apache.logging.log4j.Logger;

/**
 * Point d'entrée qui déclenche l'arrêt d'un SMC Server via un fichier déclencheur.
 *
 */
public class StarterMain {

	private static final String SHUTDOWN_ERROR_PREFIX = "Unable to generate file to trigger SMC Server shutdown: ";

	public static final Logger LOGGER = Loggers.getLogger("com.garlatec.starter");

	/**
	 * @param args commandline arguments
	 */
	public static void main(final String[] args) {

		try {
			// Only initialises the root directory; a failure is logged and the trigger is still
			// attempted.
			SetupDirectories.getRootDir();
		} catch (final IOException e) {
			LOGGER.error("Unable to init root dir for the shutdown SMC server generation.", e);
		}

		if (args.length == 0) {
			System.out.println("Stopping default server ( Management Server ) - possible paramater are -mgt or -log or -web");
			createShutdownTrigger(ServerDescriptor.MGT_DESC);
			return;
		}

		try {
			// Only args[0] is read and any further arguments are ignored; an unrecognised flag
			// prints the exception message to stderr and creates no file.
			final ServerDescriptor sd = ServerDescriptor.fromFlag(args[0]);
			createShutdownTrigger(sd);
		} catch (final SmcStarterException e) {
			System.err.println(e.getMessage());
		}

	}

	private static void createShutdownTrigger(@NonNull final ServerDescriptor desc) {
		try {
			// A null result counts as failure just like an IOException, and index 0 is used again
			// in the message so it names the file that was attempted.
			if (desc.createTriggerFile(0) == null) {
				LOGGER.error(SHUTDOWN_ERROR_PREFIX + desc.triggerFile(0));
			}
		} catch (final IOException e) {
			LOGGER.error(SHUTDOWN_ERROR_PREFIX + desc.triggerFile(0), e);
		}
	}
}
