package intentlog

import android.app.Application
import android.content.Context
import android.os.Handler
import logging.Logger2
import logging.ConfiguredLog
import logging.LogFactory
import logging.LogProvider
import logging.Logger

/**
 * Creates a [ConfiguredLog] that sends its log messages as intent broadcasts on the given [tag].
 *
 * Without a [level], the level of the [logProvider] is used, or 5 if there is no provider.
 */
@JvmOverloads
fun Context.createSenderProvider(
    logProvider: LogProvider? = null,
    level: Int? = null,
    baseTag: String? = logProvider?.tag,
    tag: String?,
    external: Boolean = false,
    permission: String? = null,
): ConfiguredLog = createProvider(
    IntentLogOptions(
        tag = tag,
        sendMode = true,
        external = external,
        permission = permission,
        logProvider = logProvider,
        baseTag = baseTag,
        options = LevelSet(minLevel = level ?: logProvider?.level ?: 5)
    )
)

/**
 * Creates a [ConfiguredLog] that receives log messages sent as intent broadcasts on the given
 * [tag] and emits them on the log of the [logProvider].
 *
 * Without a [level], the level of the [logProvider] is used.
 */
@JvmOverloads
fun Context.createReceiverProvider(
    logProvider: LogProvider,
    level: Int? = null,
    tag: String?,
    external: Boolean = false,
    permission: String? = null,
    handler: Handler? = null,
): ConfiguredLog = createProvider(
    IntentLogOptions(
        tag = tag,
        sendMode = false,
        receiveMode = true,
        external = external,
        permission = permission,
        handler = handler,
        logProvider = logProvider,
        options = LevelSet(minLevel = level ?: logProvider.level)
    )
)

/**
 * applicationContext must be an Application, or the cast throws ClassCastException.
 */
fun Context.createProvider(options: IntentLogOptions): ConfiguredLog {
    // The delegate gets the full options while the factory gets the resolved tag and minLevel
    // separately.
    val factory = LogFactory(
        IntentLogDelegate(applicationContext as Application, options),
        Logger2.resolveTag(baseTag = options.baseTag, tag = options.tag),
        options.minLevel
    )
    return object : ConfiguredLog(factory) {
        override fun toString() = "IntentLogProvider[$factory]"
    }
}

/**
 * Returns only the log of createSenderProvider; level falls back to the provider level, then to 5.
 */
@JvmOverloads
fun Context.createSenderLog(
    logProvider: LogProvider? = null,
    level: Int? = null,
    baseTag: String? = logProvider?.tag,
    tag: String?,
    external: Boolean = false,
    permission: String? = null,
): Logger = createSenderProvider(logProvider, level, baseTag, tag, external, permission).log

/**
 * The broadcast receiver is registered as soon as this runs, because the delegate registers it in
 * its constructor.
 */
@JvmOverloads
fun Context.createReceiverLog(
    logProvider: LogProvider,
    level: Int? = null,
    tag: String?,
    external: Boolean = false,
    permission: String? = null,
    handler: Handler? = null,
): Logger = createReceiverProvider(logProvider, level, tag, external, permission, handler).log

/**
 * Whether this sends, receives or does both depends entirely on the given options.
 */
fun Context.createLog(options: IntentLogOptions): Logger = createProvider(options).log
