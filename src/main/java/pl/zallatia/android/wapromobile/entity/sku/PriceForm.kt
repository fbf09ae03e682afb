/*
 * Maps an integer code to KNetto (0) or KBrutto (1); getPriceForm returns null for a null code or
 * any code outside these two, so 2 gives null.
 */
package pl.zallatia.android.wapromobile.entity.sku

enum class PriceForm(val value : Int) {
    KNetto (0),
    KBrutto (1);

    companion object {
        @JvmStatic
        fun getPriceForm(value: Int?): PriceForm? {
            if (value == null)
                return null

                var priceForm: PriceForm? = null
                val length = values().size
                var i = 0
                // The loop ends at the first match, because priceForm is then no longer null.
                while (i < length && priceForm == null) {
                    val itemPriceForm = values()[i]
                    if (itemPriceForm.value == value)
                        priceForm = itemPriceForm

                    i++
                }
            return priceForm
        }
    }
}
