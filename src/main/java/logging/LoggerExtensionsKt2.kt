package logging

/**
 * Returns the [Logger]'s delegate as the specific type provided
 */
fun <T : Logger2?> Logger.getDelegateOfType(type: Class<T>): T? {
    return delegate.get(type)
}

/**
 * If [condition] holds and [logAt] is enabled, invokes [message] with this logger and
 * logs its result with [log]. A [LogMessage] result is logged as it is; a null result is
 * not logged. The [tag] defaults to this logger's tag.
 *
 * @return this logger, or null if this logger is null.
 */
inline fun Logger?.logIf(
    logAt: Int,
    condition: Boolean = true,
    tag: Any? = null,
    noinline message: (Logger) -> Any?
): Logger? {
    // A null logger returns null without invoking [message].
    if (this == null) {
        return null
    }
    // [message] runs only when both checks pass, so costly message building is skipped for
    // disabled levels.
    if (condition && isEnabled(logAt)) {
        when (val result = message(this)) {
            is LogMessage -> log(tag?.toString() ?: this.tag, logAt, result)
            // A null result logs nothing. A non-null [tag] is logged by its toString, otherwise
            // the logger's tag is used.
            null -> return this
            else -> log(tag?.toString() ?: this.tag, logAt, result)
        }
    }

    return this
}

/**
 * If [condition] holds and [logAt] is enabled, invokes [message] with this logger and
 * logs its result with [once]. A [LogMessage] result is logged as it is; a null result is
 * not logged. The [tag] defaults to this logger's tag.
 *
 * @return this logger, or null if this logger is null.
 */
inline fun Logger?.recordIf(
    logAt: Int,
    condition: Boolean = true,
    tag: Any? = null,
    noinline message: (Logger) -> Any?
): Logger? {
    if (this == null) {
        return null
    }
    // Same gating as [logIf], but output goes through [once].
    if (condition && isEnabled(logAt)) {
        when (val result = message(this)) {
            is LogMessage -> once(tag?.toString() ?: this.tag, logAt, result)
            null -> return this
            else -> once(tag?.toString() ?: this.tag, logAt, result)
        }
    }

    return this
}
