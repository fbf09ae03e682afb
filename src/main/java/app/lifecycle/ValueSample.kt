/*
 * Keeps the latest record time, a chosen value and a record count behind one private lock, and
 * exposes them as a ReplyEntry. A reset clears the time and value and, optionally, the count.
 * After that, recordKeeping or tryRecord starts a new sampling window, and only the first record
 * reports its time. The keepValue predicate decides whether an existing value survives later
 * records, and withElapsed reports how long ago the last record happened, in the unit given.
 * snapshot copies only the time and value.
 */
package app.lifecycle

import java.util.concurrent.TimeUnit

class ValueSample<T : Any> : ReplyEntry<T>(null) {
    private val lock = Any()
    private var _lastTime: Long? = null
    private var _value: T? = null
    private var _count: Int = 0

    /**
     * Passing false for clearCount keeps counting across resets. The return value is this same
     * sample.
     */
    fun reset(clearCount: Boolean = true): ReplyEntry<T> = synchronized(lock) {
        _lastTime = null
        _value = null

        if (clearCount) {
            _count = 0
        }

        this
    }

    // Returns the record time only for the first record since the last reset.
    fun recordKeeping(value: T? = null, keepValue: T?.(T?) -> Boolean): Long? = synchronized(lock) {
        val now = System.currentTimeMillis()
        val time = if (_lastTime == null) {
            now
        } else {
            null
        }

        _lastTime = now

        // A stored null is always replaced. Otherwise the old value is kept when the same
        // reference is recorded again or keepValue returns true. For example, after recording a, a
        // call with b and keepValue true keeps a while the count goes to 2.
        if (_value == null || _value !== value && !_value.keepValue(value)) {
            _value = value
        }

        ++_count

        time
    }

    /**
     * The lambda ignores both values and returns the constant, so false always replaces the value
     * and true keeps any non-null value.
     */
    fun recordKeeping(value: T? = null, keepValue: Boolean = false) =
        recordKeeping(value) { keepValue }

    /**
     * Returns null when nothing has been recorded since the last reset. Otherwise the elapsed
     * milliseconds are converted with truncation. For example, a last time of 1000, a current time
     * of 3500 and SECONDS give 2.
     */
    fun <S> withElapsed(
        unit: TimeUnit = TimeUnit.MILLISECONDS,
        block: ValueSample<T>.(Long, Long, T?, Int) -> S
    ): S? = synchronized(lock) {
        _lastTime?.let {
            block(this, it, unit.convert(System.currentTimeMillis() - it, TimeUnit.MILLISECONDS), _value, _count)
        }
    }

    fun setCount(count: Int) = synchronized(lock) {
        _count = count
    }

    fun setLastTime(time: Long?) = synchronized(lock) {
        _lastTime = time
    }

    /**
     * Records only when no record exists since the last reset, and returns whether it did. The
     * nested recordKeeping call re-enters the same lock.
     */
    fun tryRecord(value: T? = null) = synchronized(lock) {
        if (_lastTime != null) {
            false
        } else {
            recordKeeping(value, false)

            true
        }
    }

    fun setValue(value: T?) = synchronized(lock) {
        _value = value
    }

    override val lastTime: Long?
        get() = synchronized(lock) { _lastTime }

    override val value: T?
        get() = synchronized(lock) { _value }

    val count: Int
        get() = synchronized(lock) { _count }

    /**
     * The count is not part of the snapshot.
     */
    fun snapshot(): ReplyEntry<T> = synchronized(lock) { ValueSnapshot(_lastTime, _value) }
}
