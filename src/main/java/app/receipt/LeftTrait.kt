package app.receipt

/**
 * An Attribute, so isLeaf is true. Order 500.
 */
object LeftTrait : Attribute(LEFT, 500), Alignment
