/*
 * Integer-coded kind of geolocation request: a plain location request or a verification request.
 */
package pl.zallatia.android.wapromobile.entity.gps

enum class GeolocationType private constructor(private val _value: Int) {
    GeolocationRequest(1), VerificationRequest(2);

    fun getValue(): Int {
        return _value
    }

    companion object {
        @JvmStatic
        fun getType(value: Int): GeolocationType? {
            val values: Array<GeolocationType> = GeolocationType.values()
            val length: Int = values.size
            var tempItem: GeolocationType? = null
            var i: Int = 0
            // Returns the first constant with a matching code, for example 1 maps to
            // GeolocationRequest, and null when none matches, so callers must handle null.
            while (i < length && tempItem == null) {
                if (values[i].getValue() == value)
                    tempItem = values[i]
                i++
            }
            return tempItem
        }
    }
}
