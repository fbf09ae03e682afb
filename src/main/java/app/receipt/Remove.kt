/*
 * Trait at order 10 holding a compiled regex; a bad regex throws from Pattern.compile at
 * construction.
 */
package app.receipt

import java.util.regex.Pattern

class Remove(regex: String) : Trait("remove", 10), ValueHolder {

    val pattern: Pattern = Pattern.compile(regex)

    override val value get() = pattern

    override fun toString() = "${super.toString()}=$value"
}
