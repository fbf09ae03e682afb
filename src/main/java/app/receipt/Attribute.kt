/*
 * Base for traits that pass a name and order to Trait, with false as the third argument.
 */
package app.receipt

open class Attribute(name: String, order: Int) : Trait(name, order, false)
