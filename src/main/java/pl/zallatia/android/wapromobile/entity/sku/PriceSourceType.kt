/*
 * Maps a nullable integer code to a price source card type, falling back to AppCardUnknown when no
 * entry matches.
 */
package pl.zallatia.android.wapromobile.entity.sku

enum class PriceSourceType(val value : Int?) {
    AppCardUnknown (-1),//nieokreślone
    AppCardCustomer (2),//kontrahent

    AppCardWarehouse (13),
    AppCardCustomerPriceGroup (32),
    AppCardProduct (43),
    AppCardTill (78);//terminal

    companion object{
        @JvmStatic
        fun getPriceSourceType(value: Int?): PriceSourceType {
            var priceSourceType : PriceSourceType = AppCardUnknown

            for (type in PriceSourceType.values()){
                // A null input matches no entry, since every listed value is non-null, so null
                // yields AppCardUnknown just as 5 does.
                if(type.value == value){
                    priceSourceType= type
                    break
                }
            }
            return priceSourceType
        }
    }
}
