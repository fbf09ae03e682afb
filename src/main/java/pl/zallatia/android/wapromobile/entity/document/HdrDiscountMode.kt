/*
 * Header discount modes keyed by integer code, with getType returning the mode whose code matches.
 */
package pl.zallatia.android.wapromobile.entity.document

enum class HdrDiscountMode constructor(private val _value: Int) {
    KZmienNaWszystkichPozycjach(0),
    KZmienGdyObecnyZerowy(1),
    KKumulujZObecnym(2);

    val value: Int
        get() = _value

    companion object {
        @JvmStatic
        fun getType(value: Int): HdrDiscountMode {
            // KKumulujZObecnym is both the fallback and the loop's "not found yet" marker. An
            // unknown code such as 5 therefore yields the same mode as code 2.
            var result = HdrDiscountMode.KKumulujZObecnym
            var i = 0
            while (i < HdrDiscountMode.values().size && result == HdrDiscountMode.KKumulujZObecnym) {
                if (HdrDiscountMode.values()[i].value == value)
                    result = HdrDiscountMode.values()[i]

                i++
            }
            return result
        }
    }
}
