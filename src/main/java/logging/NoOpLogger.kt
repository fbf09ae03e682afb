/*
 * Supplies a Logger2 whose log call discards every event, with options built on LogLevels.DEFAULT,
 * zero buffer size and strict handling off.
 */
package logging

import intentlog.LogLevels

/**
 * A [Logger2] that does nothing
 */
internal class NoOpLogger : Logger2 {

    override val options: LogOptions = NoOpOptions()
    /**
     * Ignores all arguments, so nothing is formatted or written.
     */
    override fun log(
        scope: LogScope,
        tag: LogEvent,
        message: String,
        throwable: Throwable?,
        vararg args: Any?
    ) = Unit

    class NoOpOptions : LogOptions {
        val range = LogLevels.DEFAULT
        override val levelRange: LevelSet
            get() = range
        override var bufferSize: Int? = 0
        override var isStrict: Boolean = false
    }
}
