/*
 * Wraps a TransactionCvm name that matches no TransactionCvms constant. The companion maps each
 * constant's name to that constant for ValueLookup.
 */
package app.bundle2

import io.renbeza.client.domain.TransactionCvm
import io.renbeza.client.domain.TransactionCvms

class CvmValue(name: String) : NamedValue(name), TransactionCvm {
    companion object : ByNameIndex<TransactionCvm> {
        override val byName: Map<String, TransactionCvms> =
            TransactionCvms.values().associateBy { it.name }

    }
}
