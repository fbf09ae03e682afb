/*
 * TemplateList whose templates are reduced to a set, with an optional raw template text. The
 * indexed flag picks whether it prints bare or wrapped in parentheses.
 */
package app.receipt

class Sequence(
    val indexed: Boolean = true,
    templates: Collection<Template> = emptySet(),
    val template: CharSequence? = null
) : TemplateList(templates.toSet()) {

    /**
     * Returns the first Group in the set's iteration order, or null when there is none.
     */
    fun findGroup() = templates.filterIsInstance<Group>().firstOrNull()

    override fun toString() = when {
        indexed && traits.isEmpty() -> "$templates"
        indexed -> "$templates+${traits.keys}"
        traits.isEmpty() -> "($templates)"
        else -> "($templates+${traits.keys})"
    }
}
