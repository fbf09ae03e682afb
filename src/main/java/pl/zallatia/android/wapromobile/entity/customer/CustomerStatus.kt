/*
 * Lists customer states, each with an integer code (0, 1, 100). getCustomerStatus scans for a
 * matching code and returns null when none matches.
 */
package pl.zallatia.android.wapromobile.entity.customer

import kotlin.jvm.JvmStatic

enum class CustomerStatus (private val _value: Int)
{
    CustomerNew(0),
    CustomerAccepted(1),
    CustomerNotExist(100);

    val value: Int
        get()
        {
            return _value
        }

    companion object
    {
        @JvmStatic
        fun getCustomerStatus(value: Int): CustomerStatus?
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
