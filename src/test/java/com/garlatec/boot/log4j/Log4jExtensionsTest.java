/*
 * The Log4j extensions: the rollover strategy that keeps the first file, and the exception
 * throttling loggers.
 */
package com.garlatec.boot.log4j;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.message.SimpleMessage;
import org.apache.logging.log4j.spi.ExtendedLogger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Log4jExtensionsTest {

    @TempDir
    Path dir;

    /**
     * The same logger named test backs both filters, so its configured level also applies to them.
     */
    private static final ExtendedLogger DELEGATE = (ExtendedLogger) LogManager.getLogger("test");

    @Test
    void rolloverKeepsFirstFileAndTwoMore() throws IOException {
        // At 1 MB the size policy never fires for these short lines, so every rollover comes from
        // the explicit call in the loop.
        final RollingFileAppender appender = RollingFileAppender.newBuilder().setName("roll")
                .setConfiguration(((LoggerContext) LogManager.getContext(false)).getConfiguration())
                .withFileName(dir + "/app.log").withFilePattern(dir + "/app.log.%i")
                .withPolicy(SizeBasedTriggeringPolicy.createPolicy("1 MB")).withStrategy(KeepFirstFileRolloverStrategy.create())
                .setLayout(PatternLayout.newBuilder().withPattern("%m%n").build()).build();
        appender.start();
        try {
            // Four lines with four rollovers: the first file survives as app.log.0.first, line1 is
            // dropped, and the two newest lines sit in .1 and .2.
            for (int i = 0; i < 4; i++) {
                appender.append(Log4jLogEvent.newBuilder().setMessage(new SimpleMessage("line" + i)).build());
                appender.getManager().rollover();
            }
        } finally {
            // Stopping in finally releases the file handles even when an append or rollover
            // throws.
            appender.stop();
        }
        assertEquals("line0\n", Files.readString(dir.resolve("app.log.0.first")));
        assertEquals("line2\n", Files.readString(dir.resolve("app.log.1")));
        assertEquals("line3\n", Files.readString(dir.resolve("app.log.2")));
        assertFalse(Files.exists(dir.resolve("app.log.3")));
    }

    @Test
    void throttlingLetsEveryFifthRepeatThrough() {
        final ThrottlingFilter filter = new ThrottlingFilter(DELEGATE);
        // These INFO calls are not counted as repeats: the first ERROR call in the loop still
        // passes.
        assertFalse(filter.isEnabled(Level.INFO, null, "failed", new IllegalStateException("same")));
        assertFalse(filter.isEnabled(Level.INFO, null, "failed", (Throwable) null));
        final List<Integer> passed = new ArrayList<>();
        // Eleven identical ERROR calls: call 1 passes, calls 2 to 5 are held back, call 6 passes,
        // calls 7 to 10 are held back, and call 11 passes.
        for (int call = 1; call <= 11; call++) {
            if (filter.isEnabled(Level.ERROR, null, "failed", new IllegalStateException("same"))) {
                passed.add(call);
            }
        }
        assertEquals(List.of(1, 6, 11), passed);
        // A different message with one parameter forms a new case; at DEBUG it still fails, while
        // at ERROR it passes on its first occurrence.
        assertFalse(filter.isEnabled(Level.DEBUG, null, "failed {}", 1, new IllegalStateException("new")));
        assertTrue(filter.isEnabled(Level.ERROR, null, "failed {}", 1, new IllegalStateException("new")));
    }

    @Test
    void uniqueExceptionPassesOncePerClassLevelAndThreadUntilReset() throws InterruptedException {
        final UniqueExceptionFilter filter = new UniqueExceptionFilter(DELEGATE);
        // The second IOException is blocked despite its different message, so the message plays no
        // part in the match.
        assertTrue(filter.isEnabled(Level.ERROR, null, "m", new IOException("a")));
        assertFalse(filter.isEnabled(Level.ERROR, null, "m", new IOException("b")));
        // FileNotFoundException passes as a class of its own even though it extends IOException,
        // and WARN passes as another level.
        assertTrue(filter.isEnabled(Level.ERROR, null, "m", new java.io.FileNotFoundException()));
        assertTrue(filter.isEnabled(Level.WARN, null, "m", new IOException("c")));
        final AtomicBoolean otherThread = new AtomicBoolean();
        // The same class and level on a second thread passes, so occurrences are tracked per
        // thread.
        final Thread thread = new Thread(() -> otherThread.set(filter.isEnabled(Level.ERROR, null, "m", new IOException())));
        thread.start();
        thread.join();
        assertTrue(otherThread.get());
        // After reset, an exception already seen passes again.
        filter.reset();
        assertTrue(filter.isEnabled(Level.ERROR, null, "m", new IOException("d")));
    }
}
