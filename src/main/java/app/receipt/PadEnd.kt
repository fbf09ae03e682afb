/*
 * Trait at order 201, just after PadStart, that holds a pad character and a width; PadEnd("-12")
 * pads with '-' to width 12.
 */
package app.receipt

class PadEnd(
    val charWidth: CharWidth
) : Trait("padend", 201), ValueHolder {
    override val value: Any = charWidth

    override fun toString() = "${super.toString()}=$value"

    constructor(pad: Char, width: Int) : this(CharWidth.createPadded(pad, width))
    constructor(padAndWidth: String) : this(CharWidth.parse(padAndWidth))
}
