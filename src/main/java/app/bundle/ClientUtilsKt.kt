package app.bundle

import io.renbeza.client.Action
import io.renbeza.client.CapabilitiesUtil
import io.renbeza.client.Privileges
import io.renbeza.client.RequestUtil
import io.renbeza.client.domain.IntegratorEnvironment
import io.renbeza.client.meta.Require
import protocol.MessageId
import protocol.Protocol
import java.util.Locale

const val MAX_RETRY_COUNT = 5

const val ENABLED_FLAG = true
const val DISABLED_FLAG = false
const val ACTIVE_FLAG = true
const val INACTIVE_FLAG = false

private val NON_ALPHANUMERIC_REGEX = Regex("[^a-zA-Z0-9]")
private val SAFE_CHARS_REGEX = Regex("[^a-zA-Z0-9*+./=\\-_\\\\]")

private val EMPTY_PAIR: Pair<Int?, Any?> = null to null

val nonAlphanumericRegex: Regex
    get() = NON_ALPHANUMERIC_REGEX

val safeCharsRegex: Regex
    get() = SAFE_CHARS_REGEX

val emptyPair: Pair<Int?, Any?>
    get() = EMPTY_PAIR

/**
 * Only a QuarantineAction can block. A null validator, or any other kind of action, counts as
 * allowed.
 */
fun checkQuarantine(validator: ActionValidator<*>?): Boolean =
        (validator?.action as? QuarantineAction)?.isAllowed() ?: true

/**
 * Throws the failure with the given [message] after converting it to a platform failure whose native type is
 * dependent of the current [environment].
 *
 * @param environment the current platform environment
 * @param callbackId the callback identifier
 * @param message the optional message
 * @param detailedCode the optional detailed code
 * @param cause the optional cause of the failure
 */
fun throwFailure(environment: IntegratorEnvironment, callbackId: Int?, message: String?,
                 detailedCode: Int? = null, cause: Throwable? = null): Nothing {
    throw newFailure(environment, callbackId, message, detailedCode, cause)
}

/**
 * A Boolean handler is a fixed answer and is returned as is. Anything that is not an ActionParam
 * gives null, meaning no decision. The unchecked cast lets an argument of any type reach the
 * handler.
 */
fun invokeHandler(handler: Any?, request: Request2<*>, arg: Any?): Boolean? {
    if (handler is Boolean) return handler
    if (handler !is ActionParam<*>) return null
    return (handler as ActionParam<Any>).handler().invoke(request, arg)
}

/**
 * The prefix is added only for MAUI and Xamarin bindings. It is skipped when the name already
 * contains the platform name in any letter case, so a name is never prefixed twice.
 */
fun prefixName(environment: IntegratorEnvironment, name: String): String {
    if (environment.binding) {
        val platform = environment.platformName()
        if (!name.contains(platform, true)) {
            return RequestUtil.capitalize(platform, Locale.US) + name
        }
    }
    return name
}

/**
 * Returns true if the current platform is MAUI or Xamarin (see [newFailure]).
 */
val IntegratorEnvironment.binding: Boolean
    get() = this is IntegratorEnvironment.MauiEnvironment || this is IntegratorEnvironment.XamarinEnvironment

/**
 * Creates a new platform failure whose native type is dependent of the current [environment].
 *
 * @param environment the current platform environment
 * @param callbackId the callback identifier
 * @param message the optional message
 * @param detailedCode the optional detailed code
 * @param cause the optional cause of the failure
 */
fun newFailure(environment: IntegratorEnvironment, callbackId: Int?, message: String?,
               detailedCode: Int? = null, cause: Throwable? = null): CodedException =
        when (environment) {
            is IntegratorEnvironment.MauiEnvironment -> MauiException(callbackId, message, detailedCode, cause)
            is IntegratorEnvironment.XamarinEnvironment -> XamarinException(callbackId, message, detailedCode, cause)
            else -> CodedException(environment.platformName(), callbackId, message, detailedCode, cause)
        }

/**
 * The validator and protocol are ignored, so every caller gets the same message id.
 */
fun constantProtocol(messageId: MessageId): ProtocolResolver =
        object : ProtocolResolver {
            override fun resolve(validator: ActionValidator<*>, protocol: Protocol): MessageId = messageId
            override fun toString(): String = messageId.value()
        }

/**
 * The boundary is inclusive: a protocol equal to since already gets atLeast. toString always
 * reports atLeast, whatever protocol is in use.
 */
fun versionedProtocol(since: Protocol, atLeast: MessageId, below: MessageId): ProtocolResolver =
        object : ProtocolResolver {
            override fun resolve(validator: ActionValidator<*>, protocol: Protocol): MessageId =
                    if (protocol >= since) atLeast else below

            override fun toString(): String =
                    atLeast.value()
        }

/**
 * The returned lambda ignores its validator and checks privileges again on each call, not once at
 * creation.
 */
inline fun <reified A : Action<*>> privilegesFor(holder: Client2, vararg privileges: Privileges): (ActionValidator<A>) -> Privileges? =
        {
            firstGranted(holder, *privileges)
        }

/**
 * The set is both the result and the visited check. Only action types are added to it, so other
 * types reached by several paths are walked again. Nothing is added unless actionType is an
 * interface.
 */
fun collectTypes(actionType: Class<out Action<*>>, type: Class<*>, types: MutableSet<Class<out Action<*>>>) {

    // collect this type if it is a subtype of the base action type and the base action type is an interface
    if (actionType.isAssignableFrom(type) && actionType.isInterface) {
        // The cast is sound because isAssignableFrom was checked just above.
        @Suppress("UNCHECKED_CAST")
        types.add(type as Class<out Action<*>>)
    }

    // process interfaces (recursion)
    type.interfaces.forEach { if (!types.contains(it)) collectTypes(actionType, it, types) }

    // process super class (recursion)
    type.superclass?.let { if (!types.contains(it)) collectTypes(actionType, it, types) }

}

/**
 * The result includes type itself when it is an action subtype.
 */
fun collectSupertypes(actionType: Class<out Action<*>> = Action::class.java, type: Class<*>): Set<Class<out Action<*>>> {
    val types = mutableSetOf<Class<out Action<*>>>()
    collectTypes(actionType, type, types)
    return types
}

/**
 * Returns one of the given [privileges] associated with the given [holder].
 *
 * @param holder the holder of the privileges
 * @param privileges the privileges to resolve
 * @return one of the given privileges or nothing if not resolved
 */

fun firstGranted(holder: Client2, vararg privileges: Privileges): Privileges? {
    // The order of the arguments sets the preference, and the first granted one wins. An empty
    // list gives null.
    for (privilege in privileges) if (CapabilitiesUtil.contains(holder, privilege)) return privilege
    return null
}

fun collectRequiredPrivileges(action: Action<*>, actionType: Class<out Action<*>>): Set<Privileges> {
    // For a wrapper, the wrapped action type is inspected, so its Require annotations count and
    // the wrapper class's own do not.
    val type = if (action is ActionWrapper<*>) action.actionType else action.javaClass
    val ret = mutableSetOf<Privileges>()
    // The result is the union of Require privileges across the whole hierarchy, with duplicates
    // merged by the set.
    collectSupertypes(actionType, type).forEach { supertype ->
        supertype.getAnnotation(Require::class.java)?.let { ret.addAll(it.privileges) }
    }
    return ret
}

fun Action<*>.getRequiredPrivileges(actionType: Class<out Action<*>> = Action::class.java) =
        collectRequiredPrivileges(this, actionType)
