/*
 * Thread dumps with deadlock detection and provider sections, and the sentinel files that ask a
 * running process for thread and heap dumps.
 */
package com.garlatec.bootstrap;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlatec.base.util.InfoProvider;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Checks two outputs: the thread dump's deadlock count and provider sections, and the dumps
 * written when a sentinel file is deleted.
 */
class DumpsTest {

    @TempDir
    Path dir;

    @Test
    void threadDumpShowsDeadlockAndProviderSection() throws Exception {
        final Object first = new Object();
        final Object second = new Object();
        final CountDownLatch latch = new CountDownLatch(2);
        // The two threads get the same two objects in opposite order. That is the setup the dump
        // must report as two dead-locked threads.
        for (final Thread thread : new Thread[] {new LatchSyncThread(first, second, latch), new LatchSyncThread(second, first, latch)}) {
            // These threads never finish. Making them daemons keeps them from holding the test JVM
            // open after the run.
            thread.setDaemon(true);
            thread.start();
        }
        latch.await();
        SystemThreadDumper.registerProvider(ComponentType.NOTIFICATION, new InfoProvider() {
            @Override
            public String getInfo() {
                return "notification info";
            }

            @Override
            public void print(final PrintStream stream) {
                // The provider fills the shared CACHE during the dump. The last assertion needs it
                // empty afterwards, so the dumper has to clear it once the providers have printed.
                InfoProvider.CACHE.put("key", "value");
                stream.println("notification section");
            }
        });
        final Path file = dir.resolve("dump.txt");
        String dump = "";
        // Detection may not see both threads blocked right after the latch opens. The dump is
        // rewritten every 100 ms, at most 50 times (about 5 s), until the count shows.
        for (int i = 0; i < 50 && !dump.contains("[Dead Locked Threads: 2]"); i++) {
            Thread.sleep(100);
            SystemThreadDumper.writeThreadDump(file.toString(), dir + "/run7");
            dump = Files.readString(file);
        }
        assertTrue(dump.contains("[Dead Locked Threads: 2]"), dump);
        assertTrue(dump.contains("[SUMMARY]\nthreads       : "), dump);
        // The provider's output appears under its component heading and is the last section before
        // the end marker.
        assertTrue(dump.contains("[NOTIFICATION SERVICE]\nnotification section\n[EOF]"), dump);
        assertTrue(InfoProvider.CACHE.isEmpty());
    }

    /**
     * Polls every 100 ms, up to 150 times (about 15 s), until the file's existence matches the
     * expected state. It then fails with a message naming the file.
     */
    private static void awaitFile(final Path file, final boolean exists) throws InterruptedException {
        for (int i = 0; i < 150 && Files.exists(file) != exists; i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.exists(file) == exists, file + (exists ? " missing" : " still there"));
    }

    @Test
    void deletedSentinelsWriteDumps() throws Exception {
        final String base = dir.resolve("srv").toString();
        final SystemThreadDumper threads = new SystemThreadDumper(base);
        final HeapDumper heap = new HeapDumper(base);
        try {
            // Each pair is a sentinel suffix and the first dump file that deleting that sentinel
            // should produce.
            for (final String[] sentinelAndDump : new String[][] {{".makedump", "_1.threaddump"}, {".makeheap", "_1.hprof"}}) {
                final Path sentinel = Path.of(base + sentinelAndDump[0]);
                // Each dumper creates its sentinel. Deleting it asks for one dump, and the
                // sentinel is expected to come back afterwards for the next request.
                awaitFile(sentinel, true);
                Files.delete(sentinel);
                awaitFile(Path.of(base + sentinelAndDump[1]), true);
                awaitFile(sentinel, true);
            }
        } finally {
            threads.stop();
            heap.stop();
        }
        // After stop the thread dumper's sentinel must be gone. Only the thread sentinel is
        // checked here.
        awaitFile(Path.of(base + ".makedump"), false);
    }
}
