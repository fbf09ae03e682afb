/*
 * Resolves a type and a name to one shared value. If the name matches a library enum constant,
 * that constant is returned. Otherwise a NamedValue subclass instance is created for the unmatched
 * name and cached, so later lookups return the same object. The whole lookup runs under a lock on
 * this object, so cache reads and writes do not interleave across threads. Types other than the
 * seven listed interfaces are reported through InternalFailure.
 */
package app.bundle2

import app.bundle.InternalFailure
import io.renbeza.client.Privilege
import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.domain.TippingVariant
import io.renbeza.client.domain.TransactionCvm
import io.renbeza.client.domain.TransactionState
import io.renbeza.client.domain.TransactionType

object ValueLookup {

    /**
     * Keys have the form type name plus name in brackets. Only created NamedValue instances are
     * stored here, never enum constants.
     */
    val cache: MutableMap<String, NamedValue> by lazy { HashMap<String, NamedValue>() }

    fun <T> getOrCreate(type: Class<T>, name: Any?): T {
        synchronized(this) {
            // A null name falls back to the key UNKNOWN, and every other name is compared by its
            // toString form.
            val key = name?.toString() ?: "UNKNOWN"
            val typeName = type.name
            // For example, TransactionType with name X gives
            // io.renbeza.client.domain.TransactionType[X], so the same name under two types gets
            // separate entries.
            val cacheKey = "${typeName}[${key}]"
            var value: Any? = cache[cacheKey]
            if (value == null) {
                value = when (type) {
                    TransactionType::class.java -> {
                        // A name found in byName yields the enum constant itself. Otherwise a new
                        // wrapper is made for the name.
                        TransactionTypeValue.byName[key] ?: TransactionTypeValue(key)
                    }
                    TransactionState::class.java -> {
                        TransactionStateValue.byName[key] ?: TransactionStateValue(key)
                    }
                    TransactionCvm::class.java -> {
                        CvmValue.byName[key] ?: CvmValue(key)
                    }
                    TippingVariant::class.java -> {
                        TippingVariantValue.byName[key] ?: TippingVariantValue(key)
                    }
                    Privilege::class.java -> {
                        PrivilegeValue.byName[key] ?: PrivilegeValue(key)
                    }
                    PaymentProcessor::class.java -> {
                        PaymentProcessorValue.byName[key] ?: PaymentProcessorValue(key)
                    }
                    RenbezaKeyType::class.java -> {
                        KeyTypeValue.byName[key] ?: KeyTypeValue(key)
                    }
                    else -> {
                        // Any other type raises a failure with codes 310 and 105, and the message
                        // includes the cache key.
                        InternalFailure(code = 310, detailedCode = 105, message = "!constant: ${cacheKey}").raiseFailureException()
                    }
                }
                // Only unknown values are cached; known enum constants are looked up each time.
                if (value is NamedValue) {
                    // Caching is what makes NamedValue's identity-based equals hold: a repeated
                    // lookup of the same unknown name returns the same instance.
                    cache[cacheKey] = value
                }
            }
            // The cast holds for each of the seven branches, because every value produced
            // implements the requested interface.
            @Suppress("UNCHECKED_CAST")
            return value as T
        }
    }
}
