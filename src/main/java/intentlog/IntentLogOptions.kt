package intentlog

import android.os.Handler
import logging.LogOptions
import logging.LogProvider

/**
 * Options of an [IntentLogDelegate]; the remaining log options are taken from [options].
 */
open class IntentLogOptions(
    val tag: String? = null,
    val sendMode: Boolean = true,
    val receiveMode: Boolean = false,
    val packageName: String? = null,
    val external: Boolean = packageName != null,  // export receiver only when an explicit package is given
    val permission: String? = null,
    val handler: Handler? = null,
    val logProvider: LogProvider? = null,
    val baseTag: String? = logProvider?.tag,
    private val options: LogOptions = LevelSet(),
): LogOptions by options {

    /**
     * Buffering stays off whatever the wrapped options say, and subclasses cannot turn it back on.
     */
    final override val bufferLimit: Nothing? = null

    final override val isBuffered: Boolean = false

    override fun toString() = "IntentLogOptions[${levelNames.nameOf(minLevel)}; $levelNames]"
}
