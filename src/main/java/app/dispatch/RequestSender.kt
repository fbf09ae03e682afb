/*
 * Creates ActionReceiver objects for a process and runs a handler's work while answering the
 * action currently being routed. sendAndReply calls the send lambda and turns any failure into a
 * CallException. It then replies once to the current action through a fresh RemoteInvoker, and
 * finally may pass the error to the receiver's own handler.
 */
package app.dispatch

import android.content.Context
import process.Affiliation
import process.ProcessInfo
import logging.LogDelegate
import logging.LogMessage

/**
 * Wraps each request unchanged, leaving the flag and the class array null.
 */
fun getDefaultMapper(): (CallRequest) -> Triple<CallRequest, Boolean?, Array<Class<*>>?> = { Triple(it, null, null) }

fun getTripleMapper(): (CallRequest) -> Triple<CallRequest, Boolean?, Array<Class<*>>?> = getDefaultMapper()

val DEFAULT_FLAG: Boolean = true

@JvmOverloads
fun send(
    context: Context,
    scope: Any?,
    module: String?,
    affiliation: Affiliation?,
    logProvider: LogDelegate? = null,
    permission: String? = null,
    enforceProcess: Boolean = DEFAULT_FLAG
): ActionReceiver {
    return sendProcess(
        context = context,
        scope = scope,
        process = ProcessInfo(module, affiliation),
        logProvider = logProvider,
        permission = permission,
        enforceProcess = enforceProcess
    )
}

@JvmOverloads
fun sendProcess(
    context: Context,
    scope: Any?,
    process: ProcessInfo,
    logProvider: LogDelegate? = null,
    permission: String? = null,
    enforceProcess: Boolean = DEFAULT_FLAG
): ActionReceiver =
    ActionReceiver(
        context = context,
        scope = scope,
        process = process,
        logProvider = logProvider,
        permission = permission,
        enforceProcess = enforceProcess,
        mapper = getTripleMapper()
    )

fun <T : ActionReceiver, S> sendAndReply(
    receiver: T,
    handleAfterReply: Boolean = false,
    send: (T) -> S?,
): S? {
    // May be null, in which case no reply is sent and handled stays true.
    val request = ActionRouter.currentAction()
    val (result, ae) = try {
        send(receiver) to null
    } catch (e: Throwable) {
        val log = receiver.log
        val affiliation = receiver.process.affiliation
        // Logging happens only at level 6, and its tag is the affiliation when present, otherwise
        // the log's own tag.
        if (log != null && log.isLoggable(6)) {
            val message = log.format(
                e,
                "__0936D7B616F068BC95AC0F48C49851B049FD1DA590D9CC24CE11DF101B60911B__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                receiver,
                e
            )
            // A LogMessage goes to its own overload, anything else is logged as a plain message.
            if (message is LogMessage) {
                log.println(affiliation?.toString() ?: log.tag, 6, message)
            } else if (message != null) {
                log.println(affiliation?.toString() ?: log.tag, 6, message)
            }
        }
        // Other throwables are wrapped together with the current request, so the reply carries the
        // action that failed.
        null to if (e is CallException) e else CallException("!reply", request, cause = e)
    }
    // The reply carries the result, or the error when the result is null; the lambda's value,
    // handleAfterReply, is returned to sendOnce.
    var handled = request?.sendOnce {
        val invoker = RemoteInvoker(receiver.context, it.descriptor, receiver.errorHandler, receiver.log)
        invoker.handle(it, result ?: ae)
        handleAfterReply
    } ?: true
    // The receiver sees the error only when handled is true, which includes the case where there
    // is no current action.
    if (handled && ae != null) {
        receiver.handle(receiver, ae)
    }
    // Null on failure, and also when send itself returned null.
    return result
}
