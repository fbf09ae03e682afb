package logging

import java.util.concurrent.ConcurrentHashMap

class TagResolver {
	/**
	 * Concurrent map, so lookups and stores from many threads need no extra lock.
	 */
	val cache: MutableMap<String, String> = ConcurrentHashMap<String, String>(6)

	fun register(tag: String, qualified: String) {
		cache += tag to qualified
	}

	// Each separated part of the tag is shortened to its lowercased capitals, or kept whole when it has none.
	fun resolveTag(baseTag: String, tag: String?, tagSeparator: String = "-"): String {
		return when {
			// A null or blank tag returns baseTag as is and is not cached.
			tag.isNullOrBlank() -> baseTag
			else -> cache[tag] ?: cache["$baseTag\u0000$tagSeparator\u0000$tag"] ?: run {
				val resolved = try {
					var result = baseTag
					for (group in tag.split(tagSeparator)) {
						// With an empty baseTag the result gets no leading separator.
						if (result.isNotEmpty()) result += tagSeparator
						var abbreviated = false
						for (c in group) {
							if (c.isUpperCase()) {
								result += c.lowercaseChar()
								abbreviated = true
							}
						}
						if (!abbreviated) result += group
					}
					result
				} catch (e: Exception) {
					"$baseTag$tagSeparator$tag"
				}
				// Cached by baseTag, separator and tag together, so a later call with another baseTag resolves anew.
				cache["$baseTag\u0000$tagSeparator\u0000$tag"] = resolved
				resolved
			}
		}
	}

	fun tagOf(baseTag: String, tag: String?): String = resolveTag(baseTag, tag)

	override fun toString(): String = cache.toString()
}
