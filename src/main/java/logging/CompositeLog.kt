/*
 * Fans each log call out to two Logger2 delegates. Each delegate gets the event only when the
 * scope finds its level loggable under that delegate's own levelable. Options merge both sides
 * through CombinedOptions. Flush and close reach whichever delegates support them, and iteration
 * yields the delegates with nested composites expanded.
 */
package logging

import java.io.Closeable
import java.io.Flushable
import java.io.IOException

class CompositeLog(
			private val first: Logger2,
			private val second: Logger2,
) : Logger2, Iterable<Logger2>, Flushable, Closeable {

	private val firstOptions = first.options.at()
	private val secondOptions = second.options.at()
	override val options: LogOptions = CombinedOptions(firstOptions, first.options, second.options)

	override fun iterator(): Iterator<Logger2> {
		val flat = ArrayList<Logger2>()
		flatten(first, flat)
		flatten(second, flat)
		return flat.iterator()
	}

	override fun log(scope: LogScope, tag: LogEvent, message: String?, throwable: Throwable?, vararg args: Any?) {
		val level = tag.level

		// The two checks run independently, so an event can reach one delegate, both or neither.
		if (scope.isLoggable(level, firstOptions)) first.log(scope, tag, message, throwable, *args)
		if (scope.isLoggable(level, secondOptions)) second.log(scope, tag, message, throwable, *args)
	}

	@Throws(IOException::class)
	override fun close() {
		// If first.close throws, second is not closed.
		if (first is Closeable) first.close()
		if (second is Closeable) second.close()
	}

	@Throws(IOException::class)
	override fun flush() {
		if (first is Flushable) first.flush()
		if (second is Flushable) second.flush()
	}

	override fun <T: Logger2> get(type: Class<T>): T? {
		// First match wins; second is asked only when first yields null.
		return first.get(type) ?: second.get(type)
	}

	override fun toString() = "$first+$second"

	companion object Flattener {
		// Nested composites are expanded so only plain delegates end up in the list.
		private fun flatten(target: Logger2, flat: MutableList<Logger2>) {
			when (target) {
				is CompositeLog -> {
					flatten(target.first, flat)
					flatten(target.second, flat)
				}
				else            -> flat.add(target)
			}
		}
	}
}
