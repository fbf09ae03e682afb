/*
 * Lists day report validation outcomes with integer codes read through getValue; no constant uses
 * code 4.
 */
package pl.zallatia.android.wapromobile.entity.dayreport

enum class DayReportValidate {
    OK(0), NotCommencedVisists(1), Commenced(2), NotThisDate(3),
    TooLargeDistanceOnStart(5),
    TooLargeDistanceOnEnd(6),
    MoreThanTheeDays(7);

    private val _value: Int

    private constructor(value: Int) {
        _value = value
    }

    fun getValue(): Int {
        return _value
    }
}
