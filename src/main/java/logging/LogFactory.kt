package logging

import java.io.Flushable
import log.LogTag
import log.Loggers

/**
 * LogFactory locks a delegate and tag, so that individual loggers can be created with
 * specified scopes, tags, and levels while sharing the same [delegate].
 *
 * Loggers created through the factory use the factory's tag and level unless
 * they are given explicitly on creation.
 *
 * @property delegate the delegate to provide for the loggers
 * @property tag the tag to create all loggers with, if no tag is specified on their creation
 * @property level the level to create all newly created loggers with
 */
class LogFactory @JvmOverloads constructor(
    val delegate: Logger2,
    tag: String = Defaults.DEFAULT_TAG,
    level: Int = delegate.options.minLevel
) : Flushable {

    /**
     * Creates a factory whose tag is resolved from [baseTag] and [tag].
     *
     * @param delegate the delegate to provide for the loggers
     * @param baseTag the base tag
     * @param tag the tag appended to the base tag, if any
     * @param level the level to create all newly created loggers with
     */
    constructor(
        delegate: Logger2,
        baseTag: String = Defaults.DEFAULT_TAG,
        tag: String? = null,
        level: Int = delegate.options.minLevel
    ) : this(delegate, LogTag.resolve(baseTag = baseTag, tag = tag), level)

    /**
     * The tag to create all logger instances with.
     */
    var tag: String = tag

    /**
     * The level to create all logger instances with.
     */
    var level: Int = level

    /**
     * Create a new [Logger]
     *
     * @param scope the scope of the logger
     * @param tag the logger tag, passed along with the factory's tag.
     * @param level the logger's level. Defaults to the factory's level.
     *
     * @return the created [Logger] instance.
     */
    @JvmOverloads
    fun createLogger(
        scope: LogScope?,
        tag: String? = null,
        level: Int = this.level
    ): Logger {
        // The factory tag always goes along with the per-logger tag, so a logger given its own tag
        // still carries the factory tag. The level default reads [level] at each call, so changing
        // it affects only loggers created afterwards.
        return Loggers.createLogger(scope, this.tag, tag, level, delegate)
    }

    /**
     * If [delegate] implements [Flushable], flushes it, ignoring any error.
     */
    override fun flush() {
        (delegate as? Flushable)?.let {
            // Any Throwable from the delegate's flush, including Errors, is swallowed, so flushing
            // the factory never throws.
            try {
                it.flush()
            } catch (ignore: Throwable) {
                //noop
            }
        }
    }

    override fun toString(): String {
        // Reads the delegate's options on every call to show the level together with its name from
        // the level range.
        return "Factory[delegate: $delegate; tag: $tag; level: $level=${delegate.options.levelRange.nameOf(level)}]"
    }
}
