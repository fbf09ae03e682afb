/*
 * Adapts a Logger2 into a printer that forwards messages, counts them and sends failures to
 * internal logging instead of throwing. create picks a composite printer when the delegate is
 * iterable. Otherwise it uses a multi-line printer when a buffer size or strict lines are set, and
 * a single-line printer in any other case. Message and character counts are volatile fields
 * updated after each successful print, and close is passed on to any delegate that is Closeable.
 */
package log

import java.io.Closeable
import logging.Levelable
import logging.LogScope
import logging.Logger2
import logging.createLevelable

internal sealed class Printer2(val delegate: Logger2) {
    /**
     * Volatile so toString on another thread sees recent values.
     */
    @Volatile
    var printCount = 0L

    @Volatile
    var charCount = 0L

    abstract fun print(
        scope: LogScope,
        tag: LogEntry,
        msg: String,
        throwable: Throwable?,
        vararg args: Any?
    )

    abstract fun close()

    companion object Factory {

        fun create(delegate: Logger2): Printer2 {
            return if (delegate is Iterable<*>)
                CompositePrinter(delegate)
            else
                createPrinter(delegate)
        }

        private fun createPrinter(delegate: Logger2): Printer2 {
            val options = delegate.options
            val bufferSize = options.bufferSize
            if (bufferSize != null || options.strictLines) {
                // Without a buffer size, lines are still split at newlines, with Int.MAX_VALUE as
                // the piece length.
                return MultilinePrinter(delegate, bufferSize ?: Int.MAX_VALUE)
            }
            return SingleLinePrinter(delegate)
        }

        private fun logInternal(tag: LogEntry, msg: String, t: Throwable?, args: Array<out Any?>) {
            // Hands the failure, with the entry and arguments of the failed print, to the shared
            // Logging instance.
            Logging.instance.runBlocking(3, tag, msg, t, args)
        }
    }


    class SingleLinePrinter(delegate: Logger2) : Printer2(delegate) {
        override fun close() {
            (delegate as? Closeable)?.close()
        }

        override fun print(
            scope: LogScope,
            tag: LogEntry,
            msg: String,
            throwable: Throwable?,
            vararg args: Any?
        ) {
            try {
                delegate.log(scope, tag, msg, throwable, *args)
                // Counts change only after the delegate returns, so a failed print is not counted.
                charCount += msg.length
                ++printCount
            } catch (t: Throwable) {
                logInternal(tag, "Single line print error", t, args)
            }
        }

        override fun toString(): String {
            val count = printCount
            return "Printer[$delegate; printed: $count]"
        }
    }

    class MultilinePrinter(delegate: Logger2, val maxLength: Int) : Printer2(delegate) {
        override fun close() {
            (delegate as? Closeable)?.close()
        }

        override fun print(
            scope: LogScope,
            tag: LogEntry,
            msg: String,
            throwable: Throwable?,
            vararg args: Any?
        ) {
            // Declared outside the try so the error message can report how far into msg printing
            // got.
            var i = 0
            try {
                val length = msg.length
                var t = throwable
                // The outer loop walks newline-separated lines, and the inner loop cuts each line
                // into pieces of at most maxLength. 'abcde\nxy' with maxLength 2 logs 'ab', 'cd',
                // 'e', 'xy'. Only the first piece carries the throwable.
                do {
                    var nlIdx = msg.indexOf('\n', i)
                    if (nlIdx == -1) {
                        nlIdx = length
                    }
                    do {
                        // Computed as Long so that an unlimited maxLength cannot overflow.
                        val end = minOf(nlIdx.toLong(), i.toLong() + maxLength).toInt()
                        val part = msg.substring(i, end)
                        delegate.log(scope, tag, part, t, *args)
                        t = null
                        i = end
                    } while (i < nlIdx)
                    // Steps over the newline, so a trailing newline adds no empty piece, while an
                    // empty msg still logs one empty piece.
                    i++
                } while (i < length)
                // Counts the whole original length, newlines included.
                charCount += length
                ++printCount
            } catch (t: Throwable) {
                logInternal(tag, "Multiline print error (" + i + ")", t, args)
            }
        }

        override fun toString(): String {
            val count = printCount
            val charCount = charCount
            // The max-length part is left out when lines are unlimited.
            val b = if (maxLength == Int.MAX_VALUE) {
                StringBuilder("Printer[")
                    .append(delegate)
            } else {
                StringBuilder("Printer[")
                    .append(delegate)
                    .append("; max-length: ").append(maxLength)
            }
            return b.append("; new-lines; printed: ")
                .append(count)
                .append('/').append(charCount)
                .append(']').toString()
        }
    }

    class CompositePrinter(delegate: Logger2) : Printer2(delegate) {
        /**
         * Each child logger gets a level filter built from its own options and a non-composite
         * printer, so nested iterables are not expanded further.
         */
        val printers: List<Pair<Levelable, Printer2>> =
            (delegate as Iterable<Logger2>).map { it.options.createLevelable() to createPrinter(it) }

        override fun close() {
            printers.forEach { (_, printer) -> printer.close() }
        }

        override fun print(
            scope: LogScope,
            tag: LogEntry,
            msg: String,
            throwable: Throwable?,
            vararg args: Any?
        ) {
            // Every child whose filter admits the entry's level receives the full message; an
            // error inside one child's print is caught by that printer, so the others still print.
            printers.forEach { (levelable, printer) ->
                if (scope.isLoggable(tag.level, levelable)) {
                    printer.print(scope, tag, msg, throwable, *args)
                }
            }
        }

        override fun toString(): String {
            return "CompositePrinter$printers"
        }
    }
}
