/*
 * Base of all traits, each with a name, a sort order and an unknown flag. Ordering uses only
 * order, while equality and hashing use only name, so two traits with equal orders, such as the
 * uppercase and lowercase traits at 410, compare as 0 but are not equal.
 */
package app.receipt

import kotlin.math.sign

sealed class Trait(val name: String, val order: Int, open val isUnknown: Boolean = false) : Comparable<Trait> {
  /**
   * Every trait that is not an Attribute counts as a group.
   */
  val isGroup get() = !isLeaf
  val isLeaf get() = this is Attribute

  /**
   * sign keeps the result in -1..1; for example, order 410 against 100 gives 1.
   */
  override fun compareTo(other: Trait) = (order - other.order).sign

  override fun equals(other: Any?) = other === this || (other is Trait && name == other.name)

  override fun hashCode() = name.hashCode()

  /**
   * Unknown traits print as !name, groups in parentheses and attributes bare.
   */
  override fun toString() = if (isUnknown) "!$name" else if (isGroup) "($name)" else name

  companion object {
    const val PAD_END = "padend"
    const val MASK_START = "maskstart"
    const val MASK_END = "maskend"
    const val FILL = "fill"
    const val BOLD = "bold"
    const val ITALIC = "italic"
    const val LARGE = "large"
    const val SMALL = "small"
    const val UPPERCASE = "uppercase"
    const val LOWERCASE = "lowercase"
    const val UNDERLINE = "underline"
    const val LEFT = "left"
    const val RIGHT = "right"
    const val CENTRE = "centre"
    const val VAR = "var"
    const val FUN = "fun"
    const val UNKNOWN = "unknown"
    const val LOCALE = "locale"
    const val REMOVE = "remove"
    const val EXCLUDE = "exclude"
    const val INCLUDE = "include"
    const val OPTIONAL = "optional"
    const val MANDATORY = "mandatory"
    const val DEFAULT = "default"
    const val MERGE = "merge"
    const val PAD_START = "padstart"
  }
}
