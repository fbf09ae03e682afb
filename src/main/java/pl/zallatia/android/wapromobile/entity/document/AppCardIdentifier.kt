/*
 * Maps integer module card codes to named identifiers. Unknown codes fall back to None.
 */
package pl.zallatia.android.wapromobile.entity.document

/**
 * Rodzaj kart modulu.
 * @param value wartość liczbowa.
 */
enum class AppCardIdentifier (val value: Int)
{
    /**
     * The fallback for any unmatched code. Its value of -100 matches no other entry.
     */
    None(-100),
    Customer(2),
    Warehouse(13),
    Employee(24),
    CustomerPriceGroup(32),
    Product(43),
    Till(78),
    DocTradeDetails(90),
    DocWarhouseDetails(92),
    DocWarehouse(91),
    DocTrade(89),
    DocFinanse(95),
    DocOrderDetails(94),
    DocOrder(93),
    DocOfferDetails(97),
    ProductPhoto(60001);

    companion object
    {
        // Scans values() linearly. Every code is distinct, so the first match is the only one: 91
        // gives DocWarehouse and 5 gives None.
        @JvmStatic
        fun getType(value: Int): AppCardIdentifier
        {
            var result = None

            for (current in AppCardIdentifier.values())
            {
                if (current.value.equals(value))
                {
                    result = current
                    break
                }
            }

            return result
        }
    }
}
