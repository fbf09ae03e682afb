/*
 * Integer-coded choice between taking a location without confirmation or with it.
 */
package pl.zallatia.android.wapromobile.entity.gps

enum class GeolocationMode private constructor(private val _value: Int) {
    WithoutConfirmation(1), WithConfirmation(2);

    fun getValue(): Int {
        return _value
    }

    companion object {
        @JvmStatic
        fun getType(value: Int): GeolocationMode? {
            val values: Array<GeolocationMode> = GeolocationMode.values()
            val length: Int = values.size
            var tempItem: GeolocationMode? = null
            var i: Int = 0
            // Stops at the first constant whose code equals value, so getType(2) gives
            // WithConfirmation; any code without a constant yields null.
            while (i < length && tempItem == null) {
                if (values[i].getValue() == value)
                    tempItem = values[i]
                i++
            }
            return tempItem
        }
    }
}
