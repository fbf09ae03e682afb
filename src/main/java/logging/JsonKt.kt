/*
 * Writes text as a quoted JSON string, either into a new String or straight to a BufferedWriter,
 * and appends fields to JSON objects being built. Text that already starts with { and ends with }
 * passes through unquoted.
 */
package logging

import java.io.BufferedWriter
import java.io.IOException

// Escape sequences for the ASCII range; null entries are written unchanged.
private val ESCAPES = arrayOfNulls<String>(128).also {
	repeat(0x20) { i ->
		it[i] = String.format("\\u%04x", i)
	}
	it['"'.code] = "\\\""
	it['\\'.code] = "\\\\"
	it['\t'.code] = "\\t"
	it['\b'.code] = "\\b"
	it['\n'.code] = "\\n"
	it['\r'.code] = "\\r"
}

fun CharSequence.escapeJson(): String {
	if (isJsonObject()) return this.toString()
	val length = length
	val builder = StringBuilder("\"")
	// Runs of plain characters are copied in one append each, from lastCopied up to the next
	// escaped character.
	var lastCopied = 0

	for (i in 0 until length) {
		val c: Char = get(i)
		val escaped = if (c.code < 0x80) {
			ESCAPES[c.code] ?: continue
		} else {
			// Outside ASCII only U+2028 and U+2029 are escaped; every other character is copied as
			// is.
			when (c) {
				'\u2028' -> { "\\u2028" }
				'\u2029' -> { "\\u2029" }
				else -> continue
			}
		}
		if (lastCopied < i) {
			builder.append(this, lastCopied, i)
		}
		builder.append(escaped)
		lastCopied = i + 1
	}

	if (lastCopied < length) {
		builder.append(this, lastCopied, length)
	}

	builder.append("\"")
	return builder.toString()
}

fun Any?.isJsonObject() = this is CharSequence && length > 0 && get(0) == '{' && get(length - 1) == '}'

@Throws(IOException::class)
fun String.writeJsonString(out: BufferedWriter) {
	val length = this.length
	if (isJsonObject()) {
		out.write(this, 0, length)
		return
	}

	out.write("\"")
	var lastCopied = 0

	for (i in 0 until length) {
		val c: Char = this[i]
		val escaped = if (c.code < 0x80) {
			ESCAPES[c.code] ?: continue
		} else {
			when (c) {
				'\u2028' -> { "\\u2028" }
				'\u2029' -> { "\\u2029" }
				else -> continue
			}
		}
		if (lastCopied < i) {
			out.write(this, lastCopied, i - lastCopied)
		}
		out.write(escaped)
		lastCopied = i + 1
	}

	if (lastCopied < length) {
		out.write(this, lastCopied, length - lastCopied)
	}

	out.write("\"")
}

fun StringBuilder.appendJsonField(name: String, value: Any?): StringBuilder {
	if (value == null) return this
	// A comma is added only once the builder holds more than one character, so a builder holding
	// just { gets none.
	if (length > 1) append(",")
	append("\"$name\":")
	return if (value is CharSequence) append(value.escapeJson()) else append(value)
}
