/*
 * Builds dynamic proxies whose interface calls go through a RemoteInvoker, and offers helpers for
 * asynchronous calls whose replies arrive through state or result callbacks. The proxy also
 * implements RemoteHandle and ErrorHandler, so the helpers can recover the invoker from either the
 * invoker itself or the proxy. mapExceptions and constantState wrap callbacks so that a
 * CallException can be turned into a callback state. callStatefulAsync and callStatefulAsync2 pass
 * the send lambda to the invoker's transceive and register an adapter that reads the reply into
 * the callback.
 */
package app.dispatch

import android.content.Context
import android.os.Handler
import java.lang.reflect.Proxy
import process.Affiliation
import process.ProcessInfo
import logging.LogDelegate

@JvmOverloads
fun <T> createProxy(
    context: Context,
    type: Class<T>,
    module: String?,
    affiliation: Affiliation?,
    logProvider: LogDelegate? = null,
    permission: String? = null,
    exceptionHandler: ErrorHandler? = null
): T =
    createProxyFromProcess(
        context = context,
        type = type,
        process = ProcessInfo(module, affiliation),
        logProvider = logProvider,
        permission = permission,
        exceptionHandler = exceptionHandler
    )

@JvmOverloads
fun <T> createProxyFromProcess(
    context: Context,
    type: Class<T>,
    process: ProcessInfo,
    logProvider: LogDelegate? = null,
    permission: String? = null,
    exceptionHandler: ErrorHandler? = null
): T {
    // Proxy.newProxyInstance accepts only interfaces, so a class is rejected here with the type in
    // the message.
    if (!type.isInterface) {
        throw IllegalArgumentException("!$type")
    }

    // Without a handler, an ErrorHandler that uses only the interface's default behaviour is
    // supplied.
    val target = exceptionHandler ?: object : ErrorHandler {}

    val callHandler = RemoteInvoker(
        context = context,
        process = process,
        errorHandler = target,
        logProvider = logProvider,
        referenceType = type,
        permission = permission
    )

    val proxy = Proxy.newProxyInstance(
        type.classLoader,
        arrayOf(type, RemoteHandle::class.java, ErrorHandler::class.java),
        callHandler
    )

    // The invoker has to exist before the proxy, so the proxy is handed to it afterwards, and
    // setTarget's return value is what the caller receives.
    return callHandler.setTarget(proxy)
}

/**
 * Accepts either the invoker itself or an object implementing RemoteHandle; anything else fails
 * the cast and throws.
 */
@Suppress("UNCHECKED_CAST")
fun <T> asSenderRef(target: Any?): RemoteInvoker<T> = target as? RemoteInvoker<T>
    ?: (target as RemoteHandle).asRemote()

fun <R, S : Any> mapExceptions(
    callback: ResultCallback<R, S>,
    exceptionState: (CallException) -> S?
): ResultCallback<R, S> {
    val target = callback
    return object : ResultCallback<R, S>, ErrorHandler {
        /**
         * The wrapped callback's default state is read once, when the wrapper is created.
         */
        private val initialState: S = target.defaultState()

        override fun defaultState(): S {
            return initialState
        }

        /**
         * A non-null mapped state is delivered with a null result; a null mapping falls back to
         * ErrorHandler's default handling.
         */
        override fun handle(scope: Any?, ae: CallException) {
            val state = exceptionState.invoke(ae)
            if (state != null) {
                target.invoke(null, state)
            } else {
                super<ErrorHandler>.handle(scope, ae)
            }
        }

        override fun toString(): String {
            return target.toString()
        }

        override fun invoke(result: R?, state: S) {
            target.invoke(result, state)
        }
    }
}

fun <S : Any> mapExceptions(
    callback: StateCallback<S>?,
    exceptionState: (CallException) -> S?
): StateCallback<S>? {
    // A null callback gives a null wrapper rather than a wrapper around nothing.
    val target = callback ?: return null
    return object : StateCallback<S>, ErrorHandler {
        private val initialState: S = target.defaultState()

        override fun defaultState(): S {
            return initialState
        }

        override fun handle(scope: Any?, ae: CallException) {

            val state = exceptionState.invoke(ae)
            if (state != null) {
                target.invoke(state)
            } else {
                super<ErrorHandler>.handle(scope, ae)
            }
        }

        override fun toString(): String {
            return target.toString()
        }

        override fun invoke(state: S) {
            target.invoke(state)
        }
    }
}

/**
 * Every CallException maps to the same state, so the default error handling is never reached.
 */
fun <R, S : Any> constantState(
    callback: ResultCallback<R, S>, state: S
): ResultCallback<R, S> = mapExceptions(callback) { state }

fun <S : Any> constantState(
    callback: StateCallback<S>?, state: S
): StateCallback<S>? = mapExceptions(callback) { state }

/**
 * Reified overloads that supply the class objects for the non-inline versions below.
 */
inline fun <T : Any, reified S : Any> callStatefulAsync(
    target: T,
    callback: StateCallback<S>?,
    timeout: Long? = null,
    handler: Handler? = null,
    noinline send: (T) -> Any?
): Any? = callStatefulAsync(target, S::class.java, callback, timeout, handler, send)

inline fun <T : Any, reified R : Any, reified S : Any> callStatefulAsync2(
    target: T,
    callback: ResultCallback<R, S>,
    timeout: Long? = null,
    handler: Handler? = null,
    noinline send: (T) -> Any?
): Any? = callStatefulAsync2(target, R::class.java, S::class.java, callback, timeout, handler, send)

@Suppress("UNCHECKED_CAST")
@JvmOverloads
fun <T : Any, S : Any> callStatefulAsync(
    target: T,
    stateType: Class<S>,
    callback: StateCallback<S>?,
    timeout: Long? = null,
    handler: Handler? = null,
    send: (T) -> Any?
): Any? {
    val sender = target as? RemoteInvoker<T> ?: (target as RemoteHandle).asRemote()
    // Default timeout is 2500 here, against 30000 in callStatefulAsync2.
    val timeoutOrDefault = timeout ?: 2500L
    // With no callback the send runs directly and its value is returned; any throwable is wrapped
    // as a CallException, passed to the invoker's handle, and Unit is returned.
    if (callback == null) {
        try {
            return send(target)
        } catch (ae2: Throwable) {
            val ae = if (ae2 is CallException) {
                ae2
            } else {
                CallException("!transceive", cause = ae2)
            }
            sender.handle(target, ae)
        }
        return Unit
    } else {
        // Callbacks wrapped by mapExceptions implement ErrorHandler, so the cast hands them to
        // transceive for error handling; plain callbacks pass null.
        return sender.transceive(timeoutOrDefault, send, callback as? ErrorHandler) { request ->
            val adapter = StateCallbackAdapter(
                sender.appContext, request.reply, sender.resolveLog(),
                callback, stateType
            )
            // The lambda given to register calls the callback with its default state.
            adapter.register(handler,
                timeoutOrDefault) {
                callback.invoke(callback.defaultState())
            }
        }
    }
}

@Suppress("UNCHECKED_CAST")
@JvmOverloads
fun <T : Any, R : Any, S : Any> callStatefulAsync2(
    target: T,
    resultType: Class<R>,
    stateType: Class<S>,
    callback: ResultCallback<R, S>,
    timeout: Long? = null,
    handler: Handler? = null,
    send: (T) -> Any?
): Any? {
    // Unlike callStatefulAsync, a callback is required here, so the call always goes through
    // transceive.
    val sender = target as? RemoteInvoker<T> ?: (target as RemoteHandle).asRemote()
    val timeoutOrDefault = timeout ?: 30000L
    return sender.transceive(timeoutOrDefault, send, callback as? ErrorHandler) { requestor ->
        val adapter = ActionCallbackAdapter(
            sender.appContext, requestor.reply, sender.resolveLog(),
            callback, resultType, stateType
        )
        adapter.register(handler,
            timeoutOrDefault) { rel ->
            callback.invoke(null, callback.defaultState())
        }
    }
}
