package pl.zallatia.android.wapromobile.entity.gps

/**
 * Called once a GPS job (geolocation or verification) has finished, whatever its result.
 */
interface GpsJobComplete {
    @Throws(Exception::class)
    fun complete()
}
