package app.receipt

/**
 * A trait that carries a value (PadEndTrait, MaskStartTrait, LocaleTrait, ...).
 */
interface ValueTrait {
  fun getValue(): Any
}
