/*
 * Sentinel watcher that writes a HotSpot heap dump each time the file logBasePath plus .makeheap
 * is deleted, naming the dumps logBasePath_1.hprof, logBasePath_2.hprof and so on. dumpHeap is
 * also static, so a dump can be taken directly without a watcher.
 */
package com.garlatec.bootstrap;

import com.garlatec.base.logging.Loggers;
import com.sun.management.HotSpotDiagnosticMXBean;

import java.lang.management.ManagementFactory;

import org.apache.logging.log4j.Logger;

public final class HeapDumper extends SentinelFileWatcher {

	public static final String DUMP_SUFFIX = ".hprof";

	private static final Logger LOGGER = Loggers.getLogger("com.garlatec.util.log.heapdump");

	private static final String MBEAN_NAME = "com.sun.management:type=HotSpotDiagnostic";

	public static final String TRIGGER_SUFFIX = ".makeheap";

	public HeapDumper(final String logBasePath) {
		super("Heap Dumper", logBasePath, TRIGGER_SUFFIX, DUMP_SUFFIX, LOGGER);
	}

	@Override
	protected final void onTrigger(final String path) {
		dumpHeap(path);
	}

	public static final void dumpHeap(final String path) {
		try {
			// Any failure, whether in getting the diagnostic bean proxy or in the dump itself, is
			// caught below and only logged, so callers never see an exception.
			final HotSpotDiagnosticMXBean bean = ManagementFactory.newPlatformMXBeanProxy(ManagementFactory.getPlatformMBeanServer(), MBEAN_NAME, HotSpotDiagnosticMXBean.class);
			if (bean != null) {
				// false asks for all objects, not only live ones.
				bean.dumpHeap(path, false);
			}
		} catch (final Throwable t) {
			LOGGER.error("Failed to make dump to " + path, t);
		}
	}

}
