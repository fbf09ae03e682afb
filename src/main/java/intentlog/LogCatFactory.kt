/*
 * Builds LogCat-backed loggers: createProvider wraps a LogCatLogDelegate in a LogFactory with the
 * resolved tag and level, and createLog returns that provider's log.
 */
package intentlog

import logging.Logger2
import logging.ConfiguredLog
import logging.LogFactory
import logging.Logger

const val DEFAULT_LEVEL = 7

@JvmOverloads
fun createLog(level: Int = 5, baseTag: String? = "sampleapp", tag: String? = null): Logger = createProvider(level, baseTag, tag).log

@JvmOverloads
fun createProvider(level: Int = 5, baseTag: String? = "sampleapp", tag: String? = null): ConfiguredLog {
    // Defaults give level 5 and base tag "sampleapp".
    val factory = LogFactory(LogCatLogDelegate(), Logger2.resolveTag(baseTag = baseTag, tag = tag), level)

    return object : ConfiguredLog(factory) {
        override fun toString() = "LogCatProvider[$factory]"
    }
}
