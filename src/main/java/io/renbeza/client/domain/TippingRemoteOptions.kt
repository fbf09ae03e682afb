/*
 * Remote-tier tipping with an optional employee reference; equality and hashing use only the
 * inherited name and tier, so the employee reference never affects either.
 */
package io.renbeza.client.domain

import io.renbeza.client.Tier
import io.renbeza.client.meta.Compatibility
import io.renbeza.client.meta.RenbezaSdk

/**
 * Tipping is handled remotely.
 *
 */
@Compatibility(operator = RenbezaSdk.GreaterOrEqualThan, version = "1.9.14")
class TippingRemoteOptions(
    employeeReference: String? = null
) : Tipping("REMOTE_OPTIONS", Tier.REMOTE, employeeReference) {

    override fun equals(other: Any?): Boolean {
        // Rejects other Tipping subtypes before deferring to the base name and tier comparison.
        if (other !is TippingRemoteOptions) return false
        if (this === other) return true
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

}
