/*
 * Tests a string against data and builds PatternMatcher or CompositeMatcher instances from regex
 * text. parse splits off an optional leading ':names=' part, and create checks each name, compiles
 * the regex and joins several names with an operator.
 */
package app.receipt

import data.BlockAssigner
import data.DataSource2
import data.Keys
import java.util.regex.Pattern

interface Matcher2 {
  fun matches(data: DataSource2, value: String): Boolean

  companion object {
    const val THIS = "this"

    /** Parses either a plain regex or ":names=regex", where names may be joined by an operator. */
    @JvmStatic
    fun parse(namesAndRegex: String): Matcher2 {
      if (namesAndRegex[0] == ':') {
        val split = namesAndRegex.indexOf('=')
        if (split != -1) {
          val regex = namesAndRegex.substring(split + 1)
          val names = namesAndRegex.substring(1, split)
          CompositeMatcher.Operator.values().forEach {
            // For ':a OP b=x', where OP is an operator's name set off by whitespace in any case,
            // the first operator in declaration order that splits out two or more distinct names
            // is used.
            if (names.split(Regex("\\s+${it.name}\\s+", RegexOption.IGNORE_CASE)).toSet().size > 1)
              return create(regex, it, *names.split(Regex("\\s+${it.name}\\s+", RegexOption.IGNORE_CASE)).toSet().toTypedArray())
          }

          return create(regex, names)
        }
      }

      // Without a leading ':' followed by '=', the whole text is the regex, with no name.
      return create(namesAndRegex, null)
    }

    @JvmStatic
    fun create(regex: String, operation: CompositeMatcher.Operator, vararg names: String): Matcher2 {
      return if (names.isEmpty()) {
        create(regex, null)
      } else {
        // The matchers go into a set, and if only one remains it is returned alone, without a
        // CompositeMatcher.
        names.map {create(regex, it)}.toSet().run {
          if (size == 1) this.first() else CompositeMatcher(operation, this)
        }
      }
    }

    @JvmStatic
    fun create(regex: String?, name: String?): Matcher2 {
      if (regex == null)
        throw NullPointerException("!regex")
      require(name == null || name.trim() == name) {"!'$name'"}
      require(name == null || !name.startsWith("FIELD_") || Keys.isReserved(BlockAssigner.fieldOf(name))) {"!$name=$regex"}
      // The literal regex 'this' compiles no Pattern and requires a non-blank name.
      if (regex == THIS)
        require(name != null && name.isNotBlank()) {"'$THIS' requires a name"}
      return try {
        PatternMatcher(if (regex == THIS) null else Pattern.compile(regex), name)
      } catch (e: IllegalArgumentException) {
        throw e
      } catch (e: Exception) {
        throw IllegalArgumentException(regex, e)
      }
    }
  }
}
