/*
 * Matches a value, or the data entry named by key, against an optional regex.
 */
package app.receipt

import data.DataSource2
import java.util.regex.Pattern

class PatternMatcher(val pattern: Pattern?, val key: String? = null) : Matcher2 {
    override fun matches(data: DataSource2, value: String): Boolean {
        // With a key, the text tested is data[key], or empty when that entry is absent; without a
        // key it is the value itself.
        val o = key?.let { data[it] ?: "" } ?: value
        // find matches anywhere in the text, not the whole string. A null pattern compares the
        // text with value ignoring case, so with no key it is always true.
        return pattern?.run { matcher(o).find() } ?: o.equals(value, true)
    }

    override fun toString() = key?.let { "$it=${pattern ?: "this"}" } ?: "$pattern"
}
