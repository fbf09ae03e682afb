/*
 * Wraps a TippingVariant name that matches no TippingVariants constant. An unmatched variant has
 * no data, so total and beforeTap are always null.
 */
package app.bundle2

import io.renbeza.client.domain.TippingVariant
import io.renbeza.client.domain.TippingVariants

class TippingVariantValue(name: String) : NamedValue(name), TippingVariant {
    companion object : ByNameIndex<TippingVariant> {
        override val byName: Map<String, TippingVariants> =
            TippingVariants.values().associateBy { it.name }

    }

    override val total: Nothing? = null

    override val beforeTap: Nothing? = null

}
