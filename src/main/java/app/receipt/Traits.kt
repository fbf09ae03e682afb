package app.receipt

import java.util.SortedMap

/**
 * Returns true when the map is empty or when at least one trait is not unknown.
 */
fun allKnown(traits: SortedMap<String, Trait>) =
  traits.isEmpty() || traits.values.firstOrNull { !it.isUnknown } != null
