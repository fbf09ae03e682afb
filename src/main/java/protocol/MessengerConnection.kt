/*
 * Connects this process to remote Android Messengers: it sends outgoing messages and handles
 * incoming ones on a single Looper, which is either the configured one or a daemon thread's. An
 * incoming Message goes through handlerCallback. There the factory converts it, a log level is
 * chosen from its flags and from earlier marks of its sequence, and replies are matched against
 * callbacks in the registry. Anything no callback consumes goes to the constructor's receiver.
 * Every outgoing message passes through sendInternal, which returns a sequence or a
 * MessageException; the public send methods wrap it. Closing only ever goes one way under lock,
 * and closeWithError then fails pending entries, notifies the receiver, stops the looper thread
 * and clears the handler queue.
 */
package protocol

import android.os.DeadObjectException
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.PersistableBundle
import android.os.TransactionTooLargeException
import android.util.Log
import app.lifecycle.Named
import app.lifecycle.TimedRegistry
import app.lifecycle.ValueSample
import app.lifecycle.blockingSafeRun
import app.lifecycle.describe
import app.lifecycle.isUnusable
import app.lifecycle.schedule
import app.lifecycle.scheduleDelayed
import java.lang.ref.WeakReference
import logging.LogDelegate
import logging.LogMessage
import logging.Logger
import logging.resolveLevel
import messaging.MessageUtils

/**
 * factory converts messages in both directions. disconnect may produce a reply when
 * notifyDisconnect runs. receiver gets incoming messages that no reply callback consumed, and the
 * exception from closeWithError.
 */
class MessengerConnection(
    private val factory: MessageBuilder,
    disconnect: ((MessageId) -> Message2?)? = null,
    receiver: (MessengerConnection, Message2?, Exception?) -> Unit
) : Named, LogDelegate {

    /**
     * notifyDisconnect clears this after its first run that does not throw, so at most one
     * disconnect reply is sent from a successful run.
     */
    private var disconnectHandler: ((MessageId) -> Message2?)? = disconnect
    /**
     * Receives (this, message, null) for incoming messages that reach the end of handleMessage,
     * and (this, null, exception) once from closeWithError.
     */
    private val errorListener: (MessengerConnection, Message2?, Exception?) -> Unit = receiver
    private val options = factory.options
    private val registry = MessengerRegistry(this)
    override val name: String = factory.name
    override val log: Logger = options.log.plus(name)
    /**
     * Holds the reason from closeSessions. closeWithDefaultReason prefers it over its own default,
     * and toString shows it.
     */
    private val sessionTracker = ValueSample<String>()
    /**
     * Marked with each incoming message's sequence. mark returns a nonzero timestamp when that
     * sequence was marked before, plus a timed-out flag that can be null.
     */
    private val pendingReplies = TimedRegistry<SequenceId>()
    /**
     * Marked with each outgoing sequence in sendInternal. A nonzero timestamp there means the same
     * sequence is being sent again.
     */
    private val timeoutTracker = TimedRegistry<SequenceId>()

    /**
     * Runs on the handler's looper thread for every Message delivered to handler, including those
     * sent by remote processes through messenger.
     */
    private val handlerCallback = object : Handler.Callback {
        override fun toString(): String {
            return this@MessengerConnection.name
        }

        // The return value is true while the connection is open, so Handler does not call its own
        // handleMessage. Once the connection is closed or disconnected it returns false, but the
        // message has already been processed.
        override fun handleMessage(msg: Message): Boolean {
            this@MessengerConnection.blockingSafeRun {
                val message = factory.fromMessage(msg)
                val trace = message.flags()
                val local: Boolean
                // When the flags are nonzero the message is logged at ERROR in every case. If
                // neither bit 1 nor bit 4 is set, processing goes on with local = true, which
                // forces ERROR priority and raw output below. For example, flags 2 give "00010"
                // and continue as local, while flags 5 give "00101" and stop here.
                if (trace != 0) {
                    // Flag bits 1 and 4 mark a message that needs no further processing
                    val done = (trace and 1) == 1 || (trace and 4) == 4
                    // padStart sets a minimum width only: 2 becomes "00010", and 37 stays "100101"
                    // at six digits.
                    val bits = Integer.toBinaryString(trace).padStart(5, '0')
                    val label = if (done) "__4C313FE8E22C970C58B1142F65E0DC46__" else "__C4BCED54952D0D5D25EEBA53F384DB09__"
                    log.emit(
                        Log.ERROR,
                        "__04210C325547AB2C86C12ADBF42FB5BA9E663EA8B4ACDC1DD77C32AAEA1A48D4__%s__251E2EB295BA40CF8B66EE094E0B48E3__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                        label, bits, msg
                    )
                    if (done) {
                        return@blockingSafeRun
                    }
                    local = true
                } else {
                    local = false
                }
                // Messages dropped above because of their flags never update the receive times.
                val receivedMs = System.currentTimeMillis()
                lastReceiveTime = receivedMs
                // Housekeeping messages update only lastReceiveTime, so getLastUserActivityTime
                // ignores them.
                if (!ReplyPolicy.isHousekeeping(message)) {
                    lastUserReceiveTime = receivedMs
                }
                val wrapper = message.error
                val replyToId = message.sequence()
                // A nonzero timestamp means this sequence was marked before. It sets markedBefore and is
                // the base for the elapsed-time figure logged below.
                val (timestamp, timedOut) = pendingReplies.mark(replyToId, wrapper)
                val markedBefore = timestamp != 0L
                // The level is ERROR when the message is local, or when the sequence was seen
                // before, did not time out (timedOut may be null) and carries an error. A
                // first-seen message without an error gets resolveLevel with a DEBUG default.
                // Every other case is WARN; a repeated sequence without an error is one example.
                var priority = if (local || (markedBefore && timedOut != true && wrapper)) {
                    Log.ERROR
                } else if (!markedBefore && !wrapper) {
                    resolveLevel(message, Log.DEBUG)
                } else {
                    Log.WARN
                }
                // The message's meta decides whether the raw Android Message is included in logs.
                // Without meta, debug mode or the local flag decides.
                val prioritized = message.meta()?.includeRaw() ?: (options.isDebug() || local)
                // Only replies look up a callback. takeReply returns the entry registered by
                // sendAsync, if there is one, with its timeout.
                if (message.isReply()) {
                    val entry = registry.takeReply(message)
                    val stored = entry.found
                    val fnTimeout = entry.timeout
                    val callable = entry.value
                    // A matched reply with a callback is logged, handed to that callback and never
                    // reaches errorListener.
                    if (stored && callable != null) {
                        if (log.isLoggable(priority)) {
                            val logged: Any? = if (prioritized) {
                                if (markedBefore) {
                                    // The same fallback category is used in every reply-log branch
                                    // below. When the sequence was seen before, the log also shows
                                    // the milliseconds since the first mark, receivedMs -
                                    // timestamp.
                                    val category = message.meta()?.category() ?: "__F18A4A4725B7C4D5B923743834964CE4__"
                                    log.format(
                                        "__8E29CDC3DFE1233F272098E7BED19166__%s__81A91850B70720E7695B775E75699E8B__%d__D4B979C8B87059AF36CD99C486B40184__%s__7E574F91CCBB96F6C68001CD5055A105__%d__D032DB0F4C538D25E407DF33EE7A1D45__%s__563119C54C4A0DB34CF800BF9804B698__%s__25D894A16720952F1A404A4C94F4F265__%s",
                                        category, receivedMs - timestamp, fnTimeout, replyToId, pendingReplies, message, msg
                                    )
                                } else {
                                    val category = message.meta()?.category() ?: "__F18A4A4725B7C4D5B923743834964CE4__"
                                    log.format(
                                        "__8E29CDC3DFE1233F272098E7BED19166__%s__81A91850B70720E7695B775E75699E8B__%d__2ED1494F0E65404A2AA45426E1105D95__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                                        category, fnTimeout, message, msg
                                    )
                                }
                            } else {
                                if (markedBefore) {
                                    val category = message.meta()?.category() ?: "__F18A4A4725B7C4D5B923743834964CE4__"
                                    log.format(
                                        "__8E29CDC3DFE1233F272098E7BED19166__%s__81A91850B70720E7695B775E75699E8B__%d__D4B979C8B87059AF36CD99C486B40184__%s__7E574F91CCBB96F6C68001CD5055A105__%d__D032DB0F4C538D25E407DF33EE7A1D45__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                                        category, receivedMs - timestamp, fnTimeout, replyToId, pendingReplies, message
                                    )
                                } else {
                                    val category = message.meta()?.category() ?: "__F18A4A4725B7C4D5B923743834964CE4__"
                                    log.format(
                                        "__8E29CDC3DFE1233F272098E7BED19166__%s__81A91850B70720E7695B775E75699E8B__%d__2ED1494F0E65404A2AA45426E1105D95__%s",
                                        category, fnTimeout, message
                                    )
                                }
                            }
                            // format can return a LogMessage, another object or null. Only
                            // non-null results are written, and each kind goes through its own
                            // writer; the same pattern repeats after every format call in this
                            // class.
                            if (logged is LogMessage) {
                                log.writeEntry(log.tag, priority, logged)
                            } else if (logged != null) {
                                log.write(log.tag, priority, logged)
                            }
                        }
                        callable.invoke(this@MessengerConnection, message, null)
                        return@blockingSafeRun
                    }
                    // An unmatched reply that ReplyPolicy treats as quiet is logged only at
                    // VERBOSE, unless it already rated ERROR.
                    if (priority != Log.ERROR && ReplyPolicy.isQuiet(message)) {
                        priority = Log.VERBOSE
                    }
                    if (log.isLoggable(priority)) {
                        val logged: Any? = if (prioritized) {
                            if (markedBefore) {
                                val category = message.meta()?.category() ?: "__F18A4A4725B7C4D5B923743834964CE4__"
                                log.format(
                                    "__DB8866A1EE9297B8EE39D386881AA7E7__%s__29B2129BFBBF48D642D8307A75B8EB99__%s__7E574F91CCBB96F6C68001CD5055A105__%d__D032DB0F4C538D25E407DF33EE7A1D45__%s__563119C54C4A0DB34CF800BF9804B698__%s__25D894A16720952F1A404A4C94F4F265__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                                    category, replyToId, receivedMs - timestamp, pendingReplies, message, msg, stored
                                )
                            } else {
                                val category = message.meta()?.category() ?: "__F18A4A4725B7C4D5B923743834964CE4__"
                                log.format(
                                    "__DB8866A1EE9297B8EE39D386881AA7E7__%s__25D894A16720952F1A404A4C94F4F265__%s__563119C54C4A0DB34CF800BF9804B698__%s__25D894A16720952F1A404A4C94F4F265__%s",
                                    category, message, msg, stored
                                )
                            }
                        } else {
                            if (markedBefore) {
                                val category = message.meta()?.category() ?: "__F18A4A4725B7C4D5B923743834964CE4__"
                                log.format(
                                    "__DB8866A1EE9297B8EE39D386881AA7E7__%s__29B2129BFBBF48D642D8307A75B8EB99__%s__7E574F91CCBB96F6C68001CD5055A105__%d__D032DB0F4C538D25E407DF33EE7A1D45__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                                    category, replyToId, receivedMs - timestamp, pendingReplies, message
                                )
                            } else {
                                val category = message.meta()?.category() ?: "__F18A4A4725B7C4D5B923743834964CE4__"
                                log.format(
                                    "__DB8866A1EE9297B8EE39D386881AA7E7__%s__25D894A16720952F1A404A4C94F4F265__%s",
                                    category, message
                                )
                            }
                        }
                        if (logged is LogMessage) {
                            log.writeEntry(log.tag, priority, logged)
                        } else if (logged != null) {
                            log.write(log.tag, priority, logged)
                        }
                    }
                    // Unmatched replies are only passed on when they were logged as errors
                    if (priority != Log.ERROR) {
                        return@blockingSafeRun
                    }
                    // An unmatched error reply falls through to the general log and to
                    // errorListener. It is logged again there at the logger's default level.
                    priority = log.settings().defaultLevel()
                }
                // Non-reply messages and unmatched ERROR replies reach here. They are logged with
                // the elapsed time when the sequence was seen before.
                if (log.isLoggable(priority)) {
                    val logged: Any? = if (prioritized) {
                        if (markedBefore) {
                            log.format(
                                "__A5E76A6C886F4FF45AC884E30A9E4B7F__%s__7E574F91CCBB96F6C68001CD5055A105__%d__D032DB0F4C538D25E407DF33EE7A1D45__%s__563119C54C4A0DB34CF800BF9804B698__%s__25D894A16720952F1A404A4C94F4F265__%s",
                                replyToId, receivedMs - timestamp, pendingReplies, message, msg
                            )
                        } else {
                            log.format(
                                "__2CF4F482523F412AE4C7882222E87DD9__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                                message, msg
                            )
                        }
                    } else {
                        if (markedBefore) {
                            log.format(
                                "__A5E76A6C886F4FF45AC884E30A9E4B7F__%s__7E574F91CCBB96F6C68001CD5055A105__%d__D032DB0F4C538D25E407DF33EE7A1D45__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                                replyToId, receivedMs - timestamp, pendingReplies, message
                            )
                        } else {
                            log.format("__2CF4F482523F412AE4C7882222E87DD9__%s", message)
                        }
                    }
                    if (logged is LogMessage) {
                        log.writeEntry(log.tag, priority, logged)
                    } else if (logged != null) {
                        log.write(log.tag, priority, logged)
                    }
                }
                // The message goes to the receiver with a null exception; exceptions reach it only
                // through closeWithError.
                errorListener(this@MessengerConnection, message, null)
            }
            // isClosedOrDisconnected also checks the binder and handler, so a message that arrives
            // during shutdown can see false here.
            return !isClosedOrDisconnected()
        }
    }

    /**
     * Guards closed. setClosed, isClosedOrDisconnected and closeWithError's check-then-close all
     * take it, so only one closeWithError call can get past its check.
     */
    private val lock = Any()

    /**
     * Wall-clock milliseconds, 0 until the first message is received. The user variants skip
     * housekeeping messages.
     */
    var lastReceiveTime = 0L
        private set
    var lastUserReceiveTime = 0L
        private set
    var lastSendTime = 0L
        private set
    var lastUserSendTime = 0L
        private set

    @Volatile
    private var looper: Looper? = null

    /**
     * Only moves from false to true, through setClosed.
     */
    private var closed = false

    /**
     * Null when a configured looper is used. MessengerHandler.isUsable treats null as running.
     */
    private val looperThread: LooperThread?

    init {
        var thread: LooperThread? = null
        // A configured looper that isUnusable rejects is ignored. Without one, a daemon
        // LooperThread is started, and it attaches its looper asynchronously in onLooperPrepared.
        // That is why looper may still be null when init returns.
        var configured = options.looper()
        if (isUnusable(configured)) {
            configured = null
        }
        if (configured == null) {
            thread = LooperThread()
            thread.isDaemon = true
            thread.start()
        } else {
            attachLooper(configured)
        }
        looperThread = thread
    }

    /**
     * The first access blocks until a looper is attached, then caches it. A wait of more than 10
     * ms is logged at INFO with its duration; a 25 ms wait, for instance, logs 25.
     */
    val looper2: Looper? by lazy {
        val durationStart = System.currentTimeMillis()
        // Spin until the looper thread has published its looper
        while (looper == null) {
        }
        val duration = System.currentTimeMillis() - durationStart
        if (duration > 10L) {
            if (log.isLoggable(Log.INFO)) {
                val logged: Any? = log.format(
                    "__FCAF34A60C1E5C6994335B590A5E3468__%d__25820EC8023785470FF87B125FECC281AA79CAD25A8ABD550BDAE47ECE4A273E__%s",
                    duration, this
                )
                if (logged is LogMessage) {
                    log.writeEntry(log.tag, Log.INFO, logged)
                } else if (logged != null) {
                    log.write(log.tag, Log.INFO, logged)
                }
            }
        }
        looper
    }

    /**
     * Built on first access. Since MessengerHandler's constructor reads looper2, creating it can
     * block until the looper exists.
     */
    val handler: MessengerHandler by lazy {
        MessengerHandler(this, log)
    }

    /**
     * factory.toMessage is given this Messenger for every outgoing message, so remote replies come
     * back to handler.
     */
    val messenger: Messenger by lazy {
        Messenger(handler)
    }

    val binder2: IBinder
        get() = messenger.binder

    /**
     * Returns the later of the receive and send times, or 0 if nothing was sent or received.
     */
    fun getLastActivityTime(): Long {
        return lastReceiveTime.coerceAtLeast(lastSendTime)
    }

    fun getLastUserActivityTime(): Long {
        return lastUserReceiveTime.coerceAtLeast(lastUserSendTime)
    }

    /**
     * True when the registry holds no pending entries, meaning no sendAsync callback is still
     * waiting.
     */
    fun isQueueEmpty(): Boolean {
        return registry.pending.isEmpty()
    }

    fun isAcknowledged(dispatchTarget: Messenger, sequence: SequenceId): Boolean {
        return registry.lookup(dispatchTarget, sequence).isAcknowledged()
    }

    /**
     * The log label comes from the message's meta sendLabel. Failing that, one of two fixed labels
     * is chosen by whether the message is a reply. Failures are logged inside sendInternal.
     */
    fun sendRequest(packet: Message2, sink: Messenger?): SequenceId? {
        val label = packet.meta()?.sendLabel
            ?: if (packet.isReply()) "__F18A4A4725B7C4D5B923743834964CE4__" else "__6008239DD7390937208579EDFD17F3B4__"
        return sendInternal(packet, sink, label).withCopy()
    }

    /**
     * Pings the binder of this connection's own Messenger.
     */
    fun pingRemote(): Boolean {
        return messenger.binder.pingBinder()
    }

    /**
     * Reading this creates handler and messenger if needed, so it can block until the looper is
     * attached.
     */
    val isConnected: Boolean
        get() {
            return messenger.binder.isBinderAlive && handler.isUsable()
        }

    /**
     * Marks the connection closed first. Its reply is sent with the one label that sendInternal
     * lets through despite the closed state. If the handler or the send throws, the error is
     * logged and disconnectHandler is kept.
     */
    fun notifyDisconnect(errorCode: MessageId, responseTarget: Messenger?) {
        setClosed(true)
        try {
            val reply = disconnectHandler?.invoke(errorCode)
            if (reply != null) {
                sendInternal(reply, responseTarget, "__C3C24C93B90CE040D9839C632832B56E__")
            }
            disconnectHandler = null
        } catch (error: Exception) {
            log.emit(
                Log.ERROR, error,
                "__90B96776DA296362C341A5168FB574DB4A7577E1CCB4EF810A200444AD993718F4E2295937514B0DF279026791A61EA7__%s__563119C54C4A0DB34CF800BF9804B698__%s__25D894A16720952F1A404A4C94F4F265__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                errorCode, "__C3C24C93B90CE040D9839C632832B56E__",
                responseTarget ?: "?", this
            )
        }
    }

    /**
     * Releases the wait in looper2. In debug mode the looper also logs every message it dispatches
     * to log; closeWithError removes that logging again.
     */
    fun attachLooper(looper: Looper) {
        this.looper = looper
        if (options.isDebug()) {
            looper.setMessageLogging(log)
        }
    }

    /**
     * The returned Runnable can be passed to cancelTask to remove it before it runs.
     */
    fun postDelayed(delay: Long = 0L, name: String? = null, block: () -> Unit): Runnable {
        return handler.scheduleDelayed(delay, log, name) { block() }
    }

    fun postTask(name: String? = null, block: () -> Unit): Runnable {
        return handler.schedule(log, name, block)
    }

    /**
     * Every outcome becomes either a SequenceId or a MessageException, and the result is returned
     * as a pair with exactly one side non-null. Once the connection is closed, only the disconnect
     * label may still send. A sequence sent a second time is flagged; in strict mode the thrown
     * exception is caught below and becomes the failure, otherwise a warning is logged and the
     * send goes ahead.
     */
    private fun sendInternal(message: Message2, destination: Messenger?, flags: String): Pair<SequenceId?, MessageException?> {
        val result: Any = try {
            if (isClosedOrDisconnected() && flags != "__C3C24C93B90CE040D9839C632832B56E__") {
                MessageException(message, "__C1A3D3D81ADE2F6BF786D848EA98B916__")
            } else {
                val messageId = message.sequence()
                val timestamp = timeoutTracker.mark(messageId).first
                if (timestamp != 0L) {
                    // The last argument is the same remote flag that closeWithError reads through
                    // isRemote.
                    val exception = MessageException(
                        message,
                        "__B387D3561ABB1EDB7A3DDD0FB977EE6139B2543CCA5B9260C909F6B9482A0A80A751CF9F86E2216371994128766B5D94__: " + messageId,
                        null,
                        false
                    )
                    if (options.isStrict()) {
                        throw exception
                    }
                    if (log.isLoggable(Log.WARN)) {
                        val logged: Any? = log.format(
                            exception,
                            "__70FB54561FBBFD175B815B8BF4A8C2F1__%s__29B2129BFBBF48D642D8307A75B8EB99__%s__7E574F91CCBB96F6C68001CD5055A105__%d__D032DB0F4C538D25E407DF33EE7A1D45__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                            flags, messageId, System.currentTimeMillis() - timestamp, timeoutTracker, message
                        )
                        if (logged is LogMessage) {
                            log.writeEntry(log.tag, Log.WARN, logged)
                        } else if (logged != null) {
                            log.write(log.tag, Log.WARN, logged)
                        }
                    }
                }
                // sent remains null when there is no destination, and that becomes a failure at
                // the end of this block.
                var sent: SequenceId? = null
                if (destination != null) {
                    val builtMessage = factory.toMessage(message, messenger)
                    val priority = resolveLevel(message, Log.VERBOSE)
                    if (log.isLoggable(priority)) {
                        val logged: Any? = if (options.isDebug()) {
                            log.format(
                                "__70FB54561FBBFD175B815B8BF4A8C2F1__%s__25D894A16720952F1A404A4C94F4F265__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                                flags, message, builtMessage
                            )
                        } else {
                            log.format(
                                "__70FB54561FBBFD175B815B8BF4A8C2F1__%s__25D894A16720952F1A404A4C94F4F265__%s",
                                flags, message
                            )
                        }
                        if (logged is LogMessage) {
                            log.writeEntry(log.tag, priority, logged)
                        } else if (logged != null) {
                            log.write(log.tag, priority, logged)
                        }
                    }
                    // Send times are updated only after send returns. A thrown RemoteException
                    // skips the update and is mapped by the catches below.
                    destination.send(builtMessage)
                    val sentMs = System.currentTimeMillis()
                    lastSendTime = sentMs
                    if (!ReplyPolicy.isHousekeeping(message)) {
                        lastUserSendTime = sentMs
                    }
                    sent = messageId
                }
                sent ?: MessageException(message, "__0C37709F68277D4686468D8273A2391E__")
            }
        } catch (error: DeadObjectException) {
            // A dead remote binder gives a failure marked remote (true). An oversized transaction
            // gives one marked not remote.
            MessageException(message, "__92968FB2C1800CBD099617D8F408EE0E__", error, true)
        } catch (e: MessageException) {
            e
        } catch (e: TransactionTooLargeException) {
            MessageException(
                message,
                "__B387D3561ABB1EDB7A3DDD0FB977EE61B3E8FF74622615DD468ECEFCF58635CEFF5C13DBFB30A7C23929FDD1AA761DB0__",
                e,
                false
            )
        } catch (e: Exception) {
            MessageException(message, "__1994C714D9EC77FB2F3F5F3E85D68297__", e)
        }
        // Every failure is logged at ERROR here once, with its label and message, before the pair
        // is returned.
        return if (result is MessageException) {
            log.emit(
                Log.ERROR, result,
                "__70FB54561FBBFD175B815B8BF4A8C2F1__%s__D8A10940D00CBDE12543BC5AB7F21016__%s",
                flags, message
            )
            Pair(null, result)
        } else {
            Pair(result as SequenceId, null)
        }
    }

    /**
     * The error is wrapped in a DisconnectException. A MessageException keeps its own remote flag,
     * and any other exception takes the remote argument. When the connection is already closed, or
     * isConnected is false, the method returns false and does no cleanup. Otherwise cleanup runs
     * outside the lock: pending registry entries fail first, then the receiver is told, then the
     * looper thread quits and the handler's queue is cleared.
     */
    fun closeWithError(error: Exception, remote: Boolean = false): Boolean {
        val exception = if (error is DisconnectException) {
            error
        } else if (error is MessageException) {
            DisconnectException(error.message, error, error.isRemote())
        } else {
            DisconnectException(error.message, error, remote)
        }
        synchronized(lock) {
            if (isClosedOrDisconnected()) return false
            setClosed(true)
            if (log.isLoggable(Log.INFO)) {
                val logged: Any? = log.format(
                    exception,
                    "__B83640784EB7D3CFD20BE9C8ED7E21594901F34451065FFEDA49A26B2BFD1A02__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                    error.message, this
                )
                if (logged is LogMessage) {
                    log.writeEntry(log.tag, Log.INFO, logged)
                } else if (logged != null) {
                    log.write(log.tag, Log.INFO, logged)
                }
            }
        }
        registry.failAll(exception)
        errorListener(this, null, exception)
        // quitSafely lets messages that are already due finish before the loop ends; afterwards
        // LooperThread.run marks the connection closed.
        looperThread?.quitSafely()
        handler.removeCallbacksAndMessages(null)
        if (options.isDebug()) {
            looper?.setMessageLogging(null)
        }
        return true
    }

    /**
     * Counts registry entries for this destination. The tag overload below narrows the count to
     * entries carrying that tag.
     */
    fun countPendingFor(dispatchTarget: Messenger): Int {
        return registry.count(dispatchTarget)
    }

    fun countPendingWithTag(dispatchTarget: Messenger, tag: String): Int {
        return registry.count(dispatchTarget, tag)
    }

    /**
     * The destination is the message's own replyTo, so a reply without one fails as having no
     * destination.
     */
    fun sendReply(reply: Message2): SequenceId? {
        return sendInternal(reply, reply.replyTo(), "__F18A4A4725B7C4D5B923743834964CE4__").withCopy()
    }

    /**
     * The label is built from a fixed prefix, the category and the timeout; a 5000 ms timeout ends
     * it with "< 5000". The callback is registered only after sendInternal succeeds. On failure it
     * is called at once with the failure, and null is returned.
     */
    fun sendAsync(
        message: Message2,
        destination: Messenger?,
        timeoutMs: Long = options.replyTimeout(),
        callback: (MessengerConnection, Message2?, Exception?) -> Unit
    ): SequenceId? {
        return blockingSafeRun {
            val category = message.meta()?.category() ?: "__F18A4A4725B7C4D5B923743834964CE4__"
            val (sequence, failure) = sendInternal(
                message,
                destination,
                "__4FE730382F7779DEC69DDB8EEBB38E93__ " + category + " < " + timeoutMs
            )
            var local = sequence
            if (local != null) {
                registry.register(destination, message, timeoutMs, callback)
            } else {
                callback(this, null, failure)
                local = null
            }
            local
        }
    }

    /**
     * Builds a reply to message from the bundle map, using the message's own protocol unless one
     * is given. The reply goes to message.replyTo(), and the label includes the original message.
     */
    fun sendWithBundle(
        message: Message2,
        reply: Map<BundleKey<PersistableBundle>, PersistableBundle>,
        protocol: Protocol? = null
    ): SequenceId? {
        val messageToSend = factory.createReply(message, reply, protocol ?: message.protocol())
        return sendInternal(
            messageToSend,
            message.replyTo(),
            "__819B1ED439F07950F6262C7312D28811__ " + message
        ).withCopy()
    }

    /**
     * Sends without registering a callback, so any answer goes through handleMessage's
     * unmatched-reply path or to the receiver.
     */
    fun sendEndpointMessage(
        id: MessageId,
        data: Map<BundleKey<PersistableBundle>, PersistableBundle>,
        address: Messenger?,
        protocol: Protocol = factory.defaultProtocol(),
        tag: String? = null
    ): SequenceId? {
        return sendRequest(factory.create(id, data, protocol, tag), address)
    }

    /**
     * Sends like sendEndpointMessage, but through sendAsync, so the callback gets the reply or the
     * send failure.
     */
    fun sendToEndpoint(
        id: MessageId,
        data: Map<BundleKey<PersistableBundle>, PersistableBundle>,
        address: Messenger?,
        protocol: Protocol = factory.defaultProtocol(),
        timeoutMs: Long = options.replyTimeout(),
        tag: String? = null,
        callback: (MessengerConnection, Message2?, Exception?) -> Unit
    ): SequenceId? {
        return sendAsync(factory.create(id, data, protocol, tag), address, timeoutMs, callback)
    }

    /**
     * Removes a Runnable returned by postTask or postDelayed, as long as it has not run yet.
     */
    fun cancelTask(task: Runnable) {
        handler.removeCallbacks(task)
    }

    /**
     * Only records the reason. Nothing closes until closeWithDefaultReason or closeWithError runs.
     */
    fun closeSessions(reason: String) {
        sessionTracker.set(reason)
    }

    /**
     * A reason stored by closeSessions wins and is treated as remote. defaultReason is only
     * evaluated when none is stored. Because a DisconnectException is passed in, closeWithError
     * uses its remote flag rather than the false argument.
     */
    fun closeWithDefaultReason(remote: Boolean = false, defaultReason: () -> String): Boolean {
        val stored = sessionTracker.get()
        val (errorCause, isRemote) = if (stored != null) {
            Pair(stored, true)
        } else {
            Pair(defaultReason(), remote)
        }
        return closeWithError(
            DisconnectException(errorCause, null, isRemote), false
        )
    }

    fun isSequencePending(recipient: Messenger, sequence: SequenceId): Boolean {
        return registry.isPending(recipient, sequence)
    }

    /**
     * Chooses a label like sendRequest does, but from the meta category. Instead of returning a
     * failure, it throws the MessageException.
     */
    fun sendOrThrow(packet: Message2, targetMessenger: Messenger?): SequenceId? {
        val category = packet.meta()?.category()
            ?: if (packet.isReply()) "__F18A4A4725B7C4D5B923743834964CE4__" else "__6008239DD7390937208579EDFD17F3B4__"
        val (sequence, failure) = sendInternal(packet, targetMessenger, category)
        if (failure != null) throw failure
        return sequence
    }

    /**
     * The OR means a connection cannot be reopened; setClosed(false) leaves the flag unchanged.
     */
    fun setClosed(newClosed: Boolean) {
        synchronized(lock) { closed = closed || newClosed }
    }

    /**
     * The alternate form is used once the connection is closed or a session reason has been
     * recorded.
     */
    override fun toString(): String {
        return describe(
            this, isConnected, sessionTracker.get(),
            alt = isClosedOrDisconnected() || sessionTracker.isSet()
        )
    }

    /**
     * Also true when the binder has died or the handler is no longer usable, even if the closed
     * flag was never set.
     */
    fun isClosedOrDisconnected(): Boolean {
        return synchronized(lock) { closed || !isConnected }
    }

    /**
     * Runs on the connection's looper and dispatches to its handlerCallback. It keeps only a
     * WeakReference to the connection, so bridge can become null, and then isUsable is false and
     * the name falls back.
     */
    class MessengerHandler(bridge: MessengerConnection, private val logger: Logger) :
        Handler(bridge.looper2!!, bridge.handlerCallback), Named {

        /**
         * Computed once on first use, without locking, as owner name, binder identity hash and
         * looper identity hash joined by colons.
         */
        private val lazyName: Lazy<String> = lazy(LazyThreadSafetyMode.NONE) {
            val owner = this.bridge
            if (owner != null) {
                return@lazy owner.name + ":" + System.identityHashCode(owner.binder2) + ":" +
                    System.identityHashCode(owner.looper2)
            }
            "mbh"
        }
        private val bridgeRef: WeakReference<MessengerConnection> = WeakReference(bridge)
        /**
         * Cleared when a message cannot be queued and never set back, so isUsable stays false
         * after that.
         */
        private var active: Boolean = true

        val bridge: MessengerConnection?
            get() = bridgeRef.get()

        override val name: String
            get() = lazyName.value

        /**
         * Usable only while the owner is reachable, no enqueue has failed, and the owner's looper
         * thread, if it has one, is still running.
         */
        fun isUsable(): Boolean {
            val owner = bridge
            if (owner != null && active) {
                val thread = owner.looperThread
                if (thread == null || thread.isRunning()) {
                    return true
                }
            }
            return false
        }

        /**
         * Every Handler send and post path goes through this override. what and replyTo are read
         * before the message is handed to the queue. When the queue refuses the message, the
         * failure is logged, the handler is deactivated and the owner is told to disconnect, with
         * a code taken from what.
         */
        override fun sendMessageAtTime(msg: Message, uptimeMillis: Long): Boolean {
            val simpleCode = msg.what.toSimpleCode()
            val responseTarget = msg.replyTo
            val success: Boolean
            if (!super.sendMessageAtTime(msg, uptimeMillis)) {
                val owner = bridge
                logger.emit(
                    Log.ERROR,
                    IllegalStateException("__29E8999B19ED5C6F053D4EC57524241E71A9869E8A3E14E9D38E7D8C45587451__"),
                    "__90B96776DA296362C341A5168FB574DB4A7577E1CCB4EF810A200444AD993718F4E2295937514B0DF279026791A61EA7__%s__563119C54C4A0DB34CF800BF9804B698__%s__25D894A16720952F1A404A4C94F4F265__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                    simpleCode,
                    MessageUtils.makeCopy(msg),
                    owner?.looperThread ?: "?",
                    owner ?: "?"
                )
                success = false
                active = false
                owner?.notifyDisconnect(simpleCode, responseTarget)
            } else {
                success = true
            }
            return success
        }

        override fun toString(): String {
            return name
        }
    }

    /**
     * Named after the connection. onLooperPrepared runs on this thread before the loop starts, and
     * attaching the looper there releases looper2's wait.
     */
    inner class LooperThread : HandlerThread(this@MessengerConnection.name) {
        override fun onLooperPrepared() {
            attachLooper(getLooper())
        }

        /**
         * threadId is -1 until HandlerThread.run starts and again after its loop returns, so this
         * is true only while the loop is running.
         */
        fun isRunning(): Boolean {
            return isAlive && threadId != -1
        }

        /**
         * After the loop ends, the log level is VERBOSE if the connection was already closed and
         * ERROR otherwise. Either way the connection is marked closed, so a looper that stops on
         * its own also ends the connection.
         */
        override fun run() {
            this@MessengerConnection.blockingSafeRun {
                super.run()
                val logLevel = if (isClosedOrDisconnected()) Log.VERBOSE else Log.ERROR
                if (log.isLoggable(logLevel)) {
                    val logged: Any? = log.format(
                        "__6EE22C8EEDE210F8A380A8F00588D673ECD538DE05A34934C125148BCC90A879__%s__563119C54C4A0DB34CF800BF9804B698__%s",
                        this@LooperThread, this@MessengerConnection
                    )
                    if (logged is LogMessage) {
                        log.writeEntry(log.tag, logLevel, logged)
                    } else if (logged != null) {
                        log.write(log.tag, logLevel, logged)
                    }
                }
                setClosed(true)
            }
        }

        /**
         * Uses the alternate form once the thread is no longer running.
         */
        override fun toString(): String {
            val alt = !isRunning()
            return describe(this, getName(), alt = alt)
        }
    }
}
