/*
 * Base for values whose name matches no library enum constant. Equality is identity, so same-named
 * instances are equal only when ValueLookup returns the cached one. The hash uses the name, and
 * unknown is always true.
 */
package app.bundle2

import app.lifecycle.Named

abstract class NamedValue(override val name: String) : Named {

    val unknown: Boolean = true

    override fun equals(obj: Any?): Boolean {
        return this === obj
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    override fun toString(): String {
        return "*${name}"
    }

}
