/*
 * Maps 0 to Sale and 1 to Purchase; getTradeOperationType returns null for any other code rather
 * than a default entry, so callers must handle null.
 */
package pl.zallatia.android.wapromobile.entity.sku

enum class TradeOperationType(val value : Int) {
    Sale (0),
    Purchase (1);

    companion object{
        @JvmStatic
        fun getTradeOperationType(value: Int): TradeOperationType? {
            var tradeOperationType : TradeOperationType? = null

            for (type in TradeOperationType.values()){
                if(type.value == value){
                    tradeOperationType = type
                    break
                }
            }
            return tradeOperationType
        }
    }
}
