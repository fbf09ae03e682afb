package app.dispatch

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until the PairResumer built here resumes with a (result, state) pair. The reified types
 * give the class objects passed to scheduleOn.
 */
suspend inline fun <T, reified R : Any, reified S : Any> T.sendForPair(
    ipcError: S,
    timeoutError: S,
    timeout: Long? = null,
    noinline send: T.() -> Any?
): Pair<R, S> = suspendCancellableCoroutine { cont ->
    // The receiver is either a sender itself or a reference to one
    val caller = this as? RemoteInvoker<*> ?: (this as ActionSenderRef).sender()
    // timeoutError becomes the resumer's default state. ipcError is bound separately.
    RemoteFactory.bindValue(PairResumer(timeoutError, cont, caller), ipcError).let {
        RemoteFactory.scheduleOn(this, R::class.java, S::class.java, it, timeout, null, send)
    }
}

/**
 * Same as sendForPair, but resumes with the state alone.
 */
suspend inline fun <T, reified S : Any> T.sendForState(
    ipcError: S,
    timeoutError: S,
    timeout: Long? = null,
    noinline send: T.() -> Any?
): S = suspendCancellableCoroutine { cont ->
    // The receiver is either a sender itself or a reference to one
    val caller = this as? RemoteInvoker<*> ?: (this as ActionSenderRef).sender()
    RemoteFactory.bindValue(StateResumer(timeoutError, cont, caller), ipcError).let {
        RemoteFactory.scheduleOn(this, S::class.java, it, timeout, null, send)
    }
}
