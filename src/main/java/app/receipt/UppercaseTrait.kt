package app.receipt

/**
 * Not an Attribute, so isGroup is true. Shares order 410 with LowercaseTrait.
 */
object UppercaseTrait : Trait(UPPERCASE, 410), Alignment
