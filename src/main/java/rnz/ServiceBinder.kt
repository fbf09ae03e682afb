/*
 * Manages an Android bound-service connection by walking a queue of candidate intents. connect()
 * or bindWithArg() fill the queue from an argument, and bind() hands the head intent to
 * bindService(). When that call is refused, throws SecurityException or times out,
 * bindWithReason() drops the head and tries the next intent. Two samples track progress:
 * bindingIntent is set before bindService() is called and boundIntent only once it returns true,
 * and unbind() clears both so stale timeouts and later binds see an idle binder. BoundConnection
 * receives the system callbacks, builds the client connection through the delegate, watches the
 * binder for death and routes each loss through handleLoss(), which reports it and unbinds.
 */
package rnz

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import android.os.RemoteException
import logging.Levelable
import logging.LogMessage
import logging.Logger
import logging.ValueFormatter2
import app.lifecycle.Named
import app.lifecycle.Options
import app.lifecycle.Sample
import app.lifecycle.ValueSample
import app.lifecycle.post
import app.lifecycle.postDelayed
import app.lifecycle.runAsync
import app.lifecycle.stateString
import kotlin.text.Regex
import java.util.LinkedList
import java.util.Locale
import vhv.ServiceResolver

// Builds the message only when the level is enabled, then logs it under the logger's tag.
private inline fun Logger?.logIfLoggable(level: Int, build: (Logger) -> Any?) {
    // Nothing is built when the logger is null or the level is off, so the lambda's formatting
    // cost is paid only for records that will be written.
    if (this != null && isLoggable(level)) {
        val message = build(this)
        // A null result from the builder writes nothing; a LogMessage and any other value both go
        // to the same log call.
        if (message is LogMessage) {
            log(tag(), level, message)
        } else if (message != null) {
            log(tag(), level, message)
        }
    }
}

// Binds to a service through a queue of candidate intents, moving on to the
// next intent whenever a bind attempt fails or times out.
class ServiceBinder<C : Connection>(
        private val options: ServiceConfig,
        private val delegate: ConnectionDelegate<C>
    ) {
    /**
     * Wraps the configured logger so that ComponentName and Intent arguments in log messages are
     * rendered through the config's labelOf() and toString() instead of their default string
     * forms.
     */
    private val log: Logger =
            options.getLog().withFormatters(
                mapOf(
                    ComponentName::class.java to
                        object : ValueFormatter2() {
                            // Registered under the ComponentName key, so the cast matches the
                            // class this formatter is keyed to.
                            override fun formatValues(
                                locale: Locale,
                                levelable: Levelable,
                                level: Int,
                                tag: String,
                                value: Any,
                                alternate: Boolean,
                                index: Int?
                            ) = options.labelOf(value as ComponentName)
                        },
                    Intent::class.java to
                        object : ValueFormatter2() {
                            override fun formatValues(
                                locale: Locale,
                                levelable: Levelable,
                                level: Int,
                                tag: String,
                                value: Any,
                                alternate: Boolean,
                                index: Int?
                            ) = options.toString(value as Intent)
                        }
                )
            )

    // Lowercased service name, prepended to reasons by describe().
    private val name = options.getName().lowercase(Locale.US)

    // Intent passed to the current bind attempt.
    private val bindingIntent = ValueSample<Intent>()

    // Intent that bindService() accepted.
    private val boundIntent = ValueSample<Intent>()
    /**
     * Ordered candidate intents plus the component that has connected or been pinned; bind()
     * always works on its head.
     */
    private val queue = IntentQueue()
    /**
     * Set by bind() when none exists and cleared by unbind(); bind() reuses an existing instance,
     * so the delegate passed to a later bind() has no effect until unbind() has run.
     */
    private var boundConnection: BoundConnection? = null

    /**
     * Guards its state with its own monitor; getters such as pendingName re-enter that monitor
     * from inside setIntents() and update(), which Java monitors allow.
     */
    inner class IntentQueue {
        private val intents = LinkedList<Intent>()
        /**
         * Component the queue is pinned to; it is set only by update() with lock on, and from then
         * on setIntents() discards intents for other components.
         */
        private var pinned: ComponentName? = null
        /**
         * Component of the connection reported by update(); while it is non-null, dropFirst()
         * refuses to advance.
         */
        private var connected: ComponentName? = null
        /**
         * Size of the list at the last setIntents(); dropFirst() does not lower it, which lets
         * toString() tell an empty fill ("none") from a used-up one ("depleted").
         */
        private var count = 0

        val peekIntent get() = synchronized(this) { intents.peekFirst() }

        /**
         * Asks the config's intent factory for the candidate list for arg and replaces the queue
         * with it; the cast expects the factory to return Intents.
         */
        fun enqueueFromArg(arg: Any?) =
                setIntents(options.intentFactory().invoke(arg) as List<Intent>)

        fun setIntents(list: List<Intent>) {
            synchronized(this) {
                // Replacing rather than appending means each refill restarts from the factory's
                // first candidate.
                intents.clear()
                // Once pinned to a component, only intents for that component are kept.
                intents.addAll(pendingName.let { name ->
                    if (name == null) list else list.filter { name == it.component }
                })
                count = intents.size
            }
        }

        /**
         * Does nothing unless the connection reports connected. With lock on, the first connected
         * component is both recorded and pinned, then the queue is refilled. With lock off, only
         * the connected component is recorded and the pin is left as it was.
         */
        fun update(connection: Connection, lock: Boolean = true) {
            synchronized(this) {
                if (connection.connected) {
                    val cn = connection.componentName()

                    if (lock) {
                        if (connectedName == null && pendingName == null) {
                            connected = cn
                            pinned = cn
                            // The head Intent is passed as the factory's arg; setIntents() then
                            // keeps only the returned intents whose component equals cn.
                            enqueueFromArg(intents.peekFirst())
                            log.logIfLoggable(4) {
                                it.message(
                                    "__6B442EACF8305F5B63116A1BAB55FE12EABDA49C25CC07D81B5DFE628D941FC9E0DFA1634934DF94AFE38B3ECB985AE5__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                                    connection,
                                    this@ServiceBinder
                                )
                            }
                        }
                    } else if (connectedName == null) {
                        connected = cn
                        enqueueFromArg(intents.peekFirst())
                        log.logIfLoggable(4) {
                            it.message(
                                "__6B442EACF8305F5B63116A1BAB55FE12E891319D76819D8ACF91E587318EB3B1__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                                connection,
                                this@ServiceBinder
                            )
                        }
                    }
                }
            }
        }

        val pendingName get() = synchronized(this) { pinned }
        val connectedName get() = synchronized(this) { connected }
        val queueSize get() = synchronized(this) { count }

        /**
         * Removes the head and returns true only when nothing is connected and the queue is
         * non-empty; a false result tells bindWithReason() to stop advancing.
         */
        fun dropFirst() =
                synchronized(this) {
                    if (connectedName != null || intents.isEmpty()) {
                        false
                    } else {
                        intents.removeFirst()
                        true
                    }
                }

        /**
         * Prefers the pinned component's label, then the head intent. With neither, it reports
         * "none" when the last fill was empty, or "depleted" when every intent has been dropped.
         */
        override fun toString(): String {
            val pinnedName = pendingName
            if (pinnedName != null) {
                val label = options.labelOf(pinnedName)
                if (label != null) return label
            }

            val intent = peekIntent
            return if (intent != null) options.toString(intent)
                    else if (queueSize == 0) "none" else "depleted"
        }
    }

    // Forwards to the binder's delegate and reports the outcome to the caller's callback.
    private inner class ConnectionCallback(
            private var callback: ((ComponentName?, C?, Exception?) -> Unit)?
    ) : ConnectionDelegate<C> {
        /**
         * Builds the reason text with describe(). When the wrapped delegate returns null, the
         * fallback is an IllegalStateException if there is no connection and a RemoteException if
         * there is one. Example: reason "Timeout" on a binder named Player with no connection
         * yields IllegalStateException("player timeout").
         */
        override fun onFailure(
            remoteName: ComponentName?,
            connection: C?,
            reason: String
        ): Exception {
            val s = describe(reason)
            return (delegate.onFailure(remoteName, connection, s)
                ?:
                    if (connection == null) IllegalStateException(s)
                    else RemoteException(s))
                .also { notifyCallback(remoteName, connection, it) }
        }

        override fun createConnection(remoteName: ComponentName, service: IBinder): C =
                delegate.createConnection(remoteName, service)
                    .also { notifyCallback(remoteName, it, null) }

        /**
         * After an exception is reported the callback is dropped, so a caller hears at most one
         * failure and nothing after it; successes leave the callback set.
         */
        private fun notifyCallback(
            remoteName: ComponentName?,
            connection: C?,
            exception: Exception?
        ) {
            callback?.let {
                it.invoke(remoteName, connection, exception)
                if (exception != null) callback = null
            }
        }
    }

    /**
     * Without a reconnect reason, an existing connection is handed straight to callback and no
     * bind happens. Otherwise the callback is wrapped and passed down as the delegate, either to
     * bindWithReason(), which drops the current head intent, or to bindWithArg(), which refills
     * the queue only when no bind is active. The pair holds the bound-intent sample and the size
     * from the last fill.
     */
    fun connect(
        reconnectReason: Any? = null,
        arg: Any? = null,
        callback: (ComponentName?, C?, Exception?) -> Unit
    ): Pair<Sample<Intent>, Int> {
        if (reconnectReason == null) getConnection()?.let {
            callback(it.componentName(), it, null)
            return Pair(boundIntent, queue.queueSize)
        }

        // The wrapper takes effect only if bind() runs and either creates a new BoundConnection
        // with it or reports a failure to it.
        val connectionCallback = ConnectionCallback(callback)
        val result =
                if (reconnectReason != null) bindWithReason(connectionCallback, reconnectReason)
                else bindWithArg(arg, connectionCallback)
        return Pair(result, queue.queueSize)
    }

    fun connectWithArg(
        arg: Any? = null,
        callback: (ComponentName?, C?, Exception?) -> Unit
    ) = connect(null, arg, callback)

    fun connectDefault(callback: (ComponentName?, C?, Exception?) -> Unit) =
            connect(null, null, callback)

    /**
     * A Throwable contributes its message, or its class's simple name when the message is null.
     * The name prefix is added only when the lowercased text does not already start with it.
     * Example with name "player": "Bind failed" becomes "player bind failed", while "player lost"
     * is left as is.
     */
    fun describe(
        reason: Any,
        prefix: Boolean = true
    ) = (if (reason is Throwable)
                    lowercaseFirst(reason.message) ?: reason.javaClass.simpleName
                else lowercaseFirst(reason.toString())!!)
                .let { m ->
                    if (prefix && !m.startsWith(name)) "$name $m" else m
                }

    // Lowercases the first character unless the text starts with an acronym.
    fun lowercaseFirst(reason: String?): String? =
            if (reason == null) {
                null
            } else if (!Regex("^[A-Z][A-Z]").containsMatchIn(reason) && reason.length > 0) {
                reason[0].lowercase(Locale.ROOT) + reason.substring(1)
            } else {
                reason
            }

    /**
     * Tears down whichever stages are active. unbindService() runs only if a bind was requested
     * and a BoundConnection exists, and the BoundConnection is released and dropped whenever the
     * early return is not taken. The call returns at once when neither sample is set, so a second
     * call does nothing.
     */
    fun unbind(reason: Any) {
        val bindRequested = bindingIntent.isSet()
        val bound = boundIntent.isSet()
        if (!bindRequested && !bound) return

        val s = describe(reason)
        // Clearing boundIntent first makes the pending timeout check in bind() see that its intent
        // is no longer bound, and lets a following bind() treat the binder as idle.
        boundIntent.reset()

        val current = boundConnection
        if (bindRequested) {
            log.logIfLoggable(4) {
                it.message(
                    "__5C5F249F62C77047B54EFE1081B3DDDADE7AAC624E6A8C9FFDF1D9877434C59F__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                    this,
                    current
                )
            }
            bindingIntent.reset()

            if (current != null) {
                try {
                    // Failures from unbindService() are logged at level 6 and swallowed, so the
                    // release and clearing below still run.
                    options.context().unbindService(current)
                } catch (e: Exception) {
                    log.log(
                        6,
                        e,
                        "__ED58626AEB48719E989C2A511E293074759E8E3D0BE3CAB50C81FAAD0E8CC045__%s__36FA4BA73A1CC7EF328A4678B1E8B9E5__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                        s,
                        getConnection() ?: "?",
                        this
                    )
                }
            }
        }

        if (bound) {
            log.logIfLoggable(4) {
                it.message(
                    reason as? Exception,
                    "__1B3D625102B2D104075E432064E64927E00E7B67803ED48009D44482F8B8CB7F__%s__36FA4BA73A1CC7EF328A4678B1E8B9E5__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                    s,
                    getConnection() ?: "?",
                    this
                )
            }
        }

        // release() unlinks the death recipient and resets the connection's samples before the
        // instance is dropped.
        current?.release()
        boundConnection = null
    }

    fun unbindWithMessage(reason: String) = unbind(reason)

    fun unbindWithError(reason: Throwable) = unbind(reason)

    /**
     * Hands a connected connection to the queue, which records its component and, with lock on,
     * pins it; the connection itself is not released or closed here.
     */
    fun releaseConnection(
        connection: C,
        lock: Boolean = true
    ) {
        queue.update(connection, lock)
    }

    /**
     * Tries the queue's head intent with the given delegate. A refused bindService() or a
     * SecurityException leaves boundIntent empty, so bindWithReason() drops that intent and
     * recurses into bind() for the next one. This repeats until an intent is accepted, the queue
     * empties or a connected component stops the dropping. With an empty queue and no connected
     * component, the failure is posted to the delegate.
     */
    fun bind(delegate: ConnectionDelegate<C>) {
        val o: Intent? = queue.peekIntent

        if (o != null) {
            log.logIfLoggable(4) {
                it.message(
                    "__01BC88B79E3A646C86B9015A720144940D218B5E12AA2BC532CB6CAD248ECE54__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                    o,
                    this
                )
            }
            try {
                bindingIntent.record(o)
                // putExtra changes the queued Intent object itself, so the referrer is set on the
                // same instance each time that intent is retried.
                o.putExtra(Intent.EXTRA_REFERRER_NAME, "android-app://" + options.context().packageName)
                // An existing BoundConnection is reused together with its original delegate; the
                // delegate argument is used here only when none exists.
                val current = boundConnection ?: BoundConnection(delegate)
                boundConnection = current
                if (options.context().bindService(o, current, bindFlags())) {
                    boundIntent.record(o)
                    log.logIfLoggable(4) {
                        it.message(
                            "__5F3CFD19BA190C05EF589E0E22E42663__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                            this,
                            o
                        )
                    }

                    // Move on to the next intent if the service has not connected in time.
                    postDelayed(options.bindTimeout()) {
                        // The timeout acts only if this same intent is still bound and nothing has
                        // connected; after unbind() the sample no longer holds o and the check
                        // does nothing.
                        if (boundIntent.holds(o) && !isConnected()) {
                            bindWithReason(
                                delegate,
                                "__9A607B9EEE41C1DBF9D6E4E6BA0B6468E873B681C67F58AB8759647CCFF47397__ - " + options.bindTimeout()
                            )
                        }
                    }
                } else {
                    log.log(
                        6,
                        "__30A30F6F691BDC16C0473123F86024F7C18A29BA947099A7C15CBE9F8D448F4E__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                        this,
                        o
                    )
                }
            } catch (e: SecurityException) {
                // Resetting bindingIntent here means a later unbind() does not call
                // unbindService() for this attempt.
                bindingIntent.reset()
                log.log(
                    6,
                    e,
                    "__30A30F6F691BDC16C0473123F86024F7C18A29BA947099A7C15CBE9F8D448F4E__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                    this,
                    o
                )
            }

            // bindService() was refused: try the next intent.
            if (boundIntent.isEmpty()) {
                bindWithReason(delegate)
            }
        } else if (queue.connectedName == null) {
            // The size comes from the last fill, so a non-zero count here means every candidate
            // has been dropped.
            val size = queue.queueSize
            log.log(
                5,
                "__30A30F6F691BDC16C0473123F86024F776CA7CBD399B75BE8C64738479594660__%s__25D894A16720952F1A404A4C94F4F265__%s",
                if (size == 0) "__1317F058DB03E7F4E457EBB2BD79FEE0__"
                else "__975A9751A0089F05D287FDA3D4DF957AB124EFDF2E345138ADF2759646D96834__: " + size,
                this
            )
            // Reported through post() rather than inline; describe() adds the binder's name to the
            // reason.
            post {
                delegate.onFailure(
                    null,
                    null,
                    describe("__A1DDFB68FC28D73A42D0F1F3A07C9597E7D221245B148AFBB5265C979D0D34BD__")
                )
            }
        }
    }

    // Connection to a bound service; a loss is reported through the delegate.
    inner class BoundConnection(
            private val delegate: ConnectionDelegate<C>
    ) : ServiceConnection,
        Named,
        IBinder.DeathRecipient {
        /**
         * Captured once at construction from the binder's lowercased name.
         */
        private val serviceName: String = this@ServiceBinder.getName()
        /**
         * Holds the client connection built in onServiceConnected(); it is compared with lost to
         * decide whether this object counts as connected.
         */
        private val connection = ValueSample<C>()
        private val disconnected = ValueSample<ComponentName>()
        /**
         * Component of the last reported loss; the result of its mark() decides whether
         * handleLoss() reports a loss or only logs it.
         */
        private val lost = ValueSample<ComponentName>()

        /**
         * Shared path for every kind of loss: disconnection, binder death, a dead or null binding,
         * and a failed setup in onServiceConnected(). When lost.mark() accepts the name, the work
         * moves to runAsync() under the config's name. There the delegate's onFailure() gets the
         * current connection, and the binder is unbound afterwards.
         */
        fun handleLoss(
            componentName: ComponentName?,
            reason: String
        ) {
            // The text is built without the name prefix; unbind() describes it again and adds the
            // prefix there.
            val message = describe(reason, false)

            if (lost.mark(componentName)) {
                val configName = options.getName()
                runAsync(configName) {
                    try {
                        // Time from the bound-intent sample to the loss, or "?" when none is
                        // available.
                        val elapsed = lost.elapsedSince(boundIntent) ?: "?"
                        log.log(
                            5,
                            "%s %s__371286320C1E5AC80D0EAEEAFE0E7A38B314179C2234ECB2C22E07118DBA0608__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                            message,
                            elapsed,
                            componentName,
                            this@BoundConnection
                        )
                        // For a ConnectionCallback delegate this reaches the caller's callback
                        // with the fallback exception built in onFailure().
                        delegate.onFailure(componentName, current(), message)
                    } catch (e: Exception) {
                        log.log(
                            5,
                            e,
                            "%s__530A8B2240F4734C0FF914DB5CBE66AC1C1A3F1B4C8642487835D4B2DAAB4C78__",
                            message
                        )
                    } finally {
                        // Unbind unless a different component is being bound by now.
                        val boundName = bindingIntent.value()?.component
                        // A binding intent without an explicit component is treated as the same
                        // component and also leads to unbind.
                        if (boundName == null || boundName == componentName) {
                            unbindWithMessage(message)
                        }
                    }
                }
            } else {
                // Losses that lost.mark() does not accept are only logged at level 2, together
                // with the previous loss.
                log.logIfLoggable(2) {
                    it.message(
                        "%s__8C526F3283BE0D4267D650479BF6FCC2568BAF8A4E7C5CC825A240F4E9D9144E__%s__25D894A16720952F1A404A4C94F4F265__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                        message,
                        lost,
                        componentName,
                        this
                    )
                }
            }
        }

        /**
         * An exception from unlinkToDeath() counts as not unlinked and only suppresses the log
         * line; the samples are reset either way.
         */
        fun release() {
            val unlinked: Boolean = try {
                    current()?.binder()?.unlinkToDeath(this, 0) == true
                } catch (e: Exception) {
                    false
                }

            if (unlinked) {
                log.logIfLoggable(2) {
                    it.message(
                        "__83F14433CD769B098C68F746F46267E8B3AD970D184B1B00913904463B927A7B__%s",
                        this
                    )
                }
            }
            connection.reset()
            disconnected.reset()
            lost.reset()
        }

        /**
         * The component comes from the current connection and is null when no connection was
         * recorded.
         */
        override fun binderDied() {
            val current = current()
            handleLoss(
                current?.componentName(),
                "__C809A886267639D1B884C736D48125E417B77756C8AD11F84DAAFACD60F2C326__"
            )
        }

        /**
         * Timestamp of the current connection, or null while this object is not connected.
         */
        fun connectedSince(): Long? = if (connected) connection.timestamp() else null

        fun current(): C? = connection.value()

        /**
         * Requires both the sample ordering and the connection object's own connected flag.
         */
        fun isAlive(): Boolean = connected && current()?.connected == true

        // Connected while the last connection is newer than the last loss.
        val connected: Boolean get() = connection.compareTo(lost) > 0

        override fun getName(): String = serviceName

        /**
         * Handled like a disconnect: reported through handleLoss() and then followed by unbind.
         */
        override fun onBindingDied(componentName: ComponentName) {
            handleLoss(componentName, "__0857A5EB7B5B236EA9112A5CA6CECEEFDCCD7359B88B4C32A77FD4495C663162__")
        }

        override fun onNullBinding(componentName: ComponentName) {
            handleLoss(componentName, "__DC0C0FEE7D84871EC10BA124DEDFECAF79F3A44B68C1B394C5E5F9C660E836EE__")
        }

        /**
         * Builds the client connection through the delegate, which for a ConnectionCallback also
         * notifies the caller, then links this object as the binder's death recipient. If either
         * step throws, the failure is logged and handled as a loss, so a half-built connection
         * still leads to unbind.
         */
        override fun onServiceConnected(
            componentName: ComponentName,
            service: IBinder
        ) {
            try {
                // Recorded before linkToDeath(), so a binder death reported right after linking
                // finds current() set.
                connection.record(delegate.createConnection(componentName, service))
                val waited = connection.elapsedSince(boundIntent)
                log.logIfLoggable(4) {
                    it.message(
                        "__C264F792AA31ACFC75F85216D302D9AF5E74BF6845E2A5B7C3392B58BFFB97B6__%d__E029FA4F8452CC66ADC0C2092E7356E1__%s__25D894A16720952F1A404A4C94F4F265__%s",
                        waited,
                        if (isAlive()) "" else "__A0A74CA43688508E52A5A2D5E779C499__",
                        this
                    )
                }
                service.linkToDeath(this, 0)
                log.logIfLoggable(2) {
                    it.message("__179203EF5402232AEBFD685EBCEBACE0__%s", this)
                }
            } catch (e: Exception) {
                log.log(
                    6,
                    e,
                    "__C264F792AA31ACFC75F85216D302D9AF0327F586387066FED0215E5908031A3E2AE969D7F0376B379198598760F5D99A46CBC5255641B91D4AAF5BD5869FB577__"
                )
                handleLoss(componentName, "__7D165CE8203C2DB36291A7180B5857A49EFF3D089B7C2805C8972EB6F998F7C5__")
            }
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            disconnected.record(componentName)
            handleLoss(componentName, "__586E9D25757F6AF47C3893A164B05DCA9A437039875D1F27C436C7B848486EB3__")
        }

        /**
         * Shows the connection, the connected flag, isAlive() and whether a loss is recorded.
         */
        override fun toString() =
                stateString(this, arrayOf<Any?>(connection.value(), connected, isAlive()), lost.isSet())
    }

    // BIND_AUTO_CREATE | BIND_IMPORTANT, plus 0x200 from API 34 on.
    fun bindFlags(): Int {
        // Caller flags are kept and the fixed bits are ORed on top, so connectFlags can add flags
        // but cannot remove those bits.
        val flags = options.connectFlags()
        return if (Build.VERSION.SDK_INT >= 34) flags or 0x241 else flags or 0x41
    }

    /**
     * Refills the queue from arg and binds only when nothing is bound; otherwise arg is ignored
     * and the existing sample is returned read-only.
     */
    fun bindWithArg(
        arg: Any? = null,
        delegate: ConnectionDelegate<C> = this.delegate
    ): Sample<Intent> {
        if (boundIntent.isEmpty()) {
            queue.enqueueFromArg(arg)
            bind(delegate)
        }
        return boundIntent.asReadOnly()
    }

    // Drops the current intent and binds the next one, if the queue allows it.
    private fun bindWithReason(
        delegate: ConnectionDelegate<C>,
        reason: Any = "__F770227BB8F83BF5BAD89038C45F6F5C__"
    ): Sample<Intent> {
        // dropFirst() refuses once a component is connected or the queue is empty; then the
        // current binding is left in place and only a warning is logged.
        if (queue.dropFirst()) {
            // unbind() runs before bind() so that boundIntent and boundConnection are cleared and
            // the next intent starts with a fresh BoundConnection carrying this delegate.
            unbind(reason)
            bind(delegate)
        } else {
            log.log(
                5,
                "__0A9CC4C1241ABBF6F2AEFD867614493D5B2FBA3AA0E28DA2FDB224C1971146B4__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                reason,
                this
            )
        }
        return boundIntent.asReadOnly()
    }

    fun getName(): String = name

    /**
     * True only while a BoundConnection exists and its ordering of connection against loss says
     * connected.
     */
    fun isConnected(): Boolean = boundConnection?.connected == true

    fun getConnection(): C? = boundConnection?.current()

    fun isNotConnected() = !isConnected()

    /**
     * Size from the last fill of the queue, not the number of intents still left.
     */
    fun getQueueSize(): Int = queue.queueSize

    override fun toString() = stateString(this, arrayOf<Any?>(queue, isConnected(), isNotConnected()))

    /**
     * All three factories wrap their inputs in a ServiceConfig variant; bindTimeout defaults to
     * 5000 and connectFlags to 0, so by default only bindFlags()'s fixed bits apply.
     */
    companion object Factory {
        fun <C : Connection> create(
            options: Options,
            intents: List<Intent>,
            delegate: ConnectionDelegate<C>,
            bindTimeout: Long = 5000L,
            connectFlags: Int = 0
        ): ServiceBinder<C> = ServiceBinder(
            ServiceConfig.Companion.IntentsConfig(options, bindTimeout, connectFlags, intents),
            delegate
        )

        fun <C : Connection> create(
            resolver: ServiceResolver<Service>,
            delegate: ConnectionDelegate<C>,
            bindTimeout: Long = 5000L,
            connectFlags: Int = 0
        ): ServiceBinder<C> = ServiceBinder(
            ServiceConfig.Companion.ResolverConfig(
                resolver.options,
                bindTimeout,
                connectFlags,
                resolver
            ),
            delegate
        )

        // Single-intent variant that builds its config through ServiceConfig.forIntent().
        fun <C : Connection> create(
            options: Options,
            intent: Intent,
            delegate: ConnectionDelegate<C>,
            bindTimeout: Long = 5000L,
            connectFlags: Int = 0
        ): ServiceBinder<C> = ServiceBinder(
            ServiceConfig.forIntent(options, intent, bindTimeout, connectFlags),
            delegate
        )
    }
}
