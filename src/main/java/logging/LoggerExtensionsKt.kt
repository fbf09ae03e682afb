package logging

/**
 * Null when the options' levels do not implement Levels, and then no helper emits anything.
 */
internal val Logger3.thresholds: Levels.LevelThresholds? get() {
	val levels = delegate.options.levels
	return if (levels is Levels) levels.thresholds else null
}

fun Logger3.trace(message: Any?, vararg args: Any?): Logger3 {
	return trace(tag, message, *args)
}

fun Logger3.trace(tag: String = this.tag, message: Any?, vararg args: Any?): Logger3 {
	// Nothing is emitted when the threshold is null; the logger is still returned for chaining.
	thresholds?.verbose
			?.let { level -> emit(tag, level, message, *args) }
	return this
}

fun Logger3.warn(tag: String = this.tag, throwable: Throwable? = null, message: Any?, vararg args: Any?): Logger3 {
	thresholds?.warn
			?.let { level -> emit(tag, level, throwable, message, *args) }
	return this
}

fun Logger3.warn(message: Any?, vararg args: Any?): Logger3 {
	return warn(tag, null, message, *args)
}

fun Logger3.warn(tag: String = this.tag, message: Any?, vararg args: Any?): Logger3 {
	return warn(tag, null, message, *args)
}

/**
 * The message is built only on failure and logged before the throw, so it is recorded even if the
 * caller catches it.
 */
fun Logger3.require(value: Boolean, log: (Logger3) -> LogMessage) {
	if (! value) {
		val exception = IllegalArgumentException(log(this).message)
		error(exception)
		throw exception
	}
}

/**
 * Same as require, but throws IllegalStateException.
 */
fun Logger3.check(value: Boolean, log: (Logger3) -> LogMessage) {
	if (! value) {
		val exception = IllegalStateException(log(this).message)
		error(exception)
		throw exception
	}
}

fun Logger3.warn(throwable: Throwable? = null, message: Any?, vararg args: Any?): Logger3 {
	return warn(tag, throwable, message, *args)
}

fun Logger3.info(tag: String = this.tag, message: Any?, vararg args: Any?): Logger3 {
	thresholds?.info
			?.let { level -> emit(tag, level, message, *args) }
	return this
}

fun Logger3.error(message: Any?, vararg args: Any?): Logger3 {
	return error(tag, null, message, *args)
}

fun Logger3.error(tag: String = this.tag, message: Any?, vararg args: Any?): Logger3 {
	return error(tag, null, message, *args)
}

fun Logger3.error(throwable: Throwable? = null, message: Any?, vararg args: Any?): Logger3 {
	return error(tag, throwable, message, *args)
}

fun Logger3.error(tag: String = this.tag, throwable: Throwable? = null, message: Any?, vararg args: Any?): Logger3 {
	thresholds?.error
			?.let { level -> emit(tag, level, throwable, message, *args) }
	return this
}

fun Logger3.debug(message: Any?, vararg args: Any?): Logger3 {
	return debug(tag, message, *args)
}

fun Logger3.debug(tag: String = this.tag, message: Any?, vararg args: Any?): Logger3 {
	thresholds?.debug
			?.let { level -> emit(tag, level, message, *args) }
	return this
}

fun Logger3.info(message: Any?, vararg args: Any?): Logger3 {
	return info(tag, message, *args)
}
