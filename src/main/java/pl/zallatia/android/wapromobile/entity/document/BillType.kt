/*
 * Maps settlement-type codes 0, 1 and 2 to enum entries.
 */
package pl.zallatia.android.wapromobile.entity.document

/**
 * Typ rozliczenia płatności
 * @param value wartość liczbowa
 */
enum class BillType(val value: Int)
{
    KBillTypeAll(0),  //rozliczenia przychodowe i rozchodowe
    KBillTypeIncome(1),
    KBillTypeOutcome(2);

    companion object
    {
        // Falls back to KBillTypeAll, so an unknown code such as 7 becomes indistinguishable from
        // 0.
        @JvmStatic
        fun getType(value: Int): BillType
        {
            var _result = KBillTypeAll

            for (item in BillType.values())
            {
                if (item.value.equals(value))
                {
                    _result = item
                    break
                }
            }

            return _result
        }
    }
}
