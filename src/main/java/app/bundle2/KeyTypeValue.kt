/*
 * Wraps a RenbezaKeyType name that matches no RenbezaKeyTypes constant. The companion indexes
 * every constant by its name for ValueLookup.
 */
package app.bundle2

import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.RenbezaKeyTypes

class KeyTypeValue(name: String) : NamedValue(name), RenbezaKeyType {
    companion object : ByNameIndex<io.renbeza.client.RenbezaKeyType> {
        override val byName: Map<String, RenbezaKeyTypes> =
            RenbezaKeyTypes.values().associateBy { it.name }
    }
}
