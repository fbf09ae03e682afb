/*
 * Registers a receiver for the action's descriptor with only the state class in its mapper. It
 * forwards each state to the wrapped callback, and errors only when that callback is also an
 * ErrorHandler.
 */
package app.dispatch

import android.content.Context
import logging.LogProvider

/**
 * A handler that passes the state of an action to [callback]
 *
 * @see StateCallback
 */
internal class StateCallbackAdapter<S>(
    context: Context,
    action: CallRequest,
    logProvider: LogProvider? = null,
    val callback: StateCallback<S>,
    typeS: Class<S>
) : ActionReceiver(
    context, target = action.descriptor,
    logProvider = logProvider,
    mapper = {
        Triple(action, true, arrayOf<Class<*>>(typeS))
    }
), StateCallback<S>
{
    override fun handle(scope: Any?, ae: CallException?) {
        if (callback is ErrorHandler) callback.handle(scope, ae)
        else super.handle(scope, ae)
    }

    // A null state falls back to defaultState(), which itself defaults to null.
    @OnActionHandler
    override fun invoke(state: S?) = callback.invoke(state ?: callback.defaultState())

}
