/*
 * Maps integer codes to kinds of fields and maps each kind to a fixed display label. A code that
 * is not listed falls back to None rather than failing.
 */
package pl.zallatia.android.wapromobile.entity.airemarks

enum class AIFieldType(val value: Int) {
    IssueDate(0),
    CurrencySymbol(1),
    WorthGross(2),
    WorthNet(3),
    Discount(4),
    None(99);

    companion object {

        @JvmStatic
        fun getType(value: Int): AIFieldType {
            for (type in AIFieldType.values())
                if (type.value == value)
                    return type

            return None
        }

        @JvmStatic
        fun getAIFieldDesc(value: AIFieldType): String {
            val result: String

            when(value){
                IssueDate -> result = "Data"
                CurrencySymbol -> result = "Waluta"
                WorthGross -> result = "Wartość Brutto"
                WorthNet -> result = "Wartość Netto"
                Discount -> result = "Rabat/Narzut %"
                None -> result = "None"
            }

            return result
        }
    }
}
