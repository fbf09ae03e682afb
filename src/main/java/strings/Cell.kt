package strings

/**
 * A cell of a text table laid out in columns; setAllToMax gives every cell of a column the same
 * width.
 */
interface Cell {
    var width: Int
}
