/*
 * Mutable pair of a geolocation type and a geolocation mode, both null until set. Despite its Id
 * suffix, the mode field and its accessors hold the GeolocationMode constant itself, not a number.
 */
package pl.zallatia.android.wapromobile.entity.gps

class GeoloactionDefinition {
    private var _geolocationType: GeolocationType? = null
    private var _geolocationModeId: GeolocationMode? = null

    fun getGeolocationType(): GeolocationType? {
        return _geolocationType
    }

    fun setGeolocationType(geolocationType: GeolocationType?) {
        _geolocationType = geolocationType
    }

    fun getGeolocationModeId(): GeolocationMode? {
        return _geolocationModeId
    }

    fun setGeolocationModeId(geolocationModeId: GeolocationMode?) {
        _geolocationModeId = geolocationModeId
    }
}
