/*
 * Wraps a Matcher2 as the include trait's value, order 12; the other constructors build it from a
 * regex, optional names and an operator.
 */
package app.receipt

class IncludeTrait(private val matcher: Matcher2) : Trait(INCLUDE, 12), ValueTrait {
  constructor(regex: String) : this(Matcher2.parse(regex))
  constructor(regex: String, operation: CompositeMatcher.Operator, vararg names: String) : this(Matcher2.create(regex, operation, *names))
  constructor(regex: String, name: String) : this(Matcher2.create(regex, name))

  override fun getValue() = matcher

  override fun toString() = "${super.toString()}=$matcher"
}
