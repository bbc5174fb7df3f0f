/*
 * Identifies an error by its exact class and message, so two separately thrown errors with the
 * same class and message compare and hash the same and can share one map entry.
 */
package com.garlatec.boot.log4j;

import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import java.util.Objects;

/**
 * This class is used as a key for tracking errors in the logging system.
 * It uniquely identifies an error based on its type and message.
 */
public final class ErrorKey {
	
	@NonNull
	private final Class<?> errorType;

	@Nullable
	private final String message;

	public ErrorKey(@NonNull Throwable error) {
		this.errorType = error.getClass();
		this.message = error.getMessage();
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		if (obj instanceof ErrorKey) {
			ErrorKey other = (ErrorKey) obj;
			// Classes are compared by identity, so a subclass never equals its parent, and two
			// null messages count as equal.
			return this.errorType == other.errorType && Objects.equals(this.message, other.message);
		}

		return false;
	}

	public final int hashCode() {
		return this.errorType.hashCode() ^ (this.message != null ? this.message.hashCode() : 0);
	}
}
