/*
 * Turns single values into strings for log output. By default, formatValues ignores its arguments
 * and returns ValueFormats.collectionDelimiters().
 */
package logging

import java.util.Locale

interface ValueFormatter2 {
	fun  format(
				locale: Locale,
				levelable: Levelable,
				level: Int,
				tag: String,
				value: Any?,
				alternate: Boolean,
				index: Int?,
			 ): String?

	fun formatValues(locale: Locale, value: Collection<Any?>): Triple<String, String, String> {
		return ValueFormats.collectionDelimiters()
	}
}
