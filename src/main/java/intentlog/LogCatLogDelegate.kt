package intentlog

import android.util.Log
import log.LogEntry
import logging.Logger2
import log.timestampFormat
import logging.ContextNames
import logging.LogDelegate
import logging.LogOptions
import logging.LogScope
import logging.createLevelable
import java.util.Date

/**
 * Implementation of [LogDelegate] that forwards messages to the standard Android logger.
 *
 * @constructor creates the log delegate with the given options
 * @param options defines the log level and message format
 */
open class LogCatLogDelegate(override val options: LogOptions = LevelSet()): LogDelegate {
    /**
     * Built on first use and reused by toString.
     */
    val nameCompat by lazy { "LogCatLogDelegate[${options.createLevelable().name}]" }

    /** Returns the full name of the [tag] if the options include the caller, otherwise only its root. */
    open fun formatTag(scope: LogScope, tag: ContextNames, vararg args: Any?): String {
        return if (options.isCallerIncluded) {
            tag.name
        } else {
            tag.root
        }
    }

    override fun log(scope: LogScope, tag: ContextNames, message: String, throwable: Throwable?, vararg args: Any?) {
        Log.println(tag.level, formatTag(scope, tag, *args), formatMessage(scope, tag, message, throwable, *args))
    }

    open fun formatMessage(scope: LogScope, tag: ContextNames, message: String, throwable: Throwable?, vararg args: Any?): String {
        return if (options.isVerbose) {
                // A remote entry shows its origin before the thread only when tag.method differs
                // from this process, as "method::thread"; otherwise only the thread is shown.
                val callerID = if (tag is LogEntry && tag.isRemote) {
                    if (tag.method != Logger2.currentProcessId()) {
                        tag.method + "::" + tag.thread
                    } else {
                        tag.thread
                    }
            } else {
                // A local entry with a timestamp reads "thread ~formatted time", formatted under a
                // lock on the object timestampFormat() returns.
                if (tag.timestamp != null) {
                    tag.thread + " ~" + synchronized(timestampFormat()) { timestampFormat().format(
                        Date(tag.timestamp!!)
                    ) }
                } else {
                    tag.thread
                }
            }
            "$callerID\\ $message"
        } else message
    }

    override fun toString() = nameCompat
}
