/*
 * Holds the argument slots and the action type for one action call, checks them as they are set,
 * and routes request lifecycle events to hooks that subclasses can override. Arguments are filled
 * through arg with 1-based indexes. initType then fixes the action type, after which no more
 * arguments are accepted, and argTyped reads the values back with type checks. Problems are
 * recorded as bits in invalid and reported through ExceptionHolder, and toString renders those
 * bits and the offending arguments. The on-prefixed hooks mostly forward to the request handler
 * found in the client options, while the callOn-prefixed hooks throw unless a subclass overrides
 * them.
 */
package io.renbeza.client

import app.bundle.ExceptionHolder
import app.bundle.IdFormatter
import app.bundle.isType
import app.bundle.prefixName
import app.bundle.throwFailure
import app.lifecycle.render
import io.renbeza.client.domain.IntegratorEnvironment
import kotlin.LazyThreadSafetyMode.NONE

open class ActionDelegate(
    private val arity: Int,
) : CallbackDelegate() {

    /**
     * Captured in onRequest and used only when rendering the string form; null until a request has
     * started.
     */
    private var requestCode: Long? = null

    /**
     * Set by initType; while it is non-null, arg rejects every further argument.
     */
    internal var type: Class<out Action<*>>? = null
        private set

    /**
     * Built on first use by createEnvironment, without locking (NONE); read by the string form and
     * by the onCallback and onSuccess failures.
     */
    internal val environment: IntegratorEnvironment by lazy(NONE) {
        createEnvironment()
    }

    /**
     * Every slot starts as an Unused marker, so a stored null can be told apart from a slot that
     * was never set; the list size equals arity.
     */
    private val args: ArrayList<Any?> = ArrayList<Any?>(arity).apply {
        repeat(arity) {
            add(Unused(it))
        }
    }

    // Bit 0 flags an invalid delegate, bit (index + 1) an invalid argument at index.
    internal var invalid = 0b0000_0001
        private set

    /**
     * An index outside 0 until arity yields a fresh Unused instead of throwing, so callers treat
     * it as a slot that was never set.
     */
    private fun getArg(index: Int) = try {
        args[index]
    } catch (_: Exception) {
        Unused(index)
    }

    /**
     * Returns the value at index i cast to T, or null when the slot is unset, already flagged,
     * null, or of the wrong type. A null where nullable is false, or a value failing isType, sets
     * the slot's bit, so later reads of that slot also return null.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> argTyped(i: Int, c: Class<T>, nullable: Boolean = true): T? {

        val value = getArg(i)
        val bit = bit(i)
        // A slot counts as bad only when its own bit is already set in invalid.
        val bad = invalid != 0 && bit != 0 && (invalid and bit) == bit

        if (!bad && value !is Unused) {

            if (value == null) {

                if (nullable) {
                    return null
                }

                invalid = invalid or bit

            } else {

                if (isType(c, value)) {
                    return value as T
                }

                invalid = invalid or bit

            }
        }

        return null
    }

    /**
     * One-based wrappers over argTyped for slots one to six; a slot past arity reads as Unused and
     * returns null.
     */
    internal fun <T> arg1(type: Class<T>, nullable: Boolean = true): T? = argTyped(0, type, nullable)
    internal fun <T> arg2(type: Class<T>, nullable: Boolean = true): T? = argTyped(1, type, nullable)
    internal fun <T> arg3(type: Class<T>, nullable: Boolean = true): T? = argTyped(2, type, nullable)
    internal fun <T> arg4(type: Class<T>, nullable: Boolean = true): T? = argTyped(3, type, nullable)
    internal fun <T> arg5(type: Class<T>, nullable: Boolean = true): T? = argTyped(4, type, nullable)
    internal fun <T> arg6(type: Class<T>, nullable: Boolean = true): T? = argTyped(5, type, nullable)

    /**
     * Bit 0 is reserved for the delegate itself, so slot 0 maps to 0b10, slot 1 to 0b100, and so
     * on.
     */
    private fun bit(index: Int) = 1 shl (index + 1)

    private fun toStringified(name: String, stack: String?): String {

        val prefixed = prefixName(environment, name)

        return try {

            // When invalid is 0, only requestCode and stack are rendered; otherwise arity, the
            // flag bits and the flagged arguments are added.
            if (invalid == 0) {

                render(
                    prefixed, null, arrayOf<Any?>(
                        requestCode,
                        stack,
                    )
                )

            } else {

                // Shows an argument only when its bit is set. A null value shows as the text null,
                // an unset slot as its Unused marker such as 2?, and anything else as
                // <value>:qualified class name.
                fun arg(i: Int): Any? {

                    val flags = invalid
                    val equals = bit(i)
                    val mask = flags and equals

                    return if (flags == 0 || equals == 0 || mask != equals) null else {
                        getArg(i).let {
                            when (it) {
                                null -> "null"
                                is Unused -> it
                                else -> "<$it>:${it::class.qualifiedName}"
                            }
                        }
                    }
                }

                // The flags are padded to arity + 1 digits. For arity 3 and invalid 0b101 (slot 1
                // bad, delegate bad), the text is 0101.
                render(
                    prefixed, null, arrayOf<Any?>(
                        requestCode,
                        stack,
                        arity,
                        "" + Integer.toBinaryString(invalid).padStart(arity + 1, '0'),

                        arg(0),
                        arg(1),
                        arg(2),
                        arg(3),
                        arg(4),
                    ), true
                )
            }

        } catch (_: Throwable) {
            // Any failure while rendering falls back to the prefixed name alone.
            prefixed
        }
    }

    /**
     * Reports through ExceptionHolder with the delegate, the reason, the unrecoverable flag and a
     * code; this class passes 1006 for argument errors and 1005 for type errors.
     */
    private fun fail(
        reason: Any?,
        unrecoverable: Boolean,
        code: Int
    ) = ExceptionHolder.report(this, reason, unrecoverable, code)

    /**
     * Stores arg in slot i, counted from 1. It reports and returns false when the type is already
     * set, when i is below 1, when a non-null value goes past arity, or when the slot is already
     * filled, even with an equal value. A null past arity is ignored and returns true.
     */
    fun arg(i: Int, arg: Any?): Boolean {

        val index = i - 1
        var exception: Any? = null

        val existingType = type
        if (existingType != null) {
            exception = "action type already set: $existingType"

        } else if (index >= 0) {
            if (index >= arity) {
                if (arg != null) {
                    exception = "unexpected arg: $i >= $arity: $arg"
                }
            } else {
                if (getArg(index) is Unused) {
                    try {
                        args[index] = arg
                    } catch (ex: Exception) {
                        exception = ex
                    }
                } else {
                    val existingArg = getArg(index)
                    exception = "arg already set: $i = $existingArg !~ $arg"
                }
            }
        } else {
            exception = "invalid arg index: $i < 1: $arg"
        }

        if (exception != null) {

            // Sets the slot's bit plus bit 0; for i = 2, an existing 0b1 becomes 0b101, which
            // initType will not clear.
            invalid = bit(index) or invalid or 1
            fail(exception, true, 1006)

            return false
        }

        return true
    }

    /**
     * Accepts a non-null class that implements Action once; passing the same class again returns
     * true without any change. A different class after one is set marks bit 0 and reports 1005; a
     * non-Action class and null also report 1005. Each of these returns false.
     */
    fun initType(
        type: Class<out Action<*>>?
    ): Boolean {

        if (type != null) {

            val typ = this.type

            if (type == typ) {
                return true
            }

            var bad = 0

            val temp = if (typ != null) {
                invalid = invalid or 0b0000_0001
                bad = 1005
                "action type already set: $type != $typ"

            } else if (!Action::class.java.isAssignableFrom(type)) {
                bad = 1005
                "action type illegal: $type"

            } else {
                this.type = type

                // Clears invalid only when no argument bit is set, so the initial 0b1 becomes 0
                // while 0b101 stays.
                if (invalid <= 1) {
                    invalid = 0
                }

                return true
            }

            fail(temp, true, bad)

            return false
        }

        fail("action type is null", true, 1005)
        return false
    }

    /**
     * The callOn hooks have no base behaviour and throw AbstractMethodError; a subclass must
     * override each one its caller invokes.
     */
    open fun callOnAbort(request: Request, aborted: Boolean, failure: Failure?) {
        throw AbstractMethodError("!d:320")
    }

    open fun callOnCallback(
        request: Request,
        data: Any?,
        chunk: ChunkedList.Chunk?,
        callbackId: Int,
        callback: Action.Callback<out Any>
    ) {
        throw AbstractMethodError("!dc:$callbackId")
    }

    open fun callOnComplete(manager: Manager<*>, requestCode: Long?, request: Request, produced: Any?) {
        throw AbstractMethodError("!d:340")
    }

    open fun callOnFailure(manager: Manager<*>, request: Request, failure: Failure) {
        throw AbstractMethodError("!d:110")
    }

    open fun callOnFinal(manager: Manager<*>, requestCode: Long?, request: Request, produced: Any?) {
        throw AbstractMethodError("!d:350")
    }

    open fun callOnProcessing(request: Request, update: String?) {
        throw AbstractMethodError("!d:330")
    }

    open fun callOnRequest(request: Request) {
        throw AbstractMethodError("!d:300")
    }

    open fun callOnRequestOptions(request: Request, options: RequestOptions) {
        throw AbstractMethodError("!d:310")
    }

    open fun callOnResult(request: Request, result: Any?, failure: Failure?) {
        throw AbstractMethodError("!d:345")
    }

    open fun callOnSuccess(request: Request, result: Any?) {
        throw AbstractMethodError("!d:100")
    }

    /**
     * Both flags default to false; a subclass overrides them to opt in.
     */
    open val earlyResult: Boolean
        get() = false

    open val processingUpdates: Boolean
        get() = false

    /**
     * The default hooks look up the request handler for this delegate in the client options and
     * forward the event; when no handler is found, the event is dropped.
     */
    open fun onAbort(request: Request, aborted: Boolean, failure: Failure?) {
        ClientUtil.requestHandler(request.manager.client.clientOptions, this)
            ?.onAbort(request, aborted, failure)
    }

    open fun onCallback(
        request: Request,
        data: Any?,
        chunk: ChunkedList.Chunk?,
        callbackId: Int,
        callback: Action.Callback<out Any>
    ) {
        // Raises a failure addressed to the callback's responseTo id with code 1004, so a callback
        // reaching a delegate that does not override this always fails.
        environment.throwFailure(
            callback.responseTo(),
            "app must handle callback: ${IdFormatter.format(callbackId)} - $request",
            1004
        )
    }

    @Deprecated("As of 1.4.2, use RequestHandler.onFinal", ReplaceWith("onFinal"))
    open fun onComplete(manager: Manager<*>, requestCode: Long?, request: Request, produced: Any?) {
        ClientUtil.requestHandler(manager.client.clientOptions, this)
            ?.onComplete(manager, requestCode, request, produced)
    }

    /**
     * Unless overridden, turns the failure into an exception for the request.
     */
    open fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
        failure.raiseFailureException(request)
    }

    open fun onFinal(manager: Manager<*>, requestCode: Long?, request: Request, produced: Any?) {
        ClientUtil.requestHandler(manager.client.clientOptions, this)
            ?.onFinal(manager, requestCode, request, produced)
    }

    open fun onProcessing(request: Request, update: String?) {
        ClientUtil.requestHandler(request.manager.client.clientOptions, this)
            ?.onProcessing(request, update)
    }

    /**
     * Records requestCode before forwarding, so later string forms include it.
     */
    open fun onRequest(request: Request) {
        requestCode = request.requestCode
        ClientUtil.requestHandler(request.manager.client.clientOptions, this)
            ?.onRequest(request)
    }

    open fun onRequestOptions(request: Request, options: RequestOptions) {
        ClientUtil.requestHandler(request.manager.client.clientOptions, this)
            ?.onRequestOptions(request, options)
    }

    /**
     * Results are ignored unless a subclass overrides this.
     */
    open fun onResult(request: Request, result: Any?, failure: Failure?) {}

    /**
     * Without an override, a success is raised as a failure with id 100 and code 1004.
     */
    open fun onSuccess(request: Request, result: Any?) {
        environment.throwFailure(100, "app must handle success: $request", 1004)
    }

    fun stringify(name: String): String = toStringified(name, null)

    fun stringify(name: String, payload: String?): String = toStringified(name, payload)

    /**
     * Uses the action type's simple name, or ? before initType has succeeded.
     */
    override fun toString(): String = stringify(type?.simpleName ?: "?")

    /**
     * Marks a slot that was never set; prints its one-based position followed by ?, so index 1
     * prints 2?.
     */
    class Unused(i: Int) {

        private val index = i + 1

        override fun toString() = index.toString() + "?"
    }

}
