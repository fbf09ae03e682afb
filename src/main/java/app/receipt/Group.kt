/*
 * Template for a named group. Its given states are split once into NamedState identifiers and all
 * other Named states, and each set keeps insertion order. A null name becomes DEFAULT_NAME, and
 * hasState calls the top-level matchesState with this group. Equality and hashing cover the name,
 * both state sets and the traits, and toString joins the parts that are not empty with +.
 */
package app.receipt

import data.NamedState
import java.util.Objects

class Group(
    name: String?,
    states: Set<Named>,
    vararg traits: Trait
) : Template(*traits) {

    constructor(
        name: String? = null,
        vararg traits: Trait
    ) : this(name, emptySet(), *traits)

    companion object {
        const val DEFAULT_NAME = "DEFAULT"
    }

    /**
     * Only the constructor substitutes DEFAULT. The setter stores null as given, so name can
     * become null later.
     */
    var name: String? = name ?: DEFAULT_NAME
        get() = field
        set(value) {
            field = value
        }

    /**
     * Copied into a new LinkedHashSet at construction, so later changes to the passed set do not
     * reach it.
     */
    val identifiers: Set<NamedState> = states.filterIsInstanceTo(LinkedHashSet<NamedState>())

    /**
     * Holds every state that is not a NamedState, so each given state ends up in exactly one of
     * the two sets.
     */
    val plainStates: Set<Named> = states.filterNotTo(LinkedHashSet<Named>()) { it is NamedState }


    interface Named {
        val name: String
    }

    fun hasState(state: Named) = matchesState(this, state)

    override fun equals(other: Any?) = when {
        other !is Group -> false
        other === this -> true
        name != other.name -> false
        identifiers != other.identifiers -> false
        plainStates != other.plainStates -> false
        traits != other.traits -> false
        else -> true
    }

    override fun hashCode() = Objects.hash(name, identifiers, plainStates, traits)

    override fun toString() =
        (when {
            // For example, name A with plain state StateName("on"), no identifiers and trait Bold
            // prints A+[on]+[bold].
            identifiers.isEmpty() -> if (plainStates.isEmpty()) "$name" else "$name+$plainStates"
            plainStates.isNotEmpty() -> "$name+$identifiers+$plainStates"
            else -> "$name+$identifiers"

        })
            .let { if (traits.isEmpty()) it else "$it+${traits.keys}" }
}
