/*
 * Carries a CharWidth, built from a mask character and unmasked size or parsed from one string,
 * with order 190.
 */
package app.receipt

class MaskStartTrait(private val value: CharWidth) : Trait(MASK_START, 190), ValueTrait {
  constructor(mask: Char, unmaskedSize: Int) : this(CharWidth.create(mask, unmaskedSize))
  constructor(maskAndUnmaskedSize: String) : this(CharWidth.parse(maskAndUnmaskedSize))

  override fun getValue() = value

  override fun toString() = "${super.toString()}=$value"
}
