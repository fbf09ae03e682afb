/*
 * Adapts an ActionDelegate into an Action, RequestHandler and Handled by forwarding each request
 * lifecycle callback to the matching call on the delegate. The handler, action type and invalid
 * code are read from the delegate each time they are asked for, and nothing is cached here.
 * dispatchCallback is the one method that changes its arguments, by unwrapping held values before
 * passing them on.
 */
package app.bundle

import android.os.Handler
import io.renbeza.client.Action
import io.renbeza.client.ActionDelegate
import io.renbeza.client.ChunkedUtil
import io.renbeza.client.Failure
import io.renbeza.client.Handled
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.RequestOptions

internal open class ActionWrapper<R>(delegate: ActionDelegate) : Action<R>, RequestHandler, Handled {

    val delegate: ActionDelegate

    init {
        this.delegate = delegate
    }

    override fun getHandler(): Handler? {
        val callback = delegate
        // Returns null when the delegate is not Handled, so callers get no handler instead of an
        // error.
        return if (callback is Handled) callback.handler else null
    }

    internal fun dispatchCallback(request: Request, data: Any?, callback: Action.Callback<*>) {
        // Any callback passed here must be a ResponseCallback, or the cast throws
        // ClassCastException; its responseTo() value goes to the delegate along with the callback
        // itself.
        val responseTo = callback as ResponseCallback<*>
        // A ValueHolder is unwrapped only for the value argument, while ChunkedUtil.chunk still
        // receives the original data, holder included.
        val value = if (data is ValueHolder) data.value else data

        delegate.callOnCallback(request, value, ChunkedUtil.chunk(data), responseTo.responseTo(), responseTo)
    }

    internal val actionType: Class<out Action<*>>
        get() = delegate.type ?: Action::class.java

    internal val invalidCode: Int
        get() = delegate.invalid

    /**
     * Unlike the final callbacks, onSuccess, onFailure and onResult may be overridden by
     * subclasses, and each forwards to the delegate unchanged by default.
     */
    override fun onSuccess(request: Request, result: R) {
        delegate.callOnSuccess(request, result)
    }

    @Deprecated("As of 1.4.2, use RequestHandler.onFinal", ReplaceWith("onFinal"))
    final override fun onComplete(manager: Manager<*>, requestCode: Long?, request: Request, produced: Any?) {
        delegate.callOnComplete(manager, requestCode, request, produced)
    }

    final override fun onFinal(manager: Manager<*>, requestCode: Long?, request: Request, produced: Any?) {
        delegate.callOnFinal(manager, requestCode, request, produced)
    }

    override fun onFailure(manager: Manager<*>, request: Request, failure: Failure?) {
        delegate.callOnFailure(manager, request, failure)
    }

    open fun onResult(request: Request, result: R, failure: Failure?) {
        delegate.callOnResult(request, result, failure)
    }

    final override fun onRequest(request: Request) {
        delegate.callOnRequest(request)
    }

    final override fun onAbort(request: Request, aborted: Boolean, failure: Failure?) {
        delegate.callOnAbort(request, aborted, failure)
    }

    final override fun onProcessing(request: Request, update: String?) {
        delegate.callOnProcessing(request, update)
    }

    final override fun onRequestOptions(request: Request, options: RequestOptions?) {
        delegate.callOnRequestOptions(request, options)
    }

    /**
     * Uses the delegate's text, so logs show the delegate and not the wrapper.
     */
    override fun toString(): String {
        return delegate.toString()
    }
}
