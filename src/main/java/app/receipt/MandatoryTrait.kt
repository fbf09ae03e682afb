/*
 * Not an Attribute, so isGroup is true; its order 100 is shared with OptionalTrait.
 */
package app.receipt

object MandatoryTrait : Trait(MANDATORY, 100), Alignment
