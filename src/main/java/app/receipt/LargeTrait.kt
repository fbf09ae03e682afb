package app.receipt

/**
 * An Attribute, so isLeaf is true. Order 420.
 */
object LargeTrait : Attribute(LARGE, 420), Alignment
