package app.receipt

/**
 * A trait that holds a value (PadStart, PadEnd, Default, Exclude, Remove).
 */
interface ValueHolder {
    val value: Any?
}
