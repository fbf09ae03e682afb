package app.receipt

/**
 * An Attribute, so isLeaf is true. Order 401.
 */
object ItalicTrait : Attribute(ITALIC, 401), Alignment
