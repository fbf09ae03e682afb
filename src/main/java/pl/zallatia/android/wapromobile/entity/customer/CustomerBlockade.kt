/*
 * Lists the customer blockade modes, each tied to an integer code from 0 to 5. getCustomerBlockade
 * maps a code back to its constant by a linear scan and returns null for unknown codes.
 */
package pl.zallatia.android.wapromobile.entity.customer

import kotlin.jvm.JvmStatic

enum class CustomerBlockade (private val _value: Int)
{
    DontBlock(0),
    BlockAlways(1),
    BlockOverdue(2),
    BlockOverdueLimit(3),
    BlockAllOverLimit(4),
    BlockAllOverLimitOrOverdue(5);

    val value: Int
        get()
        {
            return _value
        }

    companion object
    {
        @JvmStatic
        fun getCustomerBlockade(value: Int): CustomerBlockade?
        {
            for (e in values())
            {
                if (e.value == value)
                    return e
            }
            return null
        }
    }
}
