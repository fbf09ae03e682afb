package app.receipt

/**
 * An Attribute2, so isLeaf is true. Order 500.
 */
object LeftTrait : Attribute2(LEFT, 500), Alignment
