package app.receipt

/**
 * An Attribute2, so isLeaf is true. Order 150.
 */
object MergeTrait : Attribute2(MERGE, 150), Alignment
