package logging

import android.util.Printer
import java.io.Flushable

/**
 * The core logging interface.
 *
 * A [Logger] has a [Logger2] delegate, a scope, a tag, and a level.
 */
interface Logger : Levelable, LogDelegate, Flushable, Printer {

    /**
     * The scope of this logger.
     */
    val scope: LogScope

    /**
     * Creates a [LogMessage] from [message] and [args].
     */
    fun createMessage(
        message: Any?,
        vararg args: Any?
    ): LogMessage

    /**
     * Creates a [LogMessage] from [throwable], [message] and [args].
     */
    fun createMessage(
        throwable: Throwable?,
        message: Any?,
        vararg args: Any?
    ): LogMessage

    /**
     * Formats [message] with [args] into a [LogMessage].
     */
    fun formatMessage(
        message: Any?,
        vararg args: Any?
    ): LogMessage

    /**
     * Formats [throwable], [message] and [args] into a [LogMessage].
     */
    fun formatMessage(
        throwable: Throwable?,
        message: Any?,
        vararg args: Any?
    ): LogMessage

    fun log(level: Int, message: LogMessage): Logger

    fun log(level: Int, message: Any?, vararg args: Any?): Logger

    fun log(level: Int, throwable: Throwable? = null, message: Any?, vararg args: Any?): Logger

    fun log(tag: LogEvent, message: LogMessage): Logger

    /**
     * Returns a logger using the given converter for values of [type].
     */
    fun withConverter(type: Class<out Any>, converter: ValueFormatter2): Logger {
        // A single converter goes through [withConverters] as a one-entry map, so both paths share
        // the same handling.
        return withConverters(mapOf(Pair(type, converter)))
    }

    /**
     * Returns a [Logger] using the specified [level].
     */
    override fun atLevel(
        level: Int?
    ): Logger

    operator fun invoke(tag: String = this.tag, level: Int, message: LogMessage): Logger

    operator fun invoke(
        tag: String = this.tag,
        level: Int = delegate.options.minLevel,
        message: Any?,
        vararg args: Any?
    ): Logger

    fun log(tag: String, level: Int, message: String, process: String, thread: String): Logger

    operator fun invoke(
        tag: String = this.tag,
        level: Int,
        throwable: Throwable? = null,
        message: Any?,
        vararg args: Any?
    ): Logger

    /**
     * Returns a logger using the given [converters].
     */
    fun withConverters(converters: Map<Class<out Any>, ValueFormatter2>): Logger

    fun withConverter(converter: Pair<Class<out Any>, ValueFormatter2>): Logger {
        return withConverter(converter.first, converter.second)
    }

    fun logRaw(level: Int, message: String)

    fun attachScope(scope: LogScope)

    override fun isEnabled(level: Int): Boolean

    /**
     * Returns true if the tag is enabled for this logger
     */
    fun isTagEnabled(tag: Any?): Boolean

    operator fun invoke(level: Int, message: LogMessage): Logger

    operator fun invoke(level: Int, message: Any?, vararg args: Any?): Logger

    operator fun invoke(level: Int, throwable: Throwable? = null, message: Any?, vararg args: Any?): Logger

    fun withTag(tag: Any?): Logger

    fun log(tag: String = this.tag, level: Int, message: LogMessage): Logger

    fun log(tag: String = this.tag, level: Int, message: Any?, vararg args: Any?): Logger

    fun log(
        tag: String = this.tag,
        level: Int,
        throwable: Throwable? = null,
        message: Any?,
        vararg args: Any?
    ): Logger

    /**
     * By default this only forwards to [withConverters], so whether earlier converters are kept
     * depends on that implementation.
     */
    fun addConverters(converters: Map<Class<out Any>, ValueFormatter2>): Logger {
        return withConverters(converters)
    }

    /**
     * Redeclared without a body because [log] returns this: the inherited default getter reading
     * log.tag would call itself forever.
     */
    override val tag: String

    /**
     * Routes this check to [isEnabled], so both agree unless an implementation
     * overrides one of them.
     */
    fun isLoggable(level: Int): Boolean {
        return isEnabled(level)
    }

    /**
     * Abstract for the same reason as [tag], since the inherited default reads log.level.
     */
    override val level: Int

    fun once(level: Int, message: LogMessage): Logger

    fun once(level: Int, message: Any?, vararg args: Any?): Logger

    fun once(level: Int, throwable: Throwable? = null, message: Any?, vararg args: Any?): Logger

    fun withLevel(level: Int?): Logger

    fun once(tag: String = this.tag, level: Int, message: LogMessage): Logger

    fun once(tag: String = this.tag, level: Int, message: Any?, vararg args: Any?): Logger

    fun once(
        tag: String = this.tag,
        level: Int,
        throwable: Throwable? = null,
        message: Any?,
        vararg args: Any?
    ): Logger

    fun dispose()

    /**
     * If [delegate] implements [Flushable], flushes it, ignoring any error.
     */
    override fun flush() {
        // Copied to a local so the smart cast to Flushable holds, because an interface property
        // may return a different value on each read.
        val delegate = delegate
        if (delegate is Flushable) {
            // Any Throwable from the delegate is swallowed, so flushing never propagates an error.
            try {
                delegate.flush()
            } catch (ignore: Throwable) {
                //noop
            }
        }
    }

    /**
     * The delegate that receives the log output.
     */
    val delegate: Logger2

    /**
     * getLogIfEnabled on a logger therefore checks and returns this same logger.
     */
    override val log: Logger
        get() = this

    override val child: Logger

    override val parent: Logger

    operator fun plus(tag: String): Logger

    override fun println(message: String)

}
