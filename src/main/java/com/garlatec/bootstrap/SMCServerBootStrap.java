/*
 * Program start of the bootstrap. The first argument may be a server flag (-mgt, -log, -web,
 * -client) that selects the ServerDescriptor, SMC_DESC otherwise; the other arguments are the
 * server's. It prepares the root folder, logging and the starter XML, watches the shutdown
 * trigger, then runs the descriptor's starter class in a child JVM: again after a restart code,
 * the next starter after a starter code, and it ends with the server's own exit code otherwise.
 */
package com.garlatec.bootstrap;

import com.garlatec.alert.RestartAlertManager;
import com.garlatec.base.env.SystemPaths;
import com.garlatec.base.util.Console;
import com.garlatec.boot.BootLog;
import com.garlatec.setup.DefaultBootstrapSetup;
import com.garlatec.setup.JvmFlag;
import com.garlatec.setup.LogInit;
import com.garlatec.setup.ProcessExitCode;
import com.garlatec.setup.SetupDirectories;
import com.garlatec.setup.SmcConfig;
import com.garlatec.setup.StarterOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class SMCServerBootStrap {

	private volatile Process server;
	private volatile boolean stopping;

	@com.garlatec.base.annotation.EntryPoint
	public static void main(final String[] args) {
		try {
			new SMCServerBootStrap().run(args);
		} catch (final SmcSetupException e) {
			Console.err.println(e.getMessage());
			ExitControl.exit(e.getExitCode().getCode());
		}
	}

	private void run(final String[] args) throws SmcSetupException {
		final boolean flagged = args.length > 0 && ServerDescriptor.isServerFlag(args[0]);
		final ServerDescriptor descriptor;
		try {
			descriptor = flagged ? ServerDescriptor.fromFlag(args[0]) : ServerDescriptor.SMC_DESC;
		} catch (final SmcStarterException e) {
			throw new SmcSetupException(StartupFailure.INVALID_PARAM, e);
		}
		final List<String> serverArgs = Arrays.asList(args).subList(flagged ? 1 : 0, args.length);

		final File root;
		try {
			root = SetupDirectories.getRootDir();
		} catch (final IOException e) {
			throw new SmcSetupException(StartupFailure.SGROOT_IO_ISSUE, e);
		}
		if (root == null) {
			throw new SmcSetupException(StartupFailure.SGROOT_NOT_DETECTED);
		}

		LogInit.initializeLogging();

		final File file = new File(root, descriptor.getXmlConfFile());
		if (!file.exists()) {
			try {
				DefaultBootstrapSetup.installConfigFiles(root, descriptor);
			} catch (final IOException e) {
				throw new SmcSetupException(StartupFailure.MISSING_STARTER_XML, e);
			}
		}
		final SmcConfig config;
		try {
			config = new SmcConfig(file.toPath());
		} catch (final IOException | SAXException | ParserConfigurationException e) {
			throw new SmcSetupException(StartupFailure.LOADING_STARTER_XML_FAILURE, e);
		}

		descriptor.deleteTriggerFile(0);
		final ShutdownWatchdog watchdog = new ShutdownWatchdog(descriptor);
		watchdog.start();
		ShutdownHooks.addHook("Watchdog", watchdog::stopWatchdog);
		ShutdownHooks.addHook("Server", this::stopServer);

		final RestartAlertManager alerts = new RestartAlertManager(BootLog.LOGGER, descriptor.getAlertFilePrefix(), root.getPath());
		StarterOptions options = new StarterOptions(descriptor.getAssociatedCode(), descriptor.getShortName());
		options.setArguments(serverArgs);
		boolean restart = false;
		while (true) {
			final int code = launch(root, descriptor, config, options, restart);
			if (stopping) {
				return;
			}
			final boolean oom = code == ProcessExitCode.OOM.getCode() || code == ProcessExitCode.OOM_RISK.getCode();
			if (alerts.isRestartExitCode(code) && !(oom && JvmFlag.NO_OOM_RESTART.isSet())) {
				BootLog.LOGGER.warn("{} ended with restart code {}: restarting", options.getStarterClass(), code);
				alerts.requestRestart(code, descriptor.getLauncherType());
				restart = true;
			} else if (ProcessExitCode.isStarterCode(code)) {
				options = new StarterOptions(ProcessExitCode.fromCode(code), descriptor.getShortName());
				options.setArguments(serverArgs);
				restart = false;
			} else {
				final ProcessExitCode exitCode = ProcessExitCode.fromCode(code);
				BootLog.LOGGER.info("{} ended with code {} ({})", options.getStarterClass(), code,
						exitCode != null ? exitCode.getDescription() : "unknown code");
				ExitControl.exit(code);
				return;
			}
		}
	}

	/**
	 * Runs the starter class in a child JVM that shares the standard streams, and waits for its
	 * exit code.
	 */
	private int launch(final File root, final ServerDescriptor descriptor, final SmcConfig config,
			final StarterOptions options, final boolean restart) throws SmcSetupException {
		final String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		final List<String> command = new ArrayList<>(List.of(java, "-Xmx" + config.getMaxMemoryInMb() + "m",
				"-DSG_ROOT_DIR=" + root.getPath(), "-cp",
				SystemPaths.getInstallDir() + File.separator + "lib" + File.separator + descriptor.getSmcBootJar(),
				options.getStarterClass(), BootstrapPaths.NO_BOOTSTRAP_FLAG));
		if (restart) {
			command.add(BootstrapPaths.RESTART_FLAG);
		}
		command.addAll(options.getArguments());
		BootLog.LOGGER.info("Starting {}: {}", options.getName(), command);
		try {
			server = new ProcessBuilder(command).inheritIO().start();
		} catch (final IOException e) {
			throw new SmcSetupException(StartupFailure.NO_JRE_DETECTED, java);
		}
		if (stopping) {
			// started while the shutdown hook ran
			server.destroy();
		}
		while (true) {
			try {
				return server.waitFor();
			} catch (final InterruptedException e) {
				BootLog.LOGGER.warn("Interrupted while waiting for {}", options.getName(), e);
			}
		}
	}

	/**
	 * Shutdown hook: ends the running server, and keeps the launch loop from acting on its exit.
	 */
	private void stopServer() {
		stopping = true;
		final Process process = server;
		if (process != null) {
			process.destroy();
		}
	}
}
