/*
 * Trait at order 100 whose value is the fixed default string.
 */
package app.receipt

class Default(val defaultValue: String) : Trait("default", 100), ValueHolder {
    override val value: String = defaultValue
    override fun toString() = "${super.toString()}=$value"
}
