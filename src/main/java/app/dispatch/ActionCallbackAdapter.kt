/*
 * Wraps a two-argument ResultCallback in a receiver for the action's descriptor, passing the
 * result and state classes through its mapper. Errors reach the callback only if it also
 * implements ErrorHandler.
 */
package app.dispatch

import android.content.Context
import logging.LogProvider

internal class ActionCallbackAdapter<R, S>(
    context: Context,
    action: CallRequest,
    logProvider: LogProvider?,
    val callback: ResultCallback<R, S>,
    typeR: Class<R>,
    typeS: Class<S>
) : ActionReceiver(
    context,
    target = action.descriptor,
    logProvider = logProvider,
    mapper = {
        Triple(action, true, arrayOf<Class<*>>(typeR, typeS))
    }
), ResultCallback<R, S>
{
    override fun handle(scope: Any?, ae: CallException?) {
        if (callback is ErrorHandler) callback.handle(scope, ae)
        else super.handle(scope, ae)
    }

    // A null state is replaced by the callback's defaultState().
    @OnActionHandler
    override fun invoke(result: R?, state: S?) = callback.invoke(
        result,
        state ?: callback.defaultState()
    )
}
