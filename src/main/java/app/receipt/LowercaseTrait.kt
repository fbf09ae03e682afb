package app.receipt

/**
 * Not an Attribute. Shares order 410 with UppercaseTrait, so compareTo between them gives 0.
 */
object LowercaseTrait : Trait(LOWERCASE, 410), Alignment
