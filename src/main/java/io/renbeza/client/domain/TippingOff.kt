package io.renbeza.client.domain

import io.renbeza.client.meta.Compatibility
import io.renbeza.client.meta.RenbezaSdk

/**
 * Tipping is turned off.
 *
 */
@Compatibility(operator = RenbezaSdk.GreaterOrEqualThan, version = "1.9.14")
object TippingOff : Tipping("OFF", null, null) {
}
