package app.receipt

/**
 * Not an Attribute, so isGroup is true. Shares order 100 with MandatoryTrait.
 */
object OptionalTrait : Trait(OPTIONAL, 100), Alignment
