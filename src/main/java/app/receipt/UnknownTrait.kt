/*
 * Keeps a trait under the name unknown:name, with the value name=value or just name, at order
 * 1000.
 */
package app.receipt

class UnknownTrait(name: String, value: String?) : Trait("$UNKNOWN:$name", 1000), ValueTrait {
  private val value = if (value != null) "$name=$value" else name
  override val isUnknown = true

  override fun getValue() = value

  override fun toString() = "${super.toString()}=[$value]"
}
