/*
 * Writes a plain-text thread dump of the running JVM, either when the SentinelFileWatcher base
 * calls onTrigger or through the static writeThreadDump. Components register an InfoProvider per
 * ComponentType in one static EnumMap, guarded by locking the map. writeThreadDump reads the
 * broker, reliable-queue, system-cache and notification providers from that map to add their
 * sections. A dump runs in this order: header, system properties, a state summary, broker info,
 * deadlocked threads, the full dump, provider sections and an [EOF] marker. Every dump ends by
 * clearing InfoProvider.CACHE. main starts two LatchSyncThreads on the same two monitors in
 * swapped order, then dumps once to a fixed file.
 */
package com.garlatec.bootstrap;

import com.garlatec.base.io.Encodings;
import com.garlatec.base.logging.LogFactory;
import com.garlatec.base.util.ClientMode;
import com.garlatec.base.util.InfoProvider;
import com.garlatec.base.util.SystemInfo;
import com.garlatec.base.util.ThreadStateRenderer;
import com.garlatec.setup.ProcessExitCode;
import com.sun.management.ThreadMXBean;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.util.Date;
import java.util.EnumMap;
import java.util.concurrent.CountDownLatch;

import org.apache.logging.log4j.Logger;

/**
 * Thread dump generator.
 */
public final class SystemThreadDumper extends SentinelFileWatcher {

    /**
     * Create a new {@link SystemThreadDumper}.
     *
     * @param baseFileName The base name for generated files.
     */
    public SystemThreadDumper(final String baseFileName) {
        // LOGGER is static and so set up before any instance exists, which lets the constructor
        // hand it to the superclass.
        super("Thread Dumper", baseFileName, MAKE_DUMP_SUFFIX, THREAD_DUMP_SUFFIX, LOGGER);
    }

    /** Make dump file suffix.  */
    public static final String MAKE_DUMP_SUFFIX = ".makedump";

    /** Final thread dump file suffix.  */
    public static final String THREAD_DUMP_SUFFIX = ".threaddump";

    /**
     * Register a service sections provider.
     *
     * @param type Provider type.
     * @param provider Component information extractor.
     */
    public static void registerProvider(@NonNull final ComponentType type, @NonNull final InfoProvider provider) {
        // EnumMap is not thread-safe, so every access locks the map; registering a type again
        // replaces its earlier provider.
        synchronized (SECTION_PROVIDERS) {
            SECTION_PROVIDERS.put(type, provider);
        }
    }

    /**
     * Look up a registered service sections provider.
     *
     * @param type Provider type.
     * @return the registered provider, or null if none.
     */
    private static final InfoProvider getProvider(@NonNull final ComponentType type) {
        // Null when nothing is registered; writeThreadDump then writes a fallback line instead of
        // that section.
        final InfoProvider provider;
        synchronized (SECTION_PROVIDERS) {
            provider = SECTION_PROVIDERS.get(type);
        }
        return provider;
    }

    @Override
    protected final void onTrigger(final String makeDumpFileName) {
        writeThreadDump(makeDumpFileName, getBasePath());
    }

    @NonNull
    private static final Logger LOGGER = LogFactory.getLogger("util.log.threaddump");

    @NonNull
    private static final EnumMap<ComponentType, InfoProvider> SECTION_PROVIDERS =
            new EnumMap<>(ComponentType.class);

    /**
     * Write threaddump for a JVM.
     *
     * @param makeDumpFileName file to write the thread dump to.
     * @param basePath path whose last segment is written in the dump header.
     */
    public static final void writeThreadDump(final String makeDumpFileName, final String basePath) {
        LOGGER.info("Generating threaddump in file " + makeDumpFileName);
        // The file is opened before anything else, so the early return below or a failure can
        // leave it empty or partial; closing the stream flushes the buffer.
        try (final PrintStream stream = new PrintStream(new BufferedOutputStream(new FileOutputStream(new File(makeDumpFileName))), false, Encodings.DEFAULT_ENCODING)) {
            final ThreadMXBean bean = ManagementFactory.newPlatformMXBeanProxy(
                    ManagementFactory.getPlatformMBeanServer(),
                    ManagementFactory.THREAD_MXBEAN_NAME,
                    ThreadMXBean.class
            );
            if (bean == null) {
                return;
            }
            // Enabled when supported and never switched off here, so contention monitoring stays
            // on for the rest of the JVM's life.
            if (bean.isThreadContentionMonitoringSupported()) {
                bean.setThreadContentionMonitoringEnabled(true);
            }
            final InfoProvider info = getProvider(ComponentType.BROKER);
            final String[] sysProps = ClientMode.toLines(SystemInfo.INSTANCE, "(threadump)");
            final String sysInfoBroker = info != null ? info.getInfo() : "System info on broker not available";
            // The last segment of basePath after '/', e.g. "/a/b/run7" gives "run7"; with no '/'
            // lastIndexOf returns -1 and the whole string is kept.
            final String timestamp = basePath.substring(basePath.lastIndexOf('/') + 1);
            stream.println(new Date() + " (" + timestamp + ")");
            stream.println(SystemInfo.INSTANCE.summary());

            LOGGER.info("Making thread dump and searching for dead locks");
            // Null when no thread is deadlocked, hence the guard below; it is taken before
            // dumpAllThreads, so the two are separate snapshots.
            final long[] deadLockedThreads = bean.findDeadlockedThreads();
            // Monitor and synchronizer details are asked for only when supported, since requesting
            // unsupported ones throws UnsupportedOperationException.
            final ThreadInfo[] infos = bean.dumpAllThreads(bean.isObjectMonitorUsageSupported(), bean.isSynchronizerUsageSupported());
            final int deadLocks = deadLockedThreads != null ? deadLockedThreads.length : 0;
            for (final String prop : sysProps) {
                stream.println(prop);
            }
            stream.println();
            stream.println("[SUMMARY]");
            // Uses the full snapshot with the deadlock count, so 40 threads with 2 deadlocked
            // print "threads       : 40" and "deadlock      : 2".
            stream.println(summarize(infos, bean, deadLocks));
            stream.println();
            stream.println(sysInfoBroker);
            stream.println();
            if (deadLocks > 0) {
                stream.println("[Dead Locked Threads: " + deadLockedThreads.length + "]\n");
                // Deadlocked threads are queried again with locked monitors and synchronizers, so
                // their lock chains print ahead of the full dump.
                dumpThreads(stream, bean.getThreadInfo(deadLockedThreads, true, true));
            }
            stream.println("[Full Thread Dump]\n");
            dumpThreads(stream, infos);
            // Each provider section is optional and falls back to a one-line notice; only the
            // system cache and notification sections get a bracketed heading written here.
            final InfoProvider queuesProvider = getProvider(ComponentType.RQ);
            if (queuesProvider != null) {
                queuesProvider.print(stream);
            } else {
                stream.println("No information available on Reliable Queues");
            }
            final InfoProvider cacheProvider = getProvider(ComponentType.SYSTEM_CACHE);
            if (cacheProvider != null) {
                stream.println("[SYSTEM CACHE]");
                cacheProvider.print(stream);
            } else {
                stream.println("No information available on System cache");
            }
            final InfoProvider notificationProvider = getProvider(ComponentType.NOTIFICATION);
            if (notificationProvider != null) {
                stream.println("[NOTIFICATION SERVICE]");
                notificationProvider.print(stream);
            } else {
                stream.println("No information available on Notification service");
            }
            stream.println("[EOF]");
        } catch (final Throwable t) {
            LOGGER.error("Failed to make dump to " + makeDumpFileName, t);
        } finally {
            // Runs after success, failure and the early return alike.
            InfoProvider.CACHE.clear();
        }
    }

    /**
     * Dumps each given thread to the stream, followed by an empty line.
     *
     * @param stream The output stream.
     * @param threadInfos The threads to dump.
     */
    private static final synchronized void dumpThreads(final PrintStream stream, final ThreadInfo[] threadInfos) {
        // Being static synchronized, only one thread list is written at a time across all dumps; a
        // null stream or array writes nothing.
        if (stream != null && threadInfos != null) {
            for (int threadIndex = 0; threadIndex < threadInfos.length; threadIndex++) {
                dumpThreadInfo(threadInfos[threadIndex], stream);
                stream.append('\n');
            }
        }
    }

    /**
     * Dumps the threadInfo to the given PrintStream object.
     *
     * @param threadInfo The ThreadInfo to dump.
     * @param out The output stream.
     */
    private static void dumpThreadInfo(final ThreadInfo threadInfo, final PrintStream out) {
        final StringBuilder sb = new StringBuilder();
        sb.append('"').append(threadInfo.getThreadName()).append('"').append(" Id=").append(threadInfo.getThreadId()).append(' ');
        sb.append(ThreadStateRenderer.renderThreadState(threadInfo, ThreadStateRenderer.COMPACT));
        if (threadInfo.getLockName() != null) {
            sb.append(" on ").append(threadInfo.getLockName());
        }
        if (threadInfo.getLockOwnerName() != null) {
            sb.append(" owned by \"").append(threadInfo.getLockOwnerName()).append("\" Id=").append(threadInfo.getLockOwnerId());
        }
        if (threadInfo.isSuspended()) {
            sb.append(" (suspended)");
        }
        if (threadInfo.isInNative()) {
            sb.append(" (in native)");
        }
        sb.append('\n');
        int i = 0;
        // Prints every frame with no depth limit. When the thread has lock info, the expanded
        // state goes under the top frame, and each locked monitor goes under the frame whose depth
        // equals its locked stack depth.
        for (i = 0; i < threadInfo.getStackTrace().length; i++) {
            final StackTraceElement ste = threadInfo.getStackTrace()[i];
            sb.append("\tat ").append(ste.toString()).append('\n');
            if (i == 0 && threadInfo.getLockInfo() != null) {
                sb.append("\t-  ");
                sb.append(ThreadStateRenderer.renderThreadState(threadInfo, ThreadStateRenderer.EXPANDED));
                sb.append('\n');
            }
            for (final MonitorInfo mi : threadInfo.getLockedMonitors()) {
                if (mi.getLockedStackDepth() == i) {
                    sb.append("\t-  locked ").append(mi).append('\n');
                }
            }
        }
        if (i < threadInfo.getStackTrace().length) {
            sb.append("\t...").append('\n');
        }
        // Empty when synchronizers were not requested, in which case this block writes nothing.
        final LockInfo[] locks = threadInfo.getLockedSynchronizers();
        if (locks.length > 0) {
            sb.append("\n\tNumber of locked synchronizers = ").append(locks.length).append('\n');
            for (final LockInfo li : locks) {
                sb.append("\t- ").append(li).append('\n');
            }
        }
        sb.append('\n');
        out.append(sb);
    }

    /**
     * Compute status of running threads.
     *
     * @param threadInfos Threads.
     * @param bean JMX native interface.
     * @param deadLocks Threads in dead lock state.
     *
     * @return summary of the state of threads.
     */
    private static String summarize(final ThreadInfo[] threadInfos, final ThreadMXBean bean, final int deadLocks) {
        // BLOCKED threads are reported as "waiting lock"; daemon, peak and total-started counts
        // are read live from the bean, so they can differ from the snapshot in threadInfos.
        int runningCount = 0;
        int waitingCount = 0;
        int timedWaitingCount = 0;
        int waitingLockCount = 0;
        for (final ThreadInfo ti : threadInfos) {
            final Thread.State state = ti.getThreadState();
            if (state == Thread.State.RUNNABLE) {
                runningCount++;
            }
            if (state == Thread.State.WAITING) {
                waitingCount++;
            }
            if (state == Thread.State.BLOCKED) {
                waitingLockCount++;
            }
            if (state == Thread.State.TIMED_WAITING) {
                timedWaitingCount++;
            }
        }
        return "threads       : " + threadInfos.length + "\n" + "daemon        : " + bean.getDaemonThreadCount() + "\n"
            + "waiting lock  : " + waitingLockCount + "\n" + "runnable      : " + runningCount + "\n" + "waiting       : "
            + waitingCount + "\n" + "timed waiting : " + timedWaitingCount + "\n" + "deadlock      : " + deadLocks
            + "\n" + "peak          : " + bean.getPeakThreadCount() + "\n" + "total started : "
            + bean.getTotalStartedThreadCount();
    }

    /**
     * Trigger immediate thread dump.
     *
     * @param args command line arguments.
     */
    @com.garlatec.base.annotation.EntryPoint
    public static void main(final String[] args) {
        // Two monitors and a latch of count 2 are shared by two LatchSyncThreads that receive the
        // monitors in opposite order; onTrigger is then called directly rather than by a watched
        // file.
        final Object monitor1 = new Object();
        final Object monitor2 = new Object();
        final CountDownLatch latch = new CountDownLatch(2);
        new LatchSyncThread(monitor1, monitor2, latch).start();
        new LatchSyncThread(monitor2, monitor1, latch).start();
        new SystemThreadDumper(" Test ").onTrigger("/tmp/test-lock.txt");
        ExitControl.exit(ProcessExitCode.NORMAL_SHUTDOWN.getCode());
    }

}
