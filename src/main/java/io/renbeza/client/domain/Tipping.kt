package io.renbeza.client.domain

import io.renbeza.client.Tier
import io.renbeza.client.meta.Compatibility
import io.renbeza.client.meta.RenbezaSdk

import java.util.Objects

/**
 * Tipping method used during the transaction.
 */
@Compatibility(operator = RenbezaSdk.GreaterOrEqualThan, version = "1.9.14")
sealed class Tipping protected constructor(
    val name: String,
    val tier: Tier?,
    val employeeReference: String?
) {

    /**
     * Only name and tier are compared, so two instances that differ only in employeeReference are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Tipping) return false
        if (this === other) return true
        return name == other.name && tier == other.tier
    }

    /**
     * Hashes the same fields that equals compares, so equal instances get equal hash codes; keep
     * both in step.
     */
    override fun hashCode(): Int {
        return Objects.hash(name, tier)
    }

    /**
     * A null tier prints the bare name, so TippingOff prints "OFF"; other tiers print as
     * "tier:name".
     */
    override fun toString(): String {
        return if (tier == null) name else "$tier:$name"
    }

    companion object Factory {

        /**
         * Creates a tipping method with local tipping options.
         *
         * @param variant tipping variant
         * @param highTip maximum tip value
         * @param percentages percentages to choose from by the customer
         * @param employeeReference optional reference to the employee that handled the tipping
         * @return tipping method
         */
        @JvmStatic
        fun of(
            variant: TippingVariant,
            highTip: Double = 100.0,
            percentages: List<Double>? = null,
            employeeReference: String? = null
        ): TippingLocalOptions = TippingLocalOptions(variant, highTip, percentages, employeeReference)

        /**
         * Creates a tipping method with remotely handled tipping options.
         *
         * @param employeeReference optional reference to the employee that handled the tipping
         * @return tipping method
         */
        @JvmStatic
        fun of(employeeReference: String? = null): TippingRemoteOptions = TippingRemoteOptions(employeeReference)

        /**
         * Creates a tipping method where the tipping is turned off
         *
         * @return tipping method
         */
        @JvmStatic
        fun off(): TippingOff {
            // TippingOff is a singleton object, so every call returns the same instance.
            return TippingOff
        }
    }

}
