/*
 * Holds one or more trimmed, non-blank names under the fun trait, order 800, and declares a
 * Converter that turns a scope value into a string.
 */
package app.receipt

import data.Scope

class NamesTrait(names: Iterable<String>) : Trait(FUN, 800), ValueTrait {
  constructor(vararg names: String) : this(names.asIterable())

  val values = names.map {it.trim()}.toTypedArray()

  init {
    require(values.isNotEmpty()) {name}
    values.forEach {require(it.isNotBlank()) {name}}
  }

  override fun getValue() = values

  override fun toString() = "${super.toString()}=${values.contentToString()}."

  fun interface Converter<O> {
    fun convert(scope: Scope<O>, value: String, original: String): String
  }
}
