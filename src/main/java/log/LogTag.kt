/*
 * Builds hierarchical tag strings, stamps new log entries with them, and runs the shared pool of
 * LogEntry objects. A LogTag resolves its full tag once when constructed and keeps the part before
 * the first separator as its root. newEntry fills a pooled entry with a global sequence number,
 * both timestamps, and the process and thread. withTag derives child tags from the full tag; the
 * companion's pool, counter and pool size are shared by every instance.
 */
package log

import android.os.Process
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import logging.TagResolver

internal class LogTag(
    private val tagMapper: TagResolver? = null,
    private val separator: String,
    private val enrichTags: Boolean,
    private val timeProvider: () -> Pair<Long, Long>,
    baseTag: String,
    tag: String,
    tagPoolSize: Int? = null,
) {
    val fullTag: String = resolveTag(tagMapper, separator, baseTag, tag)
    /**
     * Text before the first separator; with '-', a full tag 'acme-net-http' gives root 'acme'.
     */
    private val rootTag: String = fullTag.split(separator, limit = 2)[0]

    init {
        // Writes the shared pool size, so the last instance built with a size decides it for all
        // instances.
        if (tagPoolSize != null) {
            poolSize = tagPoolSize
        }
    }


    fun newEntry(tag: String, level: Int, process: String? = null, thread: String? = null): LogEntry {
        val (serverTime, deviceTime) = timeProvider()
        val entry = obtain()
        // Sequence numbers rise across all tags in the process. With enrichTags the stored tag is
        // the full tag extended by the given one, otherwise just the root. An entry counts as
        // remote when the caller supplies a process or thread.
        return entry.set(
            sequenceCounter.incrementAndGet(),
            serverTime,
            deviceTime,
            level,
            rootTag,
            if (enrichTags) resolveTag(tagMapper, separator, fullTag, tag) else rootTag,
            process ?: processId,
            thread ?: Thread.currentThread().name,
            remote = (process != null || thread != null)
        )
    }

    fun matchesTag(tag: String): Boolean = isTagMatch(fullTag, tag, separator)

    /**
     * Returns this instance when enrichment is off or the tag already ends the full tag, so
     * repeating a tag builds no new object.
     */
    fun withTag(tag: String): LogTag =
        if (enrichTags && !matchesTag(tag)) {
            LogTag(
                tagMapper = tagMapper,
                separator = separator,
                enrichTags = enrichTags,
                timeProvider = timeProvider,
                baseTag = fullTag,
                tag = tag
            )
        } else {
            this
        }

    override fun toString(): String = fullTag

    companion object {
        private val processId = Process.myPid().toString()
        val sequenceCounter = AtomicInteger()

        private var poolSize = 100
        private val pool = ConcurrentLinkedQueue<LogEntry>()

        fun currentProcessId(): String = processId

        fun obtain(): LogEntry {
            // An entry polled from the queue that tryAcquire refuses is dropped, and a new one is
            // allocated.
            return pool.poll()?.tryAcquire() ?: LogEntry()
        }

        fun release(tag: LogEntry) {
            val size = poolSize
            val remaining = tag.reset()
            // Skips pooling only when the old sequence from reset is a multiple of half the pool
            // size and the queue already holds poolSize entries. With size 100, sequences 50 and
            // 150 trigger the count, while others are queued regardless.
            if ((remaining % (size / 2)) == 0 && countPooled(size) >= size) {
                return
            }
            pool.offer(tag)
        }

        /** Counts the pooled entries, stopping as soon as [max] is reached. */
        fun countPooled(max: Int): Int {
            // Walks the concurrent queue and stops early, so the cost stays bounded by max.
            var count = 0
            for (entry in pool) {
                if (++count >= max) {
                    break
                }
            }
            return count
        }

        fun resolveTag(
            tagMapper: TagResolver? = null,
            separator: String = "-",
            baseTag: String? = null,
            t: String?
        ): String {
            // With base 'acme' and '-', tag 'net' gives 'acme-net' and '.net' gives 'acme.net',
            // since a non-alphanumeric first character skips the separator. 'acme-x' is returned
            // as is because it starts with the base. A blank or null tag, or one the base already
            // ends with, returns the base.
            var actualBase = baseTag ?: "acme"
            // A non-null mapper result replaces the raw tag.
            val actualTag = tagMapper?.resolveTag(actualBase, t, separator) ?: t

            if (actualTag.isNullOrBlank() || isTagMatch(actualBase, actualTag, separator)) {
                return actualBase
            }

            return when {
                actualTag.startsWith(actualBase) -> actualTag
                else -> actualBase + (if (!actualTag[0].isLetterOrDigit()) "" else separator) + actualTag
            }
        }


        private fun isTagMatch(baseTag: String, tag: String?, separator: String = "-"): Boolean {
            // Matches the whole tag or a separator-prefixed suffix, so 'net' matches 'acme-net'
            // but not 'acme-subnet'.
            return tag != null && (baseTag == tag || baseTag.endsWith("$separator$tag"))
        }

    }
}
