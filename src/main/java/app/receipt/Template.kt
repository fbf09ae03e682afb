/*
 * Base for receipt templates. Traits are kept in a map sorted by name, so a later trait with the
 * same name replaces an earlier one.
 */
package app.receipt

import java.util.SortedMap
import java.util.TreeMap

abstract class Template(vararg traits: Trait) {
    val traits: SortedMap<String, Trait> = traits.map { it.name to it }.toMap(TreeMap())

    fun hasTrait(trait: Trait) = hasTraitNamed(trait.name)

    /**
     * Tries left, then right, then centre, and returns the first one present, or null when none
     * is.
     */
    fun findAlignment() = getTrait("left") ?: getTrait("right") ?: getTrait("centre")

    fun hasTraitNamed(name: String) = getTrait(name) != null

    fun getTrait(name: String) = traits[name]
}
