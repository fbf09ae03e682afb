/*
 * Bridges local logging and Android broadcasts. log() broadcasts each local LogEntry with an
 * InvocationInfo, and also emits it on the provider's logger. In receive mode, construction
 * registers an inner Receiver for the same "log:<tag>" action. That receiver unpacks incoming
 * extras and logs them on the same logger. Package, logger, tag and action are resolved lazily
 * from the options, and close() unregisters the receiver.
 */
package intentlog

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Parcelable
import java.io.Closeable
import log.InvocationInfo
import log.LogEntry
import logging.ContextNames
import logging.LogDelegate
import logging.LogOptions
import logging.LogScope
import logging.Logger
import logging.createLevelable

/**
 * LogDelegate that uses intents and broadcasts to send remote log messages.
 *
 * In send mode, local log entries are broadcast with the action "log:" followed by the tag,
 * restricted to the configured package and permission. In receive mode, a [Receiver] is
 * registered for that action and received messages are emitted on the log of the configured
 * log provider.
 *
 * Call [close] to unregister the receiver.
 *
 * @param application used to send the broadcasts and to register the receiver.
 */
class IntentLogDelegate(val application: Application, options: LogOptions = LevelSet()) : LogDelegate,
    Closeable {

    /**
     * Plain LogOptions are wrapped with IntentLogOptions defaults, so send mode is on and receive
     * mode is off.
     */
    val config = options as? IntentLogOptions
        ?: IntentLogOptions(options = options)

    private val packageNameLazy = lazy(LazyThreadSafetyMode.PUBLICATION) {
        config.packageName ?: application.packageName
    }
    val packageName: String by packageNameLazy

    private val logLazy = lazy(LazyThreadSafetyMode.PUBLICATION) {
        config.logProvider?.log?.atLevel(config.minLevel)
    }
    val log: Logger? by logLazy

    /**
     * Throws IllegalStateException when neither the options nor the provider supply a tag; action,
     * the receiver filter and toString all need it.
     */
    private val tagLazy = lazy(LazyThreadSafetyMode.PUBLICATION) {
        config.tag
            ?: config.logProvider?.tag
            ?: error("missing tag")
    }
    val tag: String by tagLazy

    private val actionLazy = lazy(LazyThreadSafetyMode.PUBLICATION) { "log:$tag" }
    val action: String by actionLazy

    @Volatile
    var failureCount: Int = 0

    /**
     * Registration runs during construction, so the receiver gets this delegate before the
     * constructor ends; fields declared above are already set. Any failure, including a missing
     * tag, leaves the receiver null.
     */
    @Suppress("LeakingThis")
    @Volatile private var receiver: Receiver? = config
        .takeIf(IntentLogOptions::receiveMode)
        ?.runCatching {
            this@IntentLogDelegate.Receiver().also { receiver ->
                val filter = IntentFilter(action)
                // From API 33 an export flag is required; external decides whether other apps may
                // deliver to it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    application.registerReceiver(
                        receiver,
                        filter,
                        config.permission,
                        config.handler,
                        if (config.external) Context.RECEIVER_EXPORTED else Context.RECEIVER_NOT_EXPORTED,
                    )
                } else {
                    application.registerReceiver(receiver, filter, config.permission, config.handler)
                }
            }
        }
        ?.getOrNull()

    /**
     * Only LogEntry tags without the remote flag are handled. The local logger gets the entry even
     * when send mode is off.
     */
    override fun log(scope: LogScope, tag: ContextNames, message: String, throwable: Throwable?, vararg args: Any?) {
        if (tag is LogEntry && !tag.remote) {
            if (config.sendMode) {
                val intent = Intent(action)
                    .setPackage(packageName)
                    .putExtra("tag", tag as Parcelable)
                    .putExtra("message", InvocationInfo(message, args, throwable))

                // Broadcast errors are swallowed and counted; the lock makes the increment atomic,
                // which @Volatile alone does not.
                runCatching { application.sendBroadcast(intent, config.permission) }.onFailure { synchronized(this) { failureCount++ } }
            }

            log?.emit(tag.name, tag.level, throwable, message, args)
        }
    }

    override val options: LogOptions
        get() = config

    override fun toString(): String {
        return "IntentLogDelegate[" +
                config.createLevelable().name +
                "; tag: " + tag +
                "; send-mode: " + config.sendMode +
                (if (config.sendMode && failureCount > 0) "; failed: $failureCount" else "")  +
                "; receive-mode: " + (config.receiveMode && receiver != null) + "]"
    }

    /**
     * Clearing the field first makes a repeated close a no-op; unregister errors are ignored.
     */
    override fun close() {
        receiver?.let {
            receiver = null

            runCatching { application.unregisterReceiver(it) }
        }
    }

    inner class Receiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Without a logger nothing can be emitted, so the receiver unregisters itself.
            val logger = log ?: return close()
            intent.extras?.apply {
                // The delegate's class loader is needed to unmarshal the LogEntry and
                // InvocationInfo parcelables.
                classLoader = IntentLogDelegate::class.java.classLoader
                // An Int "level" extra marks the plain-string form; otherwise the parcelable tag
                // and message sent by log() are expected.
                val level = get("level") as? Int
                if (level != null) {
                    if (logger.isEnabled(level)) {
                        getString("message")?.let {
                            logger.logDetailed(
                                getString("tag"),
                                level,
                                it,
                                get("process")?.toString(),
                                getString("thread")
                            )
                        }
                    }
                } else {
                    val tag = getParcelable<LogEntry>("tag") ?: return
                    if (logger.isEnabled(tag.level)) {
                        val messageObj = getParcelable<Parcelable>("message") as? InvocationInfo
                        messageObj?.let {
                            logger.logLazy(tag, it)
                        }
                    }
                }
            }
        }

        override fun toString() = "$log"
    }
}
