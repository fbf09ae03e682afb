package app.receipt

/**
 * An Attribute2, so isLeaf is true. Order 420.
 */
object LargeTrait : Attribute2(LARGE, 420), Alignment
