/*
 * Integer-coded result of a location check, ranging from incompatible or missing locations up to
 * Ok.
 */
package pl.zallatia.android.wapromobile.entity.gps

enum class GeolocationStatus private constructor(private val _value: Int) {
    LocationIncompatible(1), LocationCompatible(2), NoLocation(3), NoReadLocation(4), Ok(5);

    fun getValue(): Int {
        return _value
    }

    companion object {
        @JvmStatic
        fun getType(value: Int): GeolocationStatus? {
            val values: Array<GeolocationStatus> = GeolocationStatus.values()
            val length: Int = values.size
            var tempItem: GeolocationStatus? = null
            var i: Int = 0
            // Same scan as the other geolocation enums: getType(5) returns Ok, while a code
            // outside 1 to 5 returns null instead of throwing.
            while (i < length && tempItem == null) {
                if (values[i].getValue() == value)
                    tempItem = values[i]
                i++
            }
            return tempItem
        }
    }
}
