/*
 * Adds leveled logging calls to Logger. The overloads fill in the default tag or a null throwable
 * and forward to one function per level. That function looks up the level number in the delegate's
 * thresholds and emits only when one is set. It returns the logger in every case, so calls can be
 * chained. require and check throw when their condition is false.
 */
package logging

/**
 * Null unless the delegate's levels are a Levels instance, and while it is null every level call
 * below does nothing.
 */
internal val Logger.thresholds: Levels.LevelThresholds? get() {
	val levels = delegate.options.levels
	return if (levels is Levels) levels.thresholds else null
}

fun Logger.trace(message: Any?, vararg args: Any?): Logger {
	return trace(tag, message, *args)
}

fun Logger.trace(tag: String = this.tag, message: Any?, vararg args: Any?): Logger {
	// Trace output is emitted at the verbose threshold.
	thresholds?.verbose
			?.let { level -> emit(tag, level, message, *args) }
	return this
}

fun Logger.warn(tag: String = this.tag, throwable: Throwable? = null, message: Any?, vararg args: Any?): Logger {
	thresholds?.warn
			?.let { level -> emit(tag, level, throwable, message, *args) }
	return this
}

fun Logger.warn(message: Any?, vararg args: Any?): Logger {
	return warn(tag, null, message, *args)
}

fun Logger.warn(tag: String = this.tag, message: Any?, vararg args: Any?): Logger {
	return warn(tag, null, message, *args)
}

fun Logger.require(value: Boolean, log: (Logger) -> LogMessage) {
	if (! value) {
		// The message lambda runs only on failure, so a passing check does no message formatting.
		val exception = IllegalArgumentException(log(this).message)
		error(exception)
		throw exception
	}
}

fun Logger.check(value: Boolean, log: (Logger) -> LogMessage) {
	if (! value) {
		val exception = IllegalStateException(log(this).message)
		error(exception)
		throw exception
	}
}

fun Logger.warn(throwable: Throwable? = null, message: Any?, vararg args: Any?): Logger {
	return warn(tag, throwable, message, *args)
}

fun Logger.info(tag: String = this.tag, message: Any?, vararg args: Any?): Logger {
	thresholds?.info
			?.let { level -> emit(tag, level, message, *args) }
	return this
}

fun Logger.error(message: Any?, vararg args: Any?): Logger {
	return error(tag, null, message, *args)
}

fun Logger.error(tag: String = this.tag, message: Any?, vararg args: Any?): Logger {
	return error(tag, null, message, *args)
}

fun Logger.error(throwable: Throwable? = null, message: Any?, vararg args: Any?): Logger {
	return error(tag, throwable, message, *args)
}

fun Logger.error(tag: String = this.tag, throwable: Throwable? = null, message: Any?, vararg args: Any?): Logger {
	// A null error threshold drops the call silently, throwable included.
	thresholds?.error
			?.let { level -> emit(tag, level, throwable, message, *args) }
	return this
}

fun Logger.debug(message: Any?, vararg args: Any?): Logger {
	return debug(tag, message, *args)
}

fun Logger.debug(tag: String = this.tag, message: Any?, vararg args: Any?): Logger {
	thresholds?.debug
			?.let { level -> emit(tag, level, message, *args) }
	return this
}

fun Logger.info(message: Any?, vararg args: Any?): Logger {
	return info(tag, message, *args)
}
