/*
 * Tracks a start/stop lifecycle as three timestamps guarded by one private lock, deriving the
 * State from their signs and from which mark is more recent. Besides copy, only the mark methods
 * write the start and stop marks. The try, apply, OrElse and AndGet helpers combine a state check,
 * a failure read and a mark call inside one synchronized block, so callers see them as a single
 * step. Each mark call clears the matching failure field, which is why helpers read a failure
 * before marking and the apply methods write it afterwards. Once disposedMark is nonzero, the mark
 * methods change nothing.
 */
package app.lifecycle

import java.util.Objects
import kotlin.math.absoluteValue
import kotlin.math.sign
import logging.LogMessage
import logging.Logger

/**
 * F is the type stored in startFailure and stopFailure. The clock must return positive readings,
 * because a zero reading would look like an unset mark.
 */
class LifecycleState<F : Any?>(
    log: Logger? = null,
    private val logLevel: Int = 2,
    name: String? = null,
    private val clock: () -> Long = LifecycleState.DefaultClock.instance
) : Disposable, Named {

    /**
     * A shared singleton clock that returns wall-clock milliseconds.
     */
    class DefaultClock private constructor() : () -> Long {
        override fun invoke(): Long = now()

        private fun now(): Long = System.currentTimeMillis()

        companion object {
            val instance = DefaultClock()
        }
    }

    enum class Activity {
        ACTIVE,
        ACTIVATING,
        NOT_ACTIVE;

        /**
         * ACTIVATING counts as active, not only ACTIVE.
         */
        fun isActive() = this != NOT_ACTIVE
    }

    enum class State {
        CREATED,
        STARTING,
        STARTED,
        STOPPING,
        STOPPED,
        DISPOSED;

        /**
         * Only STARTED and STARTING map to an activity other than NOT_ACTIVE; CREATED, STOPPING,
         * STOPPED and DISPOSED all map to NOT_ACTIVE.
         */
        fun toActivity() = when (this) {
            STARTED -> Activity.ACTIVE
            STARTING -> Activity.ACTIVATING
            else -> Activity.NOT_ACTIVE
        }

        fun isStartPhase() = this == STARTED || this == STARTING

        fun isStopPhase() = this == STOPPED || this == STOPPING
    }

    /**
     * The logger is re-levelled once at construction and is null when no logger was given, so
     * every log call below is skipped in that case.
     */
    private val logger = log?.withLevel(logLevel)
    private val lock = Any()

    /**
     * A null or blank name falls back to "lc".
     */
    override val name: String = if (name.isNullOrBlank()) "lc" else name

    // Transition timestamps: positive once reached, negative while in progress, zero when unset.
    private var startMark = 0L
    private var stopMark = 0L
    /**
     * Written only by dispose: the positive stop timestamp after a graceful dispose, or the
     * negated current time after a non-graceful one.
     */
    private var disposedMark = 0L

    /**
     * The failure types are cleared by every matching mark call, so set them after marking, as
     * applyStart and applyStop do.
     */
    var startFailure: F? = null
    var stopFailure: F? = null

    /**
     * A disposed lifecycle returns itself. Otherwise the copy gets the same marks, failures and
     * clock but a fresh lock. The already levelled logger is passed as the log argument and is
     * levelled again.
     */
    fun copy(): LifecycleState<F> = synchronized(lock) {
        if (disposed) {
            this
        } else {
            LifecycleState<F>(logger, logLevel, name, clock).also {
                it.startMark = startMark
                it.startFailure = startFailure
                it.stopMark = stopMark
                it.stopFailure = stopFailure
            }
        }
    }

    /**
     * Disposal is tested by disposedMark being nonzero, not by its sign.
     */
    override val disposed: Boolean
        get() = synchronized(lock) { disposedMark != 0L }
    
    // Derived from the signs of the marks and, when both are set, from which one is more recent.
    val state: State
        get() = if (disposedMark != 0L) {
            State.DISPOSED
        } else {
            val start = startMark.sign
            val stop = stopMark.sign

            when {
                // Both marks have the same sign, so the one with the larger magnitude is the more
                // recent. For example, startMark -100 and stopMark -50 give STARTING, because -100
                // < -50 means the start began later.
                start == stop -> when {
                    start == 0 -> State.CREATED
                    start > 0 -> if (startMark > stopMark) State.STARTED else State.STOPPED
                    else -> if (startMark < stopMark) State.STARTING else State.STOPPING
                }

                start == 0 -> if (stop > 0) State.STOPPED else State.STOPPING
                stop == 0 -> if (start > 0) State.STARTED else State.STARTING
                // Start is finished and stop is in progress, so the two times are compared as
                // magnitudes. For example, startMark 100 and stopMark -150 give 100 > 150 as
                // false, so the result is STOPPING.
                start > stop -> if (startMark > -stopMark) State.STARTED else State.STOPPING
                else -> if (-startMark < stopMark) State.STOPPED else State.STARTING
            }
        }

    /**
     * The state getter reads the marks without the lock and is used by the methods that already
     * hold it. This getter takes the lock itself.
     */
    val currentState: State
        get() = synchronized(lock) { state }

    val activity: Activity
        get() = currentState.toActivity()

    val isStopped: Boolean
        get() = synchronized(lock) { stopMark > 0L }

    val isStopping: Boolean
        get() = synchronized(lock) { stopMark < 0L }

    val hasStopMark: Boolean
        get() = synchronized(lock) { stopMark != 0L }

    /**
     * True only when neither a start nor a stop has ever been marked, or both marks have been
     * cleared.
     */
    val isIdle: Boolean
        get() = synchronized(lock) { startMark == 0L && stopMark == 0L }

    val isStarted: Boolean
        get() = synchronized(lock) { startMark > 0L }

    val isStarting: Boolean
        get() = synchronized(lock) { startMark < 0L }

    val hasStartMark: Boolean
        get() = synchronized(lock) { startMark != 0L }

    val currentTime: Long
        get() = clock()

    /**
     * With true, the mark is stamped only when the state is not already STARTED, so the first
     * completion time is kept. With false, startMark is cleared whatever its sign.
     */
    fun markStarted(started: Boolean) {
        synchronized(lock) {
            if (disposedMark == 0L) {
                startFailure = null

                if (started) {
                    if (state != State.STARTED) {
                        startMark = currentTime

                        logger?.log(
                            logLevel,
                            "__B905135A98E19DB8A2836E9B24B89437__%s__25D894A16720952F1A404A4C94F4F265__%d__563119C54C4A0DB34CF800BF9804B698__%s",
                            name,
                            startMark,
                            currentState
                        )
                    }
                } else {
                    startMark = 0L

                    logger?.log(
                        logLevel,
                        "__DFB5C86CC1F3A33EE16225B9AAE47CC33AE0E5B614E4758D58B30771C9AD9788__%s__1A6B15F580808F991D39CC0F7ED48DA2__%d__563119C54C4A0DB34CF800BF9804B698__%s",
                        name,
                        currentTime,
                        currentState
                    )
                }
            }
        }
    }
    
    /**
     * With true, the start is begun only outside the start phase, so a second call while starting
     * or started keeps the earlier time. With false, only an in-progress (negative) mark is
     * cleared, so a finished start survives.
     */
    fun markStarting(starting: Boolean) {
        synchronized(lock) {
            if (disposedMark == 0L) {
                startFailure = null

                if (starting) {
                    if (!state.isStartPhase()) {
                        // The negated time marks the start as in progress, and the log prints it
                        // back as a positive time.
                        startMark = -currentTime

                        logger?.log(
                            logLevel,
                            "__6CD733AB406E4D1E83A5C7B76A53587D__%s__25D894A16720952F1A404A4C94F4F265__%d__563119C54C4A0DB34CF800BF9804B698__%s",
                            name,
                            -startMark,
                            currentState
                        )
                    }
                } else {
                    if (startMark < 0L) {
                        startMark = 0L

                        logger?.log(
                            logLevel,
                            "__62A9B52EC75A9CD8CDF7DE73C3F74E97CAB43C0074173E4F96E053525313E68B__%s__1A6B15F580808F991D39CC0F7ED48DA2__%d__563119C54C4A0DB34CF800BF9804B698__%s",
                            name,
                            currentTime,
                            currentState
                        )
                    }
                }
            }
        }
    }
    
    /**
     * Mirrors markStarted for the stop mark: the first STOPPED time is kept, and false clears the
     * mark unconditionally.
     */
    fun markStopped(stopped: Boolean) {
        synchronized(lock) {
            if (disposedMark == 0L) {
                stopFailure = null

                if (stopped) {
                    if (state != State.STOPPED) {
                        stopMark = currentTime

                        logger?.log(
                            logLevel,
                            "__40551B48A377DE33578CD6757C69388C__%s__25D894A16720952F1A404A4C94F4F265__%d__563119C54C4A0DB34CF800BF9804B698__%s",
                            name,
                            stopMark,
                            currentState
                        )
                    }
                } else {
                    stopMark = 0L

                    logger?.log(
                        logLevel,
                        "__DFFA00DA6BCD473171B2F24BD45BECA9A30753C2DB625352746474308E3776D1__%s__1A6B15F580808F991D39CC0F7ED48DA2__%d__563119C54C4A0DB34CF800BF9804B698__%s",
                        name,
                        currentTime,
                        currentState
                    )
                }
            }
        }
    }
    
    /**
     * Mirrors markStarting for the stop mark: a new stop begins only outside the stop phase, and
     * false clears only an in-progress mark.
     */
    fun markStopping(stopping: Boolean) {
        synchronized(lock) {
            if (disposedMark == 0L) {
                stopFailure = null

                if (stopping) {
                    if (!state.isStopPhase()) {
                        stopMark = -currentTime

                        logger?.log(
                            logLevel,
                            "__3E418046C6CC2661F1A6BE634204AF2C__%s__25D894A16720952F1A404A4C94F4F265__%d__563119C54C4A0DB34CF800BF9804B698__%s",
                            name,
                            -stopMark,
                            currentState
                        )
                    }
                } else {
                    if (stopMark < 0L) {
                        stopMark = 0L

                        logger?.log(
                            logLevel,
                            "__0A07C9148C7AF1BEEB756F315AFBDD4E6C673D022DFC148000537B48E49F621B__%s__1A6B15F580808F991D39CC0F7ED48DA2__%d__563119C54C4A0DB34CF800BF9804B698__%s",
                            name,
                            currentTime,
                            currentState
                        )
                    }
                }
            }
        }
    }

    /**
     * Runs markStopped and the disposedMark write under one lock hold. The nested mark call
     * re-enters the same monitor, which JVM synchronization allows. Logging here uses level 2
     * directly rather than logLevel.
     */
    fun dispose(graceful: Boolean = true) {
        synchronized(lock) {
            markStopped(graceful)

            // A graceful call leaves the stop timestamp positive. A non-graceful call has just
            // cleared stopMark, so the current time is recorded as a negative mark instead.
            val elapsed = if (graceful) elapsedIn(State.STOPPED) else -currentTime

            disposedMark = elapsed

            if (logger != null
                && elapsed != 0L
                && logger.atLevel(2)
            ) {
                val msg = logger.formatMessage(
                    "__5558EF09BEAC4C6B7033A2ADF6E7A07B__%s__25D894A16720952F1A404A4C94F4F265__%d__563119C54C4A0DB34CF800BF9804B698__%s",
                    logger.name,
                    elapsed,
                    currentState
                )
                // A lazy LogMessage is sent through emitLazy, a null result is dropped, and any
                // other value goes through emit.
                when (msg) {
                    is LogMessage -> logger.emitLazy(logger.tag, 2, msg)
                    null -> {}
                    else -> logger.emit(logger.tag, 2, msg)
                }
            }
        }
    }

    /**
     * Returns whether a start was already in progress before this call. From STARTED it returns
     * false and leaves the mark unchanged, because markStarting(true) ignores the start phase.
     */
    fun tryStart(): Boolean = synchronized(lock) {
        val alreadyStarting = isStarting

        markStarting(true)

        alreadyStarting
    }

    /**
     * The first value is true when the start phase was already entered. Otherwise startFailure is
     * read before markStarting clears it, and it is returned with false.
     */
    fun startAndGetFailure(): Pair<Boolean, F?> = synchronized(lock) {
        if (state.isStartPhase()) {
            true to null
        } else {
            val failure = startFailure

            markStarting(true)

            false to failure
        }
    }

    /**
     * Stop counterpart of tryStart: it reports only a stop that was already in progress.
     */
    fun tryStop(): Boolean = synchronized(lock) {
        val alreadyStopping = isStopping

        markStopping(true)

        alreadyStopping
    }

    fun stopAndGetFailure(): Pair<Boolean, F?> = synchronized(lock) {
        if (state.isStopPhase()) {
            true to null
        } else {
            val failure = stopFailure

            markStopping(true)

            false to failure
        }
    }

    /**
     * Returns the stored timestamp, not a duration: the absolute mark while that state's mark has
     * the matching sign, otherwise 0. CREATED always gives 0. DISPOSED returns disposedMark as
     * stored, which is negative after a non-graceful dispose.
     */
    fun elapsedIn(state: State): Long {
        var result = 0L

        synchronized(lock) {
            when (state) {
                State.CREATED -> {}

                State.DISPOSED -> if (disposedMark != 0L) result = disposedMark

                State.STARTING -> if (startMark < 0L) result = startMark.absoluteValue

                State.STARTED -> if (startMark > 0L) result = startMark

                State.STOPPING -> if (stopMark < 0L) result = stopMark.absoluteValue

                State.STOPPED -> if (stopMark > 0L) result = stopMark
            }
        }

        return result
    }

    /**
     * Runs block while holding the lock. It receives the previous start failure and begins a
     * start, unless the lifecycle is already starting or started, in which case the given value is
     * returned.
     */
    fun <T> activeOrElse(ifStartingOrStarted: T, block: (F?) -> T): T = withLock {
        if (it.state.isStartPhase()) {
            ifStartingOrStarted
        } else {
            val failure = it.startFailure

            it.markStarting(true)

            block(failure)
        }
    }

    /**
     * Holds the lock for the whole block, so anything the block calls on this lifecycle runs under
     * the same monitor.
     */
    fun <T> withLock(block: (LifecycleState<F>) -> T): T {
        synchronized(lock) {
            return block(this)
        }
    }

    /**
     * A non-null failure always clears the start mark, even when started is passed as true. For
     * example, applyStart(err) records no start and stores err.
     */
    fun applyStart(
        failure: F? = null,
        started: Boolean = failure == null,
        clearStopped: Boolean = false
    ) {
        synchronized(lock) {
            markStarted(started && failure == null)

            // This comes after markStarted because that call resets startFailure to null.
            startFailure = failure

            // Clears the stop mark only when a start was actually recorded, so a failed start
            // keeps the existing stop mark.
            if (clearStopped && startMark > 0L) {
                markStopped(false)
            }
        }
    }

    /**
     * Stop counterpart of applyStart: a failure clears the stop mark, the failure is stored
     * afterwards, and clearStarted takes effect only after a recorded stop.
     */
    fun applyStop(
        failure: F? = null,
        stopped: Boolean = failure == null,
        clearStarted: Boolean = false
    ) {
        synchronized(lock) {
            markStopped(stopped && failure == null)

            stopFailure = failure

            if (clearStarted && stopMark > 0L) {
                markStarted(false)
            }
        }
    }

    /**
     * Like activeOrElse with a Unit block. It returns true when the start phase was already
     * entered and false when this call began the start.
     */
    fun tryStartWith(block: (F?) -> Unit): Boolean = withLock {
        if (it.state.isStartPhase()) {
            true
        } else {
            val failure = it.startFailure

            it.markStarting(true)

            block(failure)

            false
        }
    }

    /**
     * Stop counterpart of activeOrElse: it returns the given value in the stop phase, and
     * otherwise begins a stop and passes the previous stop failure to the block.
     */
    fun <T> stoppedOrElse(ifStoppingOrStopped: T, block: (F?) -> T): T = withLock {
        if (it.state.isStopPhase()) {
            ifStoppingOrStopped
        } else {
            val failure = it.stopFailure

            it.markStopping(true)

            block(failure)
        }
    }

    /**
     * Stop counterpart of tryStartWith. It returns true only when the stop phase was already
     * entered.
     */
    fun tryStopWith(block: (F?) -> Unit): Boolean = withLock {
        if (it.state.isStopPhase()) {
            true
        } else {
            val failure = it.stopFailure

            it.markStopping(true)

            block(failure)

            false
        }
    }

    /**
     * Returns whether the lifecycle was already started and how long the pending start took, then
     * marks it started and optionally clears the stop mark.
     */
    fun startAndGetElapsed(clearStopped: Boolean = false): Pair<Boolean, Long> = synchronized(lock) {
        // Adding the negative in-progress mark to the current time gives the duration. For
        // example, startMark -1000 at time 1250 gives 250. With no pending start the duration is
        // 0.
        val result = Pair<Boolean, Long>(startMark > 0L, if (startMark < 0L) currentTime + startMark else 0L)

        markStarted(true)

        if (clearStopped) {
            markStopped(false)
        }

        result
    }

    /**
     * Stop counterpart of startAndGetElapsed, computing the stop duration as currentTime plus the
     * negative stopMark.
     */
    fun stopAndGetElapsed(clearStarted: Boolean = false): Pair<Boolean, Long> = synchronized(lock) {
        val result = (stopMark > 0L) to (if (stopMark < 0L) currentTime + stopMark else 0L)

        markStopped(true)

        if (clearStarted) {
            markStarted(false)
        }

        result
    }

    /**
     * Two lifecycles are equal when their three marks have the same signs, whatever the actual
     * times, names or failures.
     */
    override fun equals(other: Any?): Boolean = other is LifecycleState<*>
            && (other === this || disposedMark.sign== other.disposedMark.sign
            && startMark.sign == other.startMark.sign
            && stopMark.sign == other.stopMark.sign)

    /**
     * Only the start and stop signs are hashed. Equal objects share these signs, so they share a
     * hash.
     */
    override fun hashCode(): Int = Objects.hash(startMark.sign, stopMark.sign)

    override fun toString(): String = "$name=$state"
}
