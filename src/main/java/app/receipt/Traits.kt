package app.receipt

import java.util.SortedMap

/**
 * Returns true when the map is empty or when no trait is unknown.
 */
fun allKnown(traits: SortedMap<String, Trait>) =
  traits.isEmpty() || traits.values.firstOrNull { it.isUnknown } == null
