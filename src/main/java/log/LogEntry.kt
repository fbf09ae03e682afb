/*
 * Holds one log event's fields in a mutable object that LogTag recycles. LogTag.obtain hands out
 * an entry, set fills it, and each acquire must be matched by a release. When release brings the
 * count to zero, the entry goes back through LogTag.release, which clears it with reset and may
 * queue it for reuse. tryAcquire revives a queued entry only while its count is still zero. Parcel
 * writing and reading use the same field order, and entries rebuilt from a parcel are marked
 * remote.
 */
package log

import android.os.Parcel
import android.os.Parcelable
import java.util.Objects
import kotlin.math.sign
import logging.LogEvent

/** Pooled, reference-counted log event that can also be passed through a [Parcel]. */
internal class LogEntry : LogEvent, Parcelable {

    /**
     * Null only while the entry sits cleared in the pool; set assigns every field, and the getters
     * using !! throw if called before set.
     */
    var sequence: Int? = null
        private set
    var serverTime: Long? = null
        private set
    var deviceTime: Long? = null
        private set
    /**
     * Backs level, whose getter throws on a cleared entry because of the !! on this field.
     */
    private var levelValue: Int? = null
    override val level: Int
        get() = levelValue!!
    override var root: String? = null
        private set
    var tag: String? = null
        private set
    var process: String? = null
        private set
    override var thread: String? = null
        private set
    var remote: Boolean = false
    /**
     * Starts at 1, so whoever creates or claims an entry already owns one reference without
     * calling acquire; every change to it locks on the entry.
     */
    private var refCount = 1


    override fun getCallerLine(): Int = sequence!!
    override fun getName(): String? = tag
    override fun getMethod(): String? = process
    override fun getTimestamp(): Long? = serverTime
    override fun getTimeNanos(): Long = deviceTime!!

    /**
     * Orders by sequence first and breaks ties with device time: sequences 5 and 7 give -1 without
     * looking at times, while equal sequences fall back to comparing deviceTime; a missing field
     * on this side counts as 0.
     */
    override fun compareTo(other: LogEvent): Int {
        var sign = ((sequence ?: 0) - other.getCallerLine()).sign
        if (sign == 0) {
            sign = ((deviceTime ?: 0L) - other.getTimeNanos()).sign
        }
        return sign
    }

    override fun acquire(): LogEntry {
        synchronized(this) {
            ++refCount
            return this
        }
    }

    override fun release(): Int {
        val count: Int
        synchronized(this) {
            count = refCount - 1
            refCount = count
        }
        // Only the release that reaches exactly zero hands the entry to the pool; the decrement
        // runs under the lock, the hand-off outside it.
        if (count == 0) {
            LogTag.release(this)
        }
        return count
    }

    fun set(
        sequence: Int,
        serverTime: Long?,
        deviceTime: Long,
        level: Int,
        rootTag: String?,
        tag: String?,
        process: String?,
        thread: String?,
        remote: Boolean = false
    ): LogEntry {
        this.sequence = sequence
        this.serverTime = serverTime
        this.deviceTime = deviceTime
        this.levelValue = level
        this.root = rootTag
        this.tag = tag
        this.process = process
        this.thread = thread
        this.remote = remote
        return this
    }

    /**
     * Reads in the exact order writeToParcel writes; a negative server time, written for null,
     * becomes null again.
     */
    private fun readFrom(parcel: Parcel): LogEntry {
        val sequence = parcel.readInt()
        val serverTime = parcel.readLong()
        val deviceTime = parcel.readLong()
        val level = parcel.readInt()
        val rootTag = parcel.readString()
        val tag = parcel.readString()
        val process = parcel.readString()
        val thread = parcel.readString()
        return set(
            sequence,
            if (serverTime < 0) null else serverTime,
            deviceTime,
            level,
            rootTag,
            tag,
            process,
            thread,
            remote = true
        )
    }

    /**
     * Returns the old sequence (0 if none), which LogTag.release uses to decide whether to pool
     * the entry; refCount is not touched here.
     */
    fun reset(): Int {
        val refCount = sequence ?: 0
        sequence = null
        serverTime = null
        deviceTime = null
        levelValue = null
        root = null
        tag = null
        process = null
        thread = null
        remote = false
        return refCount
    }


    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(sequence!!)
        // -1 stands for a missing server time, which readFrom maps back to null.
        dest.writeLong(serverTime ?: -1)
        dest.writeLong(deviceTime!!)
        dest.writeInt(level)
        dest.writeString(root)
        dest.writeString(tag)
        dest.writeString(process)
        dest.writeString(thread)

    }

    override fun equals(other: Any?): Boolean {
        if (other !is LogEntry) {
            return false
        }
        if (other === this) {
            return true
        }
        // Equal when sequence and device time match, the same pair hashCode uses.
        return sequence == other.sequence && deviceTime == other.deviceTime
    }

    /**
     * Claims an entry polled from the pool: a count of 0 means no holder remains, so it becomes 1;
     * any other count returns null and obtain allocates instead.
     */
    fun tryAcquire(): LogEntry? {
        synchronized(this) {
            val count = refCount
            if (count == 0) {
                refCount = 1
                return this
            }
        }
        return null
    }

    override fun hashCode(): Int = Objects.hash(sequence, deviceTime)

    override fun toString(): String = tag ?: "null"

    companion object CREATOR : Parcelable.Creator<LogEntry> {
        override fun createFromParcel(parcel: Parcel): LogEntry {
            // Reuses a pooled entry when one can be claimed instead of always allocating.
            return LogTag.obtain().readFrom(parcel)
        }

        override fun newArray(size: Int) = arrayOfNulls<LogEntry>(size)
    }

}
