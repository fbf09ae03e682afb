/*
 * Trait at order 200 that holds a pad character and a width; PadStart("08") pads with '0' to width
 * 8.
 */
package app.receipt

class PadStart(val charWidth: CharWidth) : Trait("padstart", 200), ValueHolder {
    override val value: Any = charWidth

    override fun toString() = "${super.toString()}=$value"

    constructor(pad: Char, width: Int) : this(CharWidth.createPadded(pad, width))
    constructor(padAndWidth: String) : this(CharWidth.parse(padAndWidth))
}
