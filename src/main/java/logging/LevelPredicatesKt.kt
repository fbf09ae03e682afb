package logging

/**
 * True if this [Int] is greater than zero
 */
val Int.isPositive: Boolean
    get() = this > 0
