/*
 * An Attribute, order 600, whose value must be a non-blank string.
 */
package app.receipt

class UnderlineTrait(private val value: String) : Attribute(UNDERLINE, 600), ValueTrait {
  init {
    require(value.isNotBlank()) {name}
  }

  override fun getValue() = value

  override fun toString() = "${super.toString()}=$value"
}
