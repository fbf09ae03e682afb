package app.receipt

/**
 * An Attribute2, so isLeaf is true. Order 401.
 */
object ItalicTrait : Attribute2(ITALIC, 401), Alignment
