package strings

/**
 * A cell of a text table laid out in columns; setAllToMax gives every cell of a column the same
 * width. (Missing from the first commit; written from its one user, TextUtilsKt.)
 */
interface Cell {
    var width: Int
}
