/*
 * Maps stored integer codes to the kinds of field to fill, falling back to Unknown.
 */
package pl.zallatia.android.wapromobile.entity.docRemarks

/**
 * Typ wypełniania pola
 * @param value wartość liczbowa
 */
enum class AIFieldType(val value: Int)
{
    Unknown(0),
    IssueDate(1),
    CurrencySymbol(2),
    WorthGross(3),
    WorthNet(4),
    Discount(5);

    companion object
    {
        // Scans values() and returns the first entry with an equal code. For example, 4 gives
        // WorthNet and 9 gives Unknown.
        @JvmStatic
        fun getType(value: Int): AIFieldType
        {
            var _result = Unknown

            for (item in AIFieldType.values())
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
