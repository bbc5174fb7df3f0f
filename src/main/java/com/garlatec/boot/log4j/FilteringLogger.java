/*
 * Wraps a delegate logger, forwarding its level and all output to it while deciding per call
 * whether an event may be logged; subclasses supply shouldLogThrowable to veto throwables. The
 * isEnabled overloads that take an explicit Throwable check the delegate's level first and then
 * apply that rule. The parameterized String overloads also check the level first and then, when
 * the last parameter is a Throwable, apply the same rule to it. The plain level check asks the
 * delegate with no marker, message or throwable.
 */
package com.garlatec.boot.log4j;

import com.garlatec.base.util.ArrayHelper;

import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.message.Message;
import org.apache.logging.log4j.spi.AbstractLogger;
import org.apache.logging.log4j.spi.ExtendedLogger;

/**
 * Abstract base class for loggers that filter log messages based on their level and other criteria.
 */
public abstract class FilteringLogger extends AbstractLogger {

	@NonNull
	private final ExtendedLogger delegate;

	protected FilteringLogger(@NonNull ExtendedLogger delegate) {
		this.delegate = delegate;
	}

	public final Level getLevel() {
		return this.delegate.getLevel();
	}

	public final void logMessage(String fqcn, Level level, Marker marker, Message message, Throwable throwable) {
		// Every event that passes is sent straight to the delegate; filtering happens only in the
		// isEnabled checks that the inherited logging methods make first.
		this.delegate.logMessage(fqcn, level, marker, message, throwable);
	}

	/**
	 * Either argument may be null, and implementations decide what null means; this method runs
	 * once for each enabled check that reaches it.
	 */
	protected abstract boolean shouldLogThrowable(@Nullable Level level, @Nullable Throwable throwable);

	private final boolean isLoggableFor(@Nullable Level level, @Nullable Object message) {
		// A throwable is checked only after the level passes, so calls at disabled levels never
		// reach shouldLogThrowable, and a last argument that is not a throwable needs only the
		// level.
		return this.isEnabled(level) && (!(message instanceof Throwable) || shouldLogThrowable(level, (Throwable)message));
	}

	public final boolean isEnabled(@Nullable Level level) {
		return this.delegate.isEnabled(level, null, (Message) null, null);
	}

	/**
	 * The four overloads with an explicit throwable check the level first, then pass the throwable,
	 * possibly null, to shouldLogThrowable.
	 */
	public final boolean isEnabled(Level level, Marker marker, Message message, Throwable throwable) {
		return this.isEnabled(level) && shouldLogThrowable(level, throwable);
	}

	public final boolean isEnabled(Level level, Marker marker, CharSequence message, Throwable throwable) {
		return this.isEnabled(level) && shouldLogThrowable(level, throwable);
	}

	public final boolean isEnabled(Level level, Marker marker, Object message, Throwable throwable) {
		return this.isEnabled(level) && shouldLogThrowable(level, throwable);
	}

	public final boolean isEnabled(Level level, Marker marker, String message, Throwable throwable) {
		return this.isEnabled(level) && shouldLogThrowable(level, throwable);
	}

	public final boolean isEnabled(Level level, Marker marker, String message) {
		return this.isEnabled(level);
	}

	public final boolean isEnabled(Level level, Marker marker, String message, Object... params) {
		// With no parameters only the level counts; otherwise the last parameter is tested,
		// following the convention that a trailing Throwable is the logged exception, so params
		// (id, ex) tests ex.
		return ArrayHelper.isNullOrEmpty(params) ? this.isEnabled(level) : this.isLoggableFor(level, params[params.length - 1]);
	}

	public final boolean isEnabled(Level level, Marker marker, String message, Object p0) {
		// The fixed-arity overloads below apply the same rule, each testing only its last
		// argument, for example p1 when two are given.
		return this.isLoggableFor(level, p0);
	}

	public final boolean isEnabled(Level level, Marker marker, String message, Object p0, Object p1) {
		return this.isLoggableFor(level, p1);
	}

	public final boolean isEnabled(Level level, Marker marker, String message, Object p0, Object p1, Object p2) {
		return this.isLoggableFor(level, p2);
	}

	public final boolean isEnabled(Level level, Marker marker, String message, Object p0, Object p1, Object p2, Object p3) {
		return this.isLoggableFor(level, p3);
	}

	public final boolean isEnabled(Level level, Marker marker, String message, Object p0, Object p1, Object p2, Object p3, Object p4) {
		return this.isLoggableFor(level, p4);
	}

	public final boolean isEnabled(Level level, Marker marker, String message, Object p0, Object p1, Object p2, Object p3, Object p4, Object p5) {
		return this.isLoggableFor(level, p5);
	}

	public final boolean isEnabled(Level level, Marker marker, String message, Object p0, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6) {
		return this.isLoggableFor(level, p6);
	}

	public final boolean isEnabled(Level level, Marker marker, String message, Object p0, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7) {
		return this.isLoggableFor(level, p7);
	}

	public final boolean isEnabled(Level level, Marker marker, String message, Object p0, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8) {
		return this.isLoggableFor(level, p8);
	}

	public final boolean isEnabled(Level level, Marker marker, String message, Object p0, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8, Object p9) {
		return this.isLoggableFor(level, p9);
	}
}
