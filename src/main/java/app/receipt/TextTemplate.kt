/*
 * A template that holds literal text, stored as an empty string when null is passed; equality and
 * the hash use the text and the traits.
 */
package app.receipt

import java.util.Objects

class TextTemplate @JvmOverloads constructor(text: CharSequence? = null, vararg traits: Trait) : Template(*traits) {
  var text = text?.toString() ?: ""

  override fun equals(other: Any?) =
    other is TextTemplate && (other === this || (text == other.text && this.traits == other.traits))

  override fun hashCode() = Objects.hash(text, traits)

  override fun toString() = if (traits.isEmpty()) "'$text'" else "'$text'+${traits.keys}"
}
