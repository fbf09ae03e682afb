/*
 * Lets a scope object receive broadcast actions through its own methods, each found by reflection
 * and invoked with arguments read from the intent extras. The first read of the intent filter
 * scans the scope's methods, maps each resolved request through the mapper into an Entry, and keys
 * it in the shared actions map. register() builds that filter, registers the receiver and, for a
 * lone action, can schedule a timeout. A broadcast (onReceive) or a direct intent (onStart) then
 * reaches an Entry, which logs the delivery, converts the arguments, invokes the method and routes
 * failures to an error handler. A one-shot entry removes itself once it has run, and the receiver
 * is released after a delivery while a timeout is pending or once no entries are left.
 */
package app.dispatch

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import app.lifecycle.execute
import app.lifecycle.identityString
import app.lifecycle.scheduleTimeout
import app.lifecycle.traced
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap
import kotlin.LazyThreadSafetyMode
import logging.LogDelegate
import logging.Logger
import process.Affiliation
import process.ProcessInfo

public open class ActionReceiver : BroadcastReceiver, ErrorHandler {

    /**
     * Binds one action to one reflected method of the scope; once marks an entry that is dropped
     * from the map after its first delivery.
     */
    private inner class Entry(val action: CallRequest, val method: Method, val once: Boolean, types: Array<Class<*>>?) {

        /**
         * Explicit types from the mapper take precedence over the method's own parameter types and
         * decide how each bundle value is read.
         */
        private val types: Array<Class<*>> = if (types != null) types else method.parameterTypes

        /**
         * Produces "<action>=<methodName>", with ":1" appended for one-shot entries, for example
         * "A=onSync:1".
         */
        fun describe(identity: Boolean): String {
            var descr = "${action}=${method.name}"
            if (once) {
                descr += ":1"
            }
            return if (identity) identityString(descr) else descr
        }

        operator fun invoke(args: Bundle) {
            // A bundle that does not yield a record for this action is ignored; any error carried
            // by the record is still logged before it is rethrown.
            val (request, start, source, error) = ActionRouter.Record.read(action, enforceProcess, args) ?: return
            // Requests without a sequence number are dropped without logging or invoking anything.
            val sequence = request.sequence ?: return
            traced("r#${request.key}") {
                var completed = false
                try {
                    val log = getLog()
                    // A delivery that carries an error is logged at WARN; a normal delivery is
                    // logged at DEBUG.
                    val level = if (error != null) {
                        Log.WARN
                    } else {
                        Log.DEBUG
                    }
                    val affiliation = process.affiliation
                    if (log != null && log.isEnabled(level)) {
                        // The when branches are tested in order: the request's await state, then a
                        // carried error, then a negative sequence, then the default; only the last
                        // two branches depend on once.
                        val msg = when {
                            request.awaitState().first -> {
                                "__78A09F51DABBDCC4049BEE13A48293CA__"
                            }
                            error != null -> {
                                "__15753B9595FE30A5C8A81E7D72D612CC__"
                            }
                            sequence < 0 -> {
                                if (once) {
                                    "__AE0BBB70713DF7CC69EFAB3A33B95DC5__"
                                } else {
                                    "__349B5BF3F8CD4779F736F661F6D82041__"
                                }
                            }
                            else -> {
                                if (once) {
                                    "__4E7284DE70D0D81E7DD188A2282D0F6C0367598F4675FF8E75A7F34AE1F3396C__"
                                } else {
                                    ""
                                }
                            }
                        }
                        // The six placeholders are filled in order with the process, the source,
                        // the start value, the chosen text, the sequence and the request key.
                        val message = log.formatError(error, "%s__A6B425162A33DF86D548FA8DEE4F9696__%s__81A91850B70720E7695B775E75699E8B__%d__45703FD55F23C9E74F00AF4179009370__%s__25D894A16720952F1A404A4C94F4F265__%d__CDC63F16C650A892FB2C2DF1C6766CA3__%s",
                                arrayOf<Any?>(process, source, start, msg, sequence, request.key))
                        if (message != null) {
                            log.print(affiliation?.toString() ?: log.defaultTag(), level, message)
                        }
                    }
                    // Throwing here sends the carried error through the same catch and finally as
                    // an invocation failure, so it is reported and the record is still finished.
                    if (error != null) {
                        throw error
                    }
                    val argv = ArrayList<Any?>()
                    // length counts the parameters that are read from the bundle, which excludes a
                    // leading Context parameter.
                    var length = types.size
                    // A leading Context parameter is passed the receiver's application context.
                    if (length > 0 && Context::class.java.isAssignableFrom(types[0])) {
                        --length
                        argv.add(appContext)
                    }
                    for (i in 0 until length) {
                        val key = i.toString()
                        // Bundle keys are numbered from zero after a skipped Context. For types
                        // [Context, String, E], length becomes 2; key "0" maps to types[1] and key
                        // "1" maps to types[2].
                        val type = types[types.size - length + i]
                        argv.add(if (Enum::class.java.isAssignableFrom(type)) {
                            // Enum parameters are read as an int ordinal under "<key>.o". A
                            // missing value gives -1, which passes null to the method.
                            val ordinal = args.getInt("$key.o", -1)
                            if (ordinal >= 0) {
                                type.enumConstants?.get(ordinal)
                            } else {
                                null
                            }
                        } else {
                            if (Parcelable::class.java.isAssignableFrom(type)) {
                                args.getParcelable<Parcelable>(key)
                            } else {
                                // Any other type is passed through untyped. A missing key
                                // therefore yields null.
                                args.get(key)
                            }
                        })
                    }
                    // The method is called on scope, which is this receiver itself when no scope
                    // was supplied.
                    method.invoke(scope, *argv.toTypedArray())
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the target method in
                    // InvocationTargetException, so the cause is unwrapped for logging and for
                    // wrapping.
                    val cause = if (e is InvocationTargetException) e.cause else e
                    val log = getLog()
                    val affiliation = process.affiliation
                    if (log != null && log.isEnabled(Log.ERROR)) {
                        val message = log.formatError(cause, "__7C70E615B17E8E3F8545A558E88C332DD0D351DEB2D088D1991493A11105295B__%s__563119C54C4A0DB34CF800BF9804B698__%s__25D894A16720952F1A404A4C94F4F265__%s",
                                arrayOf<Any?>(this@ActionReceiver, action, cause))
                        if (message != null) {
                            log.print(affiliation?.toString() ?: log.defaultTag(), Log.ERROR, message)
                        }
                    }
                    // A CallException is passed on as it is. Any other throwable becomes a
                    // "!receive" CallException that carries the request, the method and the cause.
                    this@ActionReceiver.handle(this@ActionReceiver, if (e is CallException) {
                        e
                    } else {
                        CallException("!receive", request, method, cause)
                    })
                    Unit
                } finally {
                    // The record is finished on every path: success, rethrown error or invocation
                    // failure.
                    ActionRouter.Record.finish(process, request, getLog())
                    if (once) {
                        // Removes a one-shot entry. completed becomes true only when that removal
                        // leaves the map empty.
                        actions.remove(action.key)
                        completed = actions.isEmpty()
                    }
                    // Unregisters after the first delivery while a timeout is pending, which also
                    // cancels that timeout, or after the last one-shot entry has run.
                    if (pendingTimeout != null || completed) {
                        release()
                    }
                }
            }
        }

        override fun toString(): String {
            return describe(false)
        }
    }

    /**
     * Empty handler used when the scope does not implement ErrorHandler. Whatever the ErrorHandler
     * interface defines by default governs what it does.
     */
    private class DefaultErrorHandler : ErrorHandler {

    }

    private val appContext: Context

    private val errorHandler: ErrorHandler

    /**
     * Concurrent map from action key to Entry. It stays empty until the intent filter is first
     * built, and one-shot entries are removed from it as they run.
     */
    private val actions: MutableMap<String, Entry> = ConcurrentHashMap<String, Entry>()

    /**
     * Evaluating this populates actions as a side effect, so actions is empty until
     * getIntentFilter() has been called.
     */
    private val intentFilter: Lazy<IntentFilter>

    // Cancels the pending registration timeout, if one was scheduled.
    @Volatile
    private var pendingTimeout: Runnable?

    private val scope: Any

    private val process: ProcessInfo

    public val context: Context
        get() {
            return appContext
        }

    private val logProvider: LogDelegate?

    private val permission: String?

    private val enforceProcess: Boolean

    /**
     * Maps each resolved request to the request actually registered, an optional once override,
     * and optional parameter types.
     */
    private val mapper: (CallRequest) -> Triple<CallRequest, Boolean?, Array<Class<*>>?>

    /**
     * The constructors that take no mapper delegate here with the default mapper.
     */
    public constructor(context: Context?, scope: Any? = null, process: ProcessInfo, logProvider: LogDelegate? = null, permission: String? = null, enforceProcess: Boolean = ReceiverDefaults.defaultEnforceProcess(), mapper: (CallRequest) -> Triple<CallRequest, Boolean?, Array<Class<*>>?>) {
        this.pendingTimeout = null
        this.process = process
        this.logProvider = logProvider
        this.permission = permission
        this.enforceProcess = enforceProcess
        this.mapper = mapper
        // Stores the application context rather than the given one. A null context, or one without
        // an application context, fails at construction.
        appContext = context?.applicationContext ?: throw IllegalArgumentException("${process.affiliation} - no application context: $context")
        this.scope = if (scope != null) scope else this
        // When scope is null this test sees the receiver itself, so errorHandler === this and
        // handle() rethrows instead of delegating.
        this.errorHandler = if ((this.scope is ErrorHandler)) {
            this.scope as ErrorHandler
        } else {
            DefaultErrorHandler()
        }
        // Unsynchronized lazy value. The first thread to read it scans methods and fills actions.
        intentFilter = lazy(LazyThreadSafetyMode.NONE) {
            val klass: Class<*> = this@ActionReceiver.scope.javaClass
            // Only declared methods are scanned, including private ones; public methods, inherited
            // ones among them, are used only when the class declares none.
            val methods = klass.declaredMethods.ifEmpty {
                klass.methods
            }
            for (method in methods) {
                val merge = RemoteFactory.resolve(method, process.module, process.affiliation, false)
                if (merge.first != null) {
                    val (action, once, types) = mapper.invoke(merge.first!!)
                    // A null once from the mapper falls back to the once flag of a Call object
                    // returned by resolve, and otherwise to false.
                    val previous = actions.put(action.key, Entry(action, method, once ?: ((merge.second as? Call)?.once == true), types))
                    // Two methods that map to the same action key abort building the filter with
                    // IllegalStateException.
                    if (previous != null) {
                        throw IllegalStateException("duplication action: ${action.key}: $action ~= $previous")
                    }
                }
            }
            val filter = IntentFilter()
            for (action in actions.keys) {
                filter.addAction(action)
            }
            filter
        }
    }

    @JvmOverloads
    public constructor(context: Context?, scope: Any? = null, process: ProcessInfo, logProvider: LogDelegate? = null, permission: String? = null, enforceProcess: Boolean = ReceiverDefaults.defaultEnforceProcess()) : this(context, scope, process, logProvider, permission, enforceProcess, ReceiverDefaults.defaultMapper()) {
    }

    /**
     * Builds the ProcessInfo from module and affiliation and then follows the same path as the
     * other constructors.
     */
    @JvmOverloads
    public constructor(context: Context?, scope: Any? = null, module: String, affiliation: Affiliation, logProvider: LogDelegate? = null, permission: String? = null, enforceProcess: Boolean = ReceiverDefaults.defaultEnforceProcess()) : this(context, scope, ProcessInfo(module, affiliation), logProvider, permission, enforceProcess) {
    }

    /**
     * Lists the process and the current action keys, for example "P: [a, b]!" while a timeout is
     * pending.
     */
    public open fun describe(identity: Boolean): String {
        var descr = "$process: ${actions.keys}"
        if (pendingTimeout != null) {
            descr += "!"
        }
        return if (identity) identityString(descr) else descr
    }

    /**
     * Delegates to the scope's handler when there is one. Otherwise the CallException is thrown
     * back into the delivering Entry's traced block.
     */
    public override fun handle(scope: Any?, error: CallException) {
        val errorHandler = this.errorHandler
        if (errorHandler === this) {
            throw error
        }
        errorHandler.handle(scope, error)
    }

    @JvmOverloads
    public fun onStart(intent: Intent?, sequence: Int? = null, handler: Handler? = null): Boolean {
        if (intent != null) {
            val action = intent.action
            if (action != null) {
                val extras = intent.extras ?: return false
                if (sequence != null) {
                    // MIN_VALUE marks a missing original sequence; the stored value is only logged
                    // before it is overwritten.
                    val origin = extras.getInt("_${RemoteFactory.sequenceKey()}", Int.MIN_VALUE)
                    val log = getLog()
                    val affiliation = process.affiliation
                    if (log != null && log.isEnabled(Log.VERBOSE)) {
                        val message = log.format("__7F109DBE4B1BFF3CC0B6FEA1A229A2444C75907EB55763C20BFDAA6EBF09208D__%d__05A1BC2A9698BC7262DBCFCD44120576__%d__25D894A16720952F1A404A4C94F4F265__%s",
                                arrayOf<Any?>(sequence, origin, this))
                        if (message != null) {
                            log.print(affiliation?.toString() ?: log.defaultTag(), Log.VERBOSE, message)
                        }
                    }
                    extras.putInt("_${RemoteFactory.sequenceKey()}", sequence)
                }
                // An empty map causes a registration, which builds the filter and fills actions
                // before the lookup below.
                if (actions.isEmpty()) {
                    register(handler)
                }
                // Unlike onReceive's exact key lookup, this asks each entry's action whether it
                // matches and takes the first that does.
                val filter = actions.values.find { it.action.matches(action) } ?: return false
                // The entry runs through the handler via execute, so it may run later and on
                // another thread than the caller.
                handler.execute {
                    filter(extras)
                }
                return true
            }
        }
        return false
    }

    public fun getErrorHandler(): ErrorHandler {
        return errorHandler
    }

    public fun getIntentFilter(): IntentFilter {
        return intentFilter.value
    }

    public fun getLog(): Logger? {
        return logProvider?.getLog()
    }

    public fun getProcess(): ProcessInfo {
        return process
    }

    /**
     * Final, so subclasses cannot bypass the exact-key lookup; actions without an entry are
     * ignored.
     */
    public final override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        val extras = intent.extras ?: return
        actions[action]?.invoke(extras)
    }

    public fun register(handler: Handler? = null): ActionReceiver {
        return register(handler, null, null)
    }

    public fun register(handler: Handler? = null, timeout: Long?, onTimeout: Dispatcher?): ActionReceiver {
        // Without a handler, onReceive is dispatched on the main looper.
        val h = handler ?: Handler(Looper.getMainLooper())
        // On API 33 and above the receiver is registered as not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            appContext.registerReceiver(this, getIntentFilter(), permission, h, Context.RECEIVER_NOT_EXPORTED)
        } else {
            appContext.registerReceiver(this, getIntentFilter(), permission, h)
        }
        val log = getLog()
        val affiliation = process.affiliation
        if (log != null && log.isEnabled(Log.VERBOSE)) {
            val message = log.format("__1B04DC687FB27EEB9C9B0AC3C72C74FE470E079C372634AE2F33BDF5858D2580__%s", arrayOf<Any?>(this))
            if (message != null) {
                log.print(affiliation?.toString() ?: log.defaultTag(), Log.VERBOSE, message)
            }
        }
        // A timeout is scheduled only when a callback is given and exactly one action is
        // registered; the delay defaults to 2500 ms.
        if (onTimeout != null && actions.size == 1) {
            val name = actions.keys.first()
            val startTime = System.currentTimeMillis()
            val timeoutFun = h.scheduleTimeout(timeout ?: 2500L, getLog(), "t:$name") {
                traced("to#$name") {
                    val timeoutLog = getLog()
                    val timeoutAffiliation = process.affiliation
                    if (timeoutLog != null && timeoutLog.isEnabled(Log.WARN)) {
                        val message = timeoutLog.format("%s__A6B425162A33DF86D548FA8DEE4F9696__%s__E62937CFB1395F12F723274A2444ADBF__%d__2ED1494F0E65404A2AA45426E1105D95__%s",
                                arrayOf<Any?>(process, process.affiliation.label, System.currentTimeMillis() - startTime, name))
                        if (message != null) {
                            timeoutLog.print(timeoutAffiliation?.toString() ?: timeoutLog.defaultTag(), Log.WARN, message)
                        }
                    }
                    // On timeout the receiver unregisters itself before the callback is
                    // dispatched.
                    release()
                    onTimeout.dispatch(this@ActionReceiver)
                }
            }
            timeoutFun?.let {
                // The cancel runnable clears the field and removes the scheduled callback. The
                // cancel runnable, not the timeout, runs when release() runs first.
                pendingTimeout = Runnable {
                    pendingTimeout = null
                    h.removeCallbacks(it)
                }
            }
        }
        return this
    }

    public override fun toString(): String {
        return describe(true)
    }

    /**
     * Only logs at VERBOSE when the object is finalized.
     */
    public fun finalize() {
        val log = getLog()
        val affiliation = process.affiliation
        if (log != null && log.isEnabled(Log.VERBOSE)) {
            val message = log.format("__B3505E359AD29AB944CE26EE103EC605__%s", arrayOf<Any?>(this))
            if (message != null) {
                log.print(affiliation?.toString() ?: log.defaultTag(), Log.VERBOSE, message)
            }
        }
    }

    public fun release() {
        try {
            val log = getLog()
            val affiliation = process.affiliation
            if (log != null && log.isEnabled(Log.VERBOSE)) {
                val message = log.format("__4424E3E3C2070A22FBEE05E04933257D5FC7A0E2B6FB2186C9E719C8DB699763__%s", arrayOf<Any?>(this))
                if (message != null) {
                    log.print(affiliation?.toString() ?: log.defaultTag(), Log.VERBOSE, message)
                }
            }
            // Cancels a pending timeout before unregistering.
            pendingTimeout?.run()
            appContext.unregisterReceiver(this)
        } catch (e: Throwable) {
            val log = getLog()
            val affiliation = process.affiliation
            if (log != null && log.isEnabled(Log.WARN)) {
                val message = log.formatError(e, "__F657F546D951302656FB6EA7F14F0FFF871C9690590C1DB2CF312D3714521B82__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                        arrayOf<Any?>(this, e))
                if (message != null) {
                    log.print(affiliation?.toString() ?: log.defaultTag(), Log.WARN, message)
                }
            }
        }
    }
}
