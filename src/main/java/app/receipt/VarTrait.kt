/*
 * Holds a non-blank variable name, order 900, that must not be one of the reserved names in Keys.
 */
package app.receipt

import data.Keys

class VarTrait(private val value: String) : Trait(VAR, 900), ValueTrait {
  init {
    require(value.isNotBlank()) {name}
    require(!Keys.isReserved(value)) {"$name: $value in ${Keys.reserved}"}
  }

  override fun getValue() = value

  override fun toString() = "${super.toString()}=$value"
}
