/*
 * Maps a reflected method to a CallRequest and the annotation that produced it, for use both when
 * sending and when handling actions. resolveAnnotation asks findAnnotation about the method itself
 * first. For a class method it then asks about the method with the same signature on each directly
 * implemented interface. Every miss ends in EMPTY_PAIR.
 */
package app.dispatch

import java.lang.reflect.Method
import process.Affiliation
import process.ProcessInfo

// Boxed String.hashCode() values, e.g. of "exception", "reply", "sender" and "sent".
val HASH_1349547969: Any = 1349547969
val REPLY_HASH: Any = 108401386
val SENT_HASH: Any = 3526552
val HASH_MINUS_1094760470: Any = -1094760470
val SENDER_HASH: Any = -905962955
val EXCEPTION_HASH: Any = 1481625679

/**
 * Shared "nothing found" result; callers test its first element for null.
 */
val EMPTY_PAIR: Pair<Nothing?, Nothing?> = null to null

fun resolveAnnotation(
    method: Method,
    module: String?,
    affiliation: Affiliation?,
    send: Boolean
): Pair<CallRequest?, Annotation?> {
    val found = findAnnotation(method, module, affiliation, send)
    if (found.first != null) return found
    // Only the declaring class's direct interfaces are searched, not superclasses or
    // superinterfaces of those interfaces.
    val root = method.declaringClass
    if (!root.isInterface) {
        root.interfaces.forEach { iface ->
            if (iface.isAssignableFrom(root)) {
                // An interface without a matching method makes getDeclaredMethod throw, and that
                // failure is ignored so the next interface is tried.
                try {
                    val resolved =
                        findAnnotation(
                            iface.getDeclaredMethod(method.name, *method.parameterTypes),
                            module,
                            affiliation,
                            send
                        )
                    if (resolved.first != null) return resolved
                } catch (_: Throwable) {
                }
            }
        }
    }
    return EMPTY_PAIR
}

/**
 * Same lookup as resolveAnnotation, with module and affiliation taken from the ProcessInfo.
 */
fun resolveProcessAnnotation(
    method: Method,
    process: ProcessInfo,
    send: Boolean
): Pair<CallRequest?, Annotation?> =
    resolveAnnotation(
        method = method,
        module = process.module,
        affiliation = process.affiliation,
        send = send
    )

fun findAnnotation(
    method: Method,
    module: String?,
    affiliation: Affiliation?,
    send: Boolean
): Pair<CallRequest?, Annotation?> {
    var result: Pair<String?, Annotation?>? = null
    // ComponentAction takes precedence and returns at once, using the component's qualified class
    // name as the action and carrying its flags.
    method.getAnnotation(ComponentAction::class.java)?.let {
        val targetType = it.component
        val request = CallRequest(
            action = targetType.qualifiedName,
            component = targetType.java,
            flags = it.flags,
            module = module,
            affiliation = affiliation
        )
        return request to it
    }
    // When sending, ActionMarker is read, otherwise OnActionHandler; a nonzero code wins over the
    // action text, so code 42 yields action "42".
    if (send) {
        method.getAnnotation(ActionMarker::class.java)?.let {
            result = (if (it.code != 0) it.code.toString() else it.action) to it
            if (result == null) result = EMPTY_PAIR
        } ?: run { result = EMPTY_PAIR }
    } else {
        method.getAnnotation(OnActionHandler::class.java)?.let {
            result = (if (it.code != 0) it.code.toString() else it.action) to it
            if (result == null) result = EMPTY_PAIR
        } ?: run { result = EMPTY_PAIR }
    }
    // ProxyAction is consulted only when the send/receive annotation gave no action.
    if (result?.first == null) {
        method.getAnnotation(ProxyAction::class.java)?.let { a ->
            val action = if (a.code != 0) a.code.toString() else a.action
            result = action to a
        }
    }
    val action = result?.first
    if (action != null) {
        // A blank action is replaced by a name built from the signature, e.g. run(int, String) in
        // class a.B becomes "a.B-run-int-java.lang.String".
        val finalAction = if (action.isBlank()) method.declaringClass.name + "-" + method.name +
                "-" + method.parameterTypes.joinToString("-") { parameter -> parameter.name } else action
        return CallRequest(
            action = finalAction,
            module = module,
            affiliation = affiliation,
        ) to result?.second
    }
    return EMPTY_PAIR
}
