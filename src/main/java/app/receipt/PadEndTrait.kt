/*
 * Carries a CharWidth, built from a character and size or parsed from one string; order 191 sorts
 * it right after maskstart.
 */
package app.receipt

class PadEndTrait(private val value: CharWidth) : Trait(PAD_END, 191), ValueTrait {
  constructor(mask: Char, unmaskedSize: Int) : this(CharWidth.create(mask, unmaskedSize))
  constructor(maskAndUnmaskedSize: String) : this(CharWidth.parse(maskAndUnmaskedSize))

  override fun getValue() = value

  override fun toString() = "${super.toString()}=$value"
}
