/*
 * Limits repeated stack traces by counting each distinct error, identified by class and message.
 * The first occurrence is let through, later ones are suppressed, and once the count reaches the
 * limit one is let through again and counting restarts.
 */
package com.garlatec.boot.log4j;

import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.spi.ExtendedLogger;
import org.eclipse.collections.impl.map.mutable.primitive.ObjectIntHashMap;

/**
 * This filter limits the number of identical exceptions logged with stack traces.
 */
public final class ThrottlingFilter extends FilteringLogger {

	private static final int DEFAULT_LIMIT = 5;

	private final int limit;
	private final ObjectIntHashMap<ErrorKey> occurrences = new ObjectIntHashMap<>();

	public ThrottlingFilter(@NonNull ExtendedLogger delegate) {
		this(delegate, DEFAULT_LIMIT);
	}

	public ThrottlingFilter(@NonNull ExtendedLogger delegate, int limit) {
		super(delegate);
		this.limit = limit;
	}

	public final void recordKey(@NonNull ErrorKey key) {
		synchronized (this.occurrences) {
			this.occurrences.put(key, 1);
		}
	}

	private final int incrementCount(@NonNull ErrorKey key) {
		synchronized (this.occurrences) {
			// A missing key reads as 0, so the first sighting returns 0 and stores 1.
			int current = this.occurrences.get(key);
			this.occurrences.put(key, current + 1);
			return current;
		}
	}

	@Override
	protected final boolean shouldLogThrowable(@Nullable Level level, @Nullable Throwable throwable) {
		if (throwable == null) {
			return true;
		} else {
			ErrorKey key = new ErrorKey(throwable);
			// One lock over the count and its reset, so concurrent repeats keep the cycle.
			synchronized (this.occurrences) {
				int current = this.incrementCount(key);

				// With the default limit of 5, calls 2 to 5 see counts 1 to 4 and are dropped,
				// call 6 sees 5, passes and resets the count to 1, so calls 1, 6, 11 and so on
				// pass.
				if (current == 0) {
					return true;
				} else if (this.limit <= current) {
					this.recordKey(key);
					return true;
				} else {
					return false;
				}
			}
		}
	}
}
