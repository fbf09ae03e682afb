/*
 * Wraps a PaymentProcessor name that matches no PaymentProcessors constant. The companion's byName
 * lets ValueLookup prefer a real constant when one matches.
 */
package app.bundle2

import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.domain.PaymentProcessors

class PaymentProcessorValue(name: String) : NamedValue(name), PaymentProcessor {
    companion object : ByNameIndex<PaymentProcessor> {
        override val byName: Map<String, PaymentProcessors> =
            PaymentProcessors.values().associateBy { it.name }
    }
}
