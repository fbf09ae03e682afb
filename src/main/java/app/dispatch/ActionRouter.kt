/*
 * Reads incoming Intents back into PendingRecord objects and turns outgoing requests into Intents.
 * It also keeps a shared map of awaited replies, each with a main-thread timeout. The received
 * record and the stack of sent actions are per thread. So on one thread, readRecord or
 * prepareIntent must be matched by a later complete, in last-in, first-out order.
 */
package app.dispatch

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import app.lifecycle.runNamed
import app.lifecycle.schedule
import logging.Logger
import processes.ProcessInfo
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

internal object ActionRouter {
    // Record of the action received on the current thread
    private val currentReceived = object : ThreadLocal<PendingRecord?>() {
        override fun toString(): String = "r:${get()?.action}"
    }

    // Actions sent from the current thread, most recent first
    private val sentStack = object : ThreadLocal<LinkedList<CallRequest>?>() {
        // Each thread gets a fresh list on first use, and again after complete removes an emptied
        // one.
        override fun initialValue() = newList()

        private fun newList() = LinkedList<CallRequest>()

        override fun toString(): String = "s:${get()}"
    }

    val currentProcess: ProcessInfo?
        get() = currentReceived.get()?.process
    val currentAction: CallRequest?
        get() = currentReceived.get()?.action

    // Replies that are still awaited
    private val pending = ConcurrentHashMap<CallRequest, CallRequest>()
    /**
     * Sequence source for new outgoing requests: the first gets 1, the next 2.
     */
    private val counter = AtomicInteger()
    /**
     * Timeouts for awaited replies are posted here, so they run on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Also drops main-thread callbacks that use the entry's key as token, which covers the timeout
     * that complete schedules.
     */
    fun cancelPending(action: CallRequest): CallRequest? = pending.remove(action)?.apply {
        mainHandler.removeCallbacksAndMessages(key)
    }

    fun readRecord(action: CallRequest, enforceProcess: Boolean, args: Bundle): PendingRecord? {
        // Lets parcelable extras such as the exception be unmarshalled with this class's loader.
        args.classLoader = ActionRouter::class.java.classLoader
        // A missing affiliation extra reads as Int.MIN_VALUE, so it never matches and the method
        // returns null.
        if (args.getInt("_" + ExtraKeys.affiliation(), Int.MIN_VALUE) == action.reply.affiliation.ordinal) {
            // Missing sequence and await extras fall back to Int.MIN_VALUE and -1.
            val received = action.withSequence(args.getInt("_" + CallKeys.sequence(), Int.MIN_VALUE))
                .withAwaitReply(args.getLong("_" + ExtraKeys.awaitReply(), -1))
            val sender = ProcessInfo(
                action.module,
                action.reply.affiliation,
                args.getInt("_" + ExtraKeys.pid())
            )
            // time is the delay since sending. The exception is a same-pid rejection when
            // enforceProcess is set and the sender's pid equals the target's; otherwise it is
            // whatever was parceled. The record stays current for this thread until complete.
            return PendingRecord(
                received,
                System.currentTimeMillis() - args.getLong("_" + ExtraKeys.sentAt()),
                sender,
                if (enforceProcess && action.descriptor.pid == sender.pid) CallException("!$sender", received)
                else args.getParcelable<Parcelable>("_" + ExtraKeys.exception()) as CallException?
            ).also { currentReceived.set(it) }
        }
        return null
    }

    fun prepareIntent(
        context: Context,
        sender: ProcessInfo,
        action: CallRequest,
        awaitReply: Long?,
        exception: CallException? = null
    ): Pair<CallRequest, Intent> {
        // A sender in the action's own affiliation is answering, so the reply goes out. Otherwise
        // an awaited entry equal to the action is reused; only when none exists is a new sequence
        // drawn.
        val event = when {
            action.affiliation == sender.affiliation -> action.reply
            else -> cancelPending(action) ?: action.withSequence(counter.incrementAndGet())
        }.withAwaitReply(awaitReply)
        // Stays visible to peekSent until complete pops it on this thread.
        sentStack.get()?.push(event)
        return event to Intent().apply {
            when {
                // Without a start class, the Intent is limited to this app's package.
                event.startClass != null -> setClassName(context, event.startClass!!.name)
                else -> setPackage(context.packageName)
            }
            setAction(event.key)
                .putExtra("_" + CallKeys.sequence(), event.sequence)
                .putExtra("_" + ExtraKeys.awaitReply(), awaitReply)
                .putExtra("_" + ExtraKeys.sentAt(), System.currentTimeMillis())
                .putExtra("_" + ExtraKeys.pid(), sender.pid)
                .putExtra("_" + ExtraKeys.affiliation(), sender.affiliation.ordinal)
            // A non-Parcelable exception is left out, so the receiver reads null.
            if (exception is Parcelable) putExtra("_" + ExtraKeys.exception(), exception as Parcelable)
        }
    }

    fun complete(process: ProcessInfo, action: CallRequest, log: Logger?) {
        // Same affiliation means this thread handled a received action; the else branch ends a
        // send.
        if (process.affiliation == action.affiliation) {
            currentReceived.remove()
            val (awaitReply, timeout) = action.awaitState()
            if (awaitReply) {
                val reply = action.reply
                val cb = reply.key
                if (log != null && log.isLoggable(2)) {
                    val message = log.format(
                        "__0638D092B2EDD10D59026183F6461A0F4FE6ACEF2AB5AD82482FDF3FF9A95038__%s__A6B425162A33DF86D548FA8DEE4F9696__%s",
                        arrayOf<Any?>(cb, action.key)
                    )
                    if (message != null) log.print(process.affiliation?.toString() ?: log.defaultTag(), 2, message)
                }

                // The reply is both key and value; a non-null previous entry means an equal reply
                // was already awaited and is overwritten.
                pending.put(reply, reply)?.also { prev ->
                    if (log != null && log.isLoggable(5)) {
                        val message = log.format(
                            "__963D415CE883D6CB6E7C088AE0A8963240DA53309B6DBBB2E4ACFBCBC03CC2B9__%s__A6B425162A33DF86D548FA8DEE4F9696__%s",
                            arrayOf<Any?>(prev.key, action.key)
                        )
                        if (message != null) log.print(process.affiliation?.toString() ?: log.defaultTag(), 5, message)
                    }
                }
                val timeoutTag = "to#$cb"
                // Drops the awaited reply once it has waited longer than the timeout
                mainHandler.schedule(timeout, tag = timeoutTag, token = cb, callback = {
                    runNamed(timeoutTag) {
                        // The key check and the two-argument remove keep an older timeout from
                        // dropping a newer wait for an equal reply.
                        val present = pending[reply]
                        if (present != null && present.key == cb) {
                            pending.remove(reply, present)
                            if (log != null && log.isLoggable(6)) {
                                val message = log.format(
                                    "%s__C8D4D2B3949D7D314C7D34BE52CDDD82__%s__E62937CFB1395F12F723274A2444ADBF__%d__2ED1494F0E65404A2AA45426E1105D95__%s__F12D7845062D4F06558BBFDA0828FEDA__%s",
                                    arrayOf<Any?>(process, process.affiliation.label, timeout, cb, action)
                                )
                                if (message != null) log.print(process.affiliation?.toString() ?: log.defaultTag(), 6, message)
                            }
                        }
                    }
                })
            }
        } else {
            val list = sentStack.get()
            list?.pop()
            // Removing the emptied list lets initialValue supply a new one on the next get.
            if (list == null || list.isEmpty()) sentStack.remove()
        }
    }

    fun requireReceived() =
        currentAction ?: throw CallException("!received")

    fun requireCurrentProcess() = currentProcess ?: throw CallException("!received")

    /**
     * push and peek both use the head, so this is the most recent unfinished send.
     */
    fun peekSent() = sentStack.get()?.peek()

    fun requireSent() = peekSent() ?: throw CallException("!sent")

    override fun toString() = "$currentReceived; $sentStack; p:$pending"

    data class PendingRecord(
        val action: CallRequest,
        val time: Long,
        val process: ProcessInfo,
        val exception: CallException?
    ) {
        /**
         * Shows the exception instead of the action when one is present.
         */
        override fun toString() = "$process: ${exception ?: action}"
    }
}
