/*
 * A template with its own traits and an ordered, mutable list of child templates; iteration walks
 * the children, and equality compares children and traits.
 */
package app.receipt

import java.util.LinkedList
import java.util.Objects

open class TemplateList(templates: Collection<Template> = emptySet(), vararg traits: Trait) : Template(*traits), Iterable<Template> {
  /**
   * LinkedList copies the collection, so later changes to the argument do not reach this list.
   */
  val templates = LinkedList(templates)

  override fun equals(other: Any?) : Boolean {
    return if (other is TemplateList) {
      other === this || (templates == other.templates && this.traits == other.traits)
    } else
      false
  }

  override fun hashCode() = Objects.hash(templates, traits)

  final override fun iterator(): MutableIterator<Template> = templates.iterator()

  override fun toString() = if (traits.isEmpty()) "$templates" else "$templates+${traits.keys}"
}
