/*
 * Lets each exception class through once per level per thread, remembering the classes already
 * seen in a thread-local map from level number to class set.
 */
package com.garlatec.boot.log4j;

import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.spi.ExtendedLogger;
import org.eclipse.collections.impl.map.mutable.primitive.IntObjectHashMap;
import org.eclipse.collections.impl.set.mutable.UnifiedSet;

/**
 * This filter ensures that only unique exceptions are logged, avoiding duplicates based on the exception type and log level.
 */
public final class UniqueExceptionFilter extends FilteringLogger {

	public static final int UNKNOWN_LEVEL = -69;

	public UniqueExceptionFilter(@NonNull ExtendedLogger delegate) {
		super(delegate);
	}

	public final void reset() {
		// Only the calling thread's record is cleared; other threads keep theirs.
		this.seenByLevel.remove();
	}

	@Override
	public final boolean shouldLogThrowable(@Nullable Level level, @Nullable Throwable throwable) {
		if (throwable == null) {
			return true;
		} else {
			IntObjectHashMap<UnifiedSet<Class<? extends Throwable>>> map = this.seenByLevel.get();
			// A null level uses the UNKNOWN_LEVEL bucket, which is separate from every real level.
			int key = level == null ? UNKNOWN_LEVEL : level.intLevel();
			UnifiedSet<Class<? extends Throwable>> classes = map.get(key);

			if (classes == null) {
				classes = new UnifiedSet<>();
				map.put(key, classes);
			}

			// add returns false for a class already in the set, so only the first throwable of
			// each exact class passes, and subclasses are tracked separately.
			return classes.add(throwable.getClass());
		}
	}

	private final ThreadLocal<IntObjectHashMap<UnifiedSet<Class<? extends Throwable>>>> seenByLevel = ThreadLocal.withInitial(IntObjectHashMap::new);
}
