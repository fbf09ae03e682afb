/*
 * Maps day report states to integer codes; getStatus turns a stored code back into its constant,
 * or null.
 */
package pl.zallatia.android.wapromobile.entity.dayreport

enum class DayReportStatus(private val _value: Int) {

    Opened(0),
    Closed(1);

    val value: Int
        get() = _value

    companion object {

        @JvmStatic
        fun getStatus(value: Int): DayReportStatus? {
            for (status in DayReportStatus.values()) {
                if (status.value == value) {
                    return status
                }
            }

            // Reached for any code without a constant, for example 2.
            return null
        }
    }

}
