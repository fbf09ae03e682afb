/*
 * Keeps a rolling history of when one response code was recorded, also split by detailed code, and
 * exports it as text, JSON, CSV or a PersistableBundle. record pushes the current time onto both
 * lists under the lock through addRecording, which trims them by size and age. computeFrequency
 * and the formatters read the same lists under that lock. recorded and total are volatile, so they
 * can be read without locking.
 */
package app.bundle

import android.os.PersistableBundle
import app.lifecycle.DateFormats
import app.lifecycle.formatFields
import io.renbeza.client.Failures
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.OutputUtil
import java.util.Date
import java.util.LinkedList
import java.util.concurrent.TimeUnit

/**
 * Equality and hashing use only code, so two stats objects for the same code are equal whatever
 * their recordings.
 */
class CodeUsageStats(val created: Long, val code: ResponseCode) : NestedOutput {

    @Volatile
    var recorded: Long = created
        private set

    @Volatile
    var total: Int = 0
        private set

    private val lock = Any()

    private val recordings = LinkedList<Long>()

    // Recordings per detailed code
    private val detailedRecordings = LinkedHashMap<ResponseCode?, LinkedList<Long>>(4)

    val count: Int
        get() = recordings.size

    override fun <T> build(builder: OutputBase<T>, index: Int?) =
        builder.buildOutput(this, index = index)

    override fun toString() = formatText(this)

    /**
     * Newest times sit at the head. Entries are removed from the tail while the list has reached
     * maxSize, so it holds at most maxSize minus one: 31 by default, 7 per detailed code. Entries
     * are also removed while the tail is more than four hours old. On an empty list, peekLast
     * gives null, which maps to now, so the loop stops. This method takes no lock; record calls it
     * inside one.
     */
    fun addRecording(recordedAt: Long, list: LinkedList<Long>, maxSize: Int = 32): LinkedList<Long> {
        list.addFirst(recordedAt)

        val currentTime = System.currentTimeMillis()
        val stale = currentTime - TimeUnit.HOURS.toMillis(4L)

        // Drop the oldest entries while the list is full or they are older than four hours
        while (
            list.size >= maxSize
            || (list.peekLast() ?: currentTime) < stale
        ) list.removeLast()

        return list
    }

    /**
     * Returns the last recording time if it falls inside the window, the average gap between
     * recordings, and the count. The walk goes newest first, adds the gap from now and then
     * between neighbours, and stops after the first entry older than the window, which still
     * counts. Example: now 1000, recordings 900, 700 and 100, window start 500 gives gaps 100, 200
     * and 600, so the average is 900 / 3 = 300 and the count is 3. With no recordings, the gap is
     * Long.MAX_VALUE.
     */
    fun computeFrequency(maximumAge: Long = 30L, unit: TimeUnit = TimeUnit.MINUTES): Triple<Long?, Long, Int> {
        var timestamp: Long = System.currentTimeMillis()
        val stale = timestamp - unit.toMillis(maximumAge)
        val lastRecorded = recorded
        var interval = 0L
        var freq = 0

        synchronized(lock) {
            for (record in recordings) {
                interval += timestamp - record
                timestamp = record
                ++freq
                if (record < stale) break
            }
        }

        return Triple(
            lastRecorded.takeIf { it >= stale },
            if (freq == 0) Long.MAX_VALUE else interval / freq,
            freq
        )
    }

    fun record(result: ResponseCode?) {
        val time = System.currentTimeMillis()
        synchronized(lock) {
            // Each detailed code, null included, gets its own list, trimmed with maxSize 8.
            addRecording(time, detailedRecordings.getOrPut(result) { LinkedList() }, 8)
            addRecording(time, recordings)
            recorded = time
            total++
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> toOutput(type: OutputType<T>, index: Int?, level: Int?, template: String?): T =
        when (OutputUtil.delegate(type)) {
            // Types are matched on their delegate; any other type falls back to its own
            // defaultOutput.
            OutputTypes.STRING -> formatSummary(this) as T
            OutputTypes.SHORT_STRING -> formatText(this) as T
            OutputTypes.JSON -> toJsonString(this, type as OutputType<String>) as T
            OutputTypes.CSV -> toCsv(this, type as OutputType<String>, index) as T
            OutputTypes.BUNDLE -> toBundle(this, type as OutputType<PersistableBundle>) as T
            else -> type.defaultOutput(this, index, level, template)
        }

    override fun immutable() = false

    override fun equals(other: Any?): Boolean {
        if (other == null || other !is CodeUsageStats) return false
        if (other === this) return true
        return code == other.code
    }

    override fun hashCode(): Int =
        code.hashCode()

    companion object Formatter {

        private fun formatSummary(stat: CodeUsageStats): String = synchronized(stat.lock) {
            stat.formatFields(
                stat.code,
                stat.created,
                stat.recorded,
                stat.recordings.size,
                stat.total,
                stat.recordings,
                stat.detailedRecordings
            )
        }

        // Produces a short form such as "code = 31/120 => {...}", meaning recordings kept versus
        // the total ever recorded.
        private fun formatText(stat: CodeUsageStats) = synchronized(stat.lock) {
            "${stat.code} = ${stat.count}/${stat.total} => ${stat.detailedRecordings}"
        }

        private fun toBundle(stat: CodeUsageStats, type: OutputType<PersistableBundle>) =
            BundleOutput(type).buildOutput(stat).result()

        private fun toCsv(stat: CodeUsageStats, type: OutputType<String>, index: Int?) =
            CsvOutput(type, index).buildOutput(stat, index).result()

        private fun toJsonString(stat: CodeUsageStats, type: OutputType<String>) =
            JsonOutput(type).buildOutput(stat).result()

        private fun <T> OutputBase<T>.buildOutput(stat: CodeUsageStats, index: Int? = null): OutputBase<T> {
            // Frequency and count here cover the last 60 minutes, not the default 30.
            val (_, freq, count) = stat.computeFrequency(maximumAge = 60L)
            put("code", stat.code)
                .put("codeName", Failures.describeCode(stat.code)) { Failures.describeCode(stat.code, true) }
                .put("count", stat.count)
                .put("total", stat.total)
                .put("created", Date(stat.created))
                .put("recorded", Date(stat.recorded))
                .put("frequencyLastHour", freq)
                .put("countLastHour", count)
                .put(
                    "recordings",
                    synchronized(stat.lock) { stat.recordings.toList() }
                        .map(::Date)
                )
            // The lists are copied under the lock and formatted outside it, so formatting works on
            // snapshots rather than on lists that record changes.
            return put(
                "detailedCodes",
                synchronized(stat.lock) { stat.detailedRecordings.mapValues { (_, u) -> u.toList() } }
                    .map { (rr, u) ->
                        nested()
                            .put("detailedCode", rr)
                            .apply {
                                // A null detailed code gets no name entry, only its code and
                                // recordings.
                                if (rr != null) {
                                    put(
                                        "detailedCodeName",
                                        FailureDescriptions.describe(stat.code.value, rr.value)
                                    ) { Failures.describeCode(rr, true) }
                                }
                            }
                            .put(
                                "recordings",
                                u
                                    .map(DateFormats.compact::format)
                            )
                    }
            )
        }
    }
}
