/*
 * Process-wide holder of three GPS limits that are copied into new GpsSupport objects. getInstance
 * creates the single instance under a lock and reloads the limits on every call, setting all three
 * to zero, so the effect of clear() lasts only until the next getInstance. getGpsSupport passes on
 * whatever values are current at the time.
 */
package pl.zallatia.android.wapromobile.entity.gps

import ZallaTia.Common.Exception.ExceptionHandler

class GpsSupportManager private constructor() {
    private var _maxCorrectDistance: Int? = null
    private var _maxGeolocalizationAccuracy: Int? = null
    private var _maxVerificationAccuracy: Int? = null

    @Throws(Exception::class)
    fun getGpsSupport(geolocationExecutionPoint: GeolocationExecutionPoint): GpsSupport {
        val gpsSupport: GpsSupport = GpsSupport(_maxCorrectDistance,
                _maxGeolocalizationAccuracy, _maxVerificationAccuracy)
        // Stamps the execution point's integer code; for example, CustomerCard gives 4.
        gpsSupport.setGeolocationExecutionPointId(geolocationExecutionPoint.getValue())
        return gpsSupport
    }

    fun clear() {
        _maxCorrectDistance = null
        _maxGeolocalizationAccuracy = null
        _maxVerificationAccuracy = null
    }

    fun getMaxCorrectDistance(): Int? {
        return _maxCorrectDistance
    }

    fun getMaxGeolocalizationAccuracy(): Int? {
        return _maxGeolocalizationAccuracy
    }

    fun getMaxVerificationAccuracy(): Int? {
        return _maxVerificationAccuracy
    }

    /**
     * Ustawienie parametrów GPS na wartości domyślne
     */
    @Throws(Exception::class)
    private fun loadParameters() {
        _maxCorrectDistance = 0
        _maxGeolocalizationAccuracy = 0
        _maxVerificationAccuracy = 0
    }

    companion object {
        /**
         * Volatile so that the unlocked first check and the second check under the lock see the
         * same written instance across threads.
         */
        @Volatile
        private var _instance: GpsSupportManager? = null

        @JvmStatic
        fun getInstance(): GpsSupportManager? {
            if (_instance == null) {
                synchronized(GpsSupportManager::class.java) {  if (_instance == null) _instance = GpsSupportManager() }
            }
            if (_instance != null) {
                try {
                    _instance!!.loadParameters()
                } catch (ex: Exception) {
                    ExceptionHandler.handleException(ex)
                }
                return _instance
            }
            return GpsSupportManager()
        }
    }
}
