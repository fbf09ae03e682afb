/*
 * Names the places where a location may be taken, each tied to a fixed integer code that getType
 * maps back to a constant.
 */
package pl.zallatia.android.wapromobile.entity.gps

enum class GeolocationExecutionPoint private constructor(private val _value: Int) {
    StartOfCommunication(1), CreateSurvey(2), CreateDocument(3), CustomerCard(4);

    fun getValue(): Int {
        return _value
    }

    companion object {
        @JvmStatic
        fun getType(value: Int): GeolocationExecutionPoint? {
            val values: Array<GeolocationExecutionPoint> = GeolocationExecutionPoint.values()
            val length: Int = values.size
            var tempItem: GeolocationExecutionPoint? = null
            var i: Int = 0
            // Linear scan that stops at the first match: getType(3) gives CreateDocument, and an
            // unknown code such as 0 gives null.
            while (i < length && tempItem == null) {
                if (values[i].getValue() == value)
                    tempItem = values[i]
                i++
            }
            return tempItem
        }
    }
}
