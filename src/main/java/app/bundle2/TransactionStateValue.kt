/*
 * Wraps a TransactionState name that matches no TransactionStates constant. Such an unmatched
 * state always reports final as false.
 */
package app.bundle2

import io.renbeza.client.domain.TransactionState
import io.renbeza.client.domain.TransactionStates

class TransactionStateValue(name: String) : NamedValue(name), TransactionState {
    companion object : ByNameIndex<TransactionState> {
        override val byName: Map<String, TransactionStates> =
            TransactionStates.values().associateBy { it.name }
    }

    override val final: Boolean = false

}
