package app.receipt

/**
 * An Attribute, so isLeaf is true. Order 150.
 */
object MergeTrait : Attribute(MERGE, 150), Alignment
