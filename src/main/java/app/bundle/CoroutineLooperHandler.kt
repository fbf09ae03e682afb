/*
 * Runs the Runnable callbacks of messages sent to a looper-based handler on a coroutine dispatcher
 * instead of handling them directly. The context and dispatcher are held until dispose succeeds
 * and are then cleared. After that, and for any message without a callback, dispatchMessage closes
 * the handler instead of running anything.
 */
package app.bundle

import android.os.Looper
import android.os.Message
import android.util.Log
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

internal class CoroutineLooperHandler : LooperHandler {

    private var coroutineContext: CoroutineContext?
    private var dispatcher: CoroutineDispatcher?
    private var autoClose = false

    constructor(context: CoroutineContext,
            dispatcher: CoroutineDispatcher,
            name: String,
            threadNaming: Boolean) : super(name, threadNaming) {

        this.coroutineContext = context
        this.dispatcher = dispatcher
    }

    /**
     * References are cleared only when the base dispose reports success, so a failed dispose
     * leaves dispatching working.
     */
    override fun dispose(dump: Boolean): Boolean {
        if (super.dispose(dump)) {
            coroutineContext = null
            dispatcher = null
            return true
        }
        return false
    }

    override fun dispatchMessage(msg: Message) {
        val callback = msg.callback
        // Fields are copied to locals so the null checks and the dispatch see the same values.
        val coroutineContext = coroutineContext
        val dispatcher = dispatcher

        if (callback != null && coroutineContext != null && dispatcher != null) {
            try {
                dispatcher.dispatch(coroutineContext, callback)
            } catch (e: Exception) {
                log?.log(Log.ERROR, e, "Coroutine handler dispatch exception: %s", this)

                // When dispatch throws, the callback is handed to RunnableRecycler and the handler
                // is closed, so the exception does not propagate.
                RunnableRecycler.recycle(callback)
                close()
            }
        } else {
            close()
        }
    }

    override fun isForeignThread(): Boolean {
        // Always false once disposed, whatever thread asks.
        return !disposed && looper != Looper.myLooper()
    }

    override fun isAutoClose(): Boolean {
        // Nothing in this class sets autoClose, so this is always false.
        return autoClose
    }
}
