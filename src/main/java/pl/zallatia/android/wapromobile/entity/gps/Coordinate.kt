/*
 * Holds a mutable GPS position whose latitude, longitude and ratio may each be null.
 */
package pl.zallatia.android.wapromobile.entity.gps

class Coordinate(
    var latitude: Float?,
    var longitude: Float?,
    var ratio: Int?
)
