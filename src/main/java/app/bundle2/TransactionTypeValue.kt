/*
 * Wraps a TransactionType name that matches no TransactionTypes constant. The companion indexes
 * every constant by name for ValueLookup.
 */
package app.bundle2

import io.renbeza.client.domain.TransactionType
import io.renbeza.client.domain.TransactionTypes

class TransactionTypeValue(name: String) : NamedValue(name), TransactionType {
    companion object : ByNameIndex<TransactionType> {
        override val byName: Map<String, TransactionTypes> =
            TransactionTypes.values().associateBy { it.name }

    }
}
