/*
 * Helpers for laying out text in columns. setAllToMax makes cells the same width. maxLength and
 * maxTrimmedLength measure the widest line. padEnd and padStart fill strings to a width with a
 * repeating pad pattern, and padAligned picks between them, or combines both, from an alignment
 * attribute.
 */
@file:JvmName("TextUtilsKt")

package strings

import app.receipt.Attribute
import app.receipt.Centre
import app.receipt.Right
import java.util.LinkedList

/**
 * Gives every non-null cell the width of the widest one (null cells count as 0)
 * and returns that width, or 0 for an empty collection.
 */
fun <C : Collection<Cell?>> setAllToMax(cells: C): Int {
    // null stays only when the collection is empty, which separates that case from a real maximum
    // of 0.
    var maxWidth: Int? = null
    val iterator = cells.iterator()
    if (iterator.hasNext()) {
        maxWidth = iterator.next()?.width ?: 0
        while (iterator.hasNext()) {
            val nextWidth = iterator.next()?.width ?: 0
            if (maxWidth!! < nextWidth) maxWidth = nextWidth
        }
    }
    if (maxWidth != null) {
        // Null cells are skipped here, though they counted as width 0 above.
        for (cell in cells) cell?.width = maxWidth
        return maxWidth
    }
    return 0
}

fun LinkedList<String>.maxLength(): Int {
    var max: Int? = null
    val iterator = iterator()
    if (iterator.hasNext()) {
        max = iterator.next().length
        while (iterator.hasNext()) {
            val len = iterator.next().length
            if (max!! < len) max = len
        }
    }
    return max ?: 0
}

/** Longest line length, ignoring trailing whitespace. */
fun LinkedList<String>.maxTrimmedLength(): Int {
    var max = 0
    this.forEach { str ->
        var end = str.length - 1
        var len = 0
        // Scans back from the last character to the last non-whitespace one. For example, "ab  "
        // counts as 2, and an all-whitespace line counts as 0.
        while (end >= 0) {
            if (!str[end].isWhitespace()) {
                len = end + 1
                break
            }
            end--
        }
        if (len > max) max = len
    }
    return max
}

fun CharSequence.padEnd(width: Int, pad: String = " "): String {
    val sb = StringBuilder(this)
    var p = 0
    while (sb.length < width) {
        // The pad string is cycled character by character. For example, "ab".padEnd(5, "-.") gives
        // "ab-.-".
        sb.append(pad[p % pad.length])
        p++
    }
    return sb.toString()
}

fun CharSequence.padStart(width: Int, pad: String = " "): String {
    val sb = StringBuilder()
    var p = 0
    // Only width minus the text's length is added, so text already at or over width comes back
    // unchanged and is never cut.
    while (sb.length < width - length) {
        sb.append(pad[p % pad.length])
        p++
    }
    return sb.append(this).toString()
}

fun CharSequence.padAligned(width: Int, align: Attribute, pad: String = " "): String {
    return when (align) {
        Right -> padStart(width, pad)
        Centre -> {
            // For example, "ab" centred to width 7 gets padSize 2, giving "  ab" and then "  ab
            // ". Integer division puts any odd extra pad on the right.
            val padSize = (width - length) / 2
            val padStart = padStart(length + padSize, pad)
            padStart.padEnd(width, pad)
        }
        else -> padEnd(width, pad)
    }
}
