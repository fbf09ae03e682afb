package io.renbeza.client.domain

import io.renbeza.client.Tier
import io.renbeza.client.meta.Compatibility
import io.renbeza.client.meta.RenbezaSdk

import java.util.Collections
import java.util.Objects

/**
 * Tipping is handled locally.
 *
 */
@Compatibility(operator = RenbezaSdk.GreaterOrEqualThan, version = "1.9.14")
class TippingLocalOptions @JvmOverloads constructor(
    /**
     * Tipping variant that indicates the implementation specifics.
     */
    val variant: TippingVariant,
    /**
     * Highest allowed tip.
     */
    val highTip: Double = 100.0,
    /**
     * Percentages the customer is allowed to choose from, or null if not used.
     */
    percentages: List<Double>? = null,
    employeeReference: String? = null
) : Tipping("LOCAL_OPTIONS", Tier.LOCAL, employeeReference) {

    // initialize as sorted set to also remove duplicates and make them immutable
    val percentages: List<Double>? = percentages?.toSortedSet()?.toList()?.let { Collections.unmodifiableList(it) }

    /**
     * Adds variant, highTip and the normalized percentages, but still ignores employeeReference.
     * Percentages are sorted and de-duplicated first, so [10.0, 5.0, 10.0] equals [5.0, 10.0].
     */
    override fun equals(other: Any?): Boolean {
        if (other !is TippingLocalOptions) return false
        if (this === other) return true
        return name == other.name && tier == other.tier &&
            variant == other.variant && highTip == other.highTip && percentages == other.percentages
    }

    /**
     * Must hash exactly the fields compared in equals.
     */
    override fun hashCode(): Int {
        return Objects.hash(name, tier, variant, highTip, percentages)
    }

    /**
     * The percentages part is left out when null; [5.0, 10.0] appends "; [5.0, 10.0]" after
     * highTip.
     */
    override fun toString(): String {
        val s = if (percentages == null) "" else "; $percentages"
        return "$tier:$name[$variant; $highTip$s]"
    }

}
