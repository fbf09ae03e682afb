package app.receipt

/**
 * A trait that carries a value (PadEndTrait, MaskStartTrait, LocaleTrait, ...). (Missing from the
 * first commit; written from the traits that implement it.)
 */
interface ValueTrait {
  fun getValue(): Any
}
