package app.receipt

/**
 * A trait that holds a value (PadStart, PadEnd, Default, Exclude, Remove). (Missing from the first
 * commit; written from the traits that implement it.)
 */
interface ValueHolder {
    val value: Any?
}
