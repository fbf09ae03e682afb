/*
 * A caller sets the context, entity, element, definitions, execution point and completion handler,
 * then calls process(). process() clears the success flag, reads one position and walks the
 * definitions by index. A confirmation dialog pauses that walk, and its buttons resume it, so
 * process() can return before all definitions have run. finish() runs once, either after the last
 * definition or after the first exception. Each store sets the success flag and each verification
 * overwrites it, so the flag reflects whichever of these ran last. An accuracy or distance limit
 * of null or zero means no limit.
 */
package pl.zallatia.android.wapromobile.entity.gps

import ZallaTia.Common.ApplicationContext
import ZallaTia.Common.Exception.ExceptionHandler
import ZallaTia.Replication.DBExecutor
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import java.util.Date
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.customer.Customer

/**
 * One GPS job for an entity element (a customer, a visit): reads the device position and, for each
 * definition, either stores it as the element's location (GeolocationRequest, after the user
 * confirms when the mode asks for it) or checks it against the stored location
 * (VerificationRequest). Every reading is written to the geolocation log; the completion handler
 * runs after the writes.
 */
class GpsSupport(private val _maxCorrectDistance: Int?,
                 private val _maxGeolocalizationAccuracy: Int?,
                 private val _maxVerificationAccuracy: Int?) {
    private var _geolocationExecutionPointId: Int? = null
    private var _entityId: Int? = null
    private var _entityElementId: Int? = null
    /**
     * With the empty default, process() finds no definitions and goes straight to finish().
     */
    private var _definitions: List<GeoloactionDefinition> = ArrayList()
    private var _context: Context? = null
    private var _gpsJobComplete: GpsJobComplete? = null
    private var _isSuccesfull: Boolean = false

    fun setGeolocationExecutionPointId(value: Int) {
        _geolocationExecutionPointId = value
    }

    fun setEntityId(value: Int) {
        _entityId = value
    }

    fun setEntityElementId(value: Int?) {
        _entityElementId = value
    }

    fun setGeolocationDefinitionCollection(definitions: List<GeoloactionDefinition>) {
        _definitions = definitions
    }

    /**
     * The !! throws when no context has been set, although the job itself carries on without one.
     */
    fun getContext(): Context {
        return _context!!
    }

    fun setContext(context: Context?) {
        _context = context
    }

    fun setGpsJobComplete(gpsJobComplete: GpsJobComplete?) {
        _gpsJobComplete = gpsJobComplete
    }

    /** True when the last job stored or confirmed the location. */
    fun getIsSuccesfull(): Boolean {
        return _isSuccesfull
    }

    @Throws(Exception::class)
    fun process() {
        // Cleared here so a result from an earlier run of the same object is not reported again.
        _isSuccesfull = false
        // The position is read once, and every definition in this run uses the same reading.
        val location = readLocation()
        processDefinition(0, location)
    }

    /** The definitions run one after another; a confirmation question holds the next one back. */
    private fun processDefinition(index: Int, location: Location?) {
        try {
            if (index >= _definitions.size) {
                finish()
                return
            }
            val definition = _definitions[index]
            // Verification runs even with a null reading; verify logs that case itself.
            if (definition.getGeolocationType() == GeolocationType.VerificationRequest) {
                verify(location, definition)
                processDefinition(index + 1, location)
            } else if (location == null || !accurate(location, _maxGeolocalizationAccuracy)) {
                writeLog(location, definition, GeolocationStatus.NoReadLocation)
                processDefinition(index + 1, location)
            } else if (definition.getGeolocationModeId() == GeolocationMode.WithConfirmation && _context != null) {
                // The dialog is not cancelable, so only its two buttons can continue the walk, and
                // both do so from the click callback.
                AlertDialog.Builder(_context)
                    .setTitle("Geolokalizacja")
                    .setMessage(String.format("Czy zapisać bieżące położenie (%.6f, %.6f)?", location.latitude, location.longitude))
                    .setPositiveButton("Tak") { _, _ ->
                        storeLocation(location, definition)
                        processDefinition(index + 1, location)
                    }
                    .setNegativeButton("Nie") { _, _ -> processDefinition(index + 1, location) }
                    .setCancelable(false)
                    .show()
            } else {
                storeLocation(location, definition)
                processDefinition(index + 1, location)
            }
        } catch (ex: Exception) {
            // The exception stops the remaining definitions. It is caught in the innermost call,
            // so the outer recursive calls return normally and finish() is not called a second
            // time.
            ExceptionHandler.handleException(ex)
            finish()
        }
    }

    /** A limit of 0 or none accepts any accuracy. */
    private fun accurate(location: Location, maxAccuracy: Int?): Boolean {
        // With a limit of 50, a reading accurate to 35.5 m passes and one at 80 m fails; a reading
        // that reports no accuracy always passes.
        return maxAccuracy == null || maxAccuracy <= 0 || !location.hasAccuracy() || location.accuracy <= maxAccuracy
    }

    /** The newest last known position of the device's providers, or null without one. */
    @SuppressLint("MissingPermission")
    private fun readLocation(): Location? {
        val context = _context ?: return null
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return null
        var best: Location? = null
        try {
            // Only enabled providers are asked, and the newest fix is kept rather than the most
            // accurate one. A SecurityException, for instance without location permission, is
            // treated as no reading.
            for (provider in manager.getProviders(true)) {
                val location = manager.getLastKnownLocation(provider) ?: continue
                if (best == null || location.time > best.time)
                    best = location
            }
        } catch (ex: SecurityException) {
            return null
        }
        return best
    }

    @Throws(Exception::class)
    private fun storeLocation(location: Location, definition: GeoloactionDefinition) {
        // Coordinates are written only for a customer element, as floats. Other entities, or a
        // customer that is not found, still get an Ok log entry and count as success.
        if (_entityId == EntityType.Customer.value && _entityElementId != null) {
            val customer = Customer.find(_entityElementId!!)
            if (customer != null) {
                customer.setLatitude(location.latitude.toFloat())
                customer.setLongitude(location.longitude.toFloat())
                customer.persist()
            }
        }
        writeLog(location, definition, GeolocationStatus.Ok)
        _isSuccesfull = true
    }

    /**
     * Compares the reading with the customer's stored position: within the allowed distance it
     * is compatible; without a stored position or a usable reading the check fails.
     */
    @Throws(Exception::class)
    private fun verify(location: Location?, definition: GeoloactionDefinition) {
        var status = GeolocationStatus.NoReadLocation
        if (location != null && accurate(location, _maxVerificationAccuracy)) {
            // The stored position is always looked up as a Customer, whatever _entityId says.
            val customer = if (_entityElementId != null) Customer.find(_entityElementId!!) else null
            status = if (customer == null || !customer.isLocalized()) {
                GeolocationStatus.NoLocation
            } else {
                val distance = FloatArray(1)
                // distanceBetween writes the distance in metres to distance[0]. At 120 m with a
                // limit of 100 the result is LocationIncompatible; with no limit any distance is
                // compatible.
                Location.distanceBetween(location.latitude, location.longitude,
                    customer.getLatitude().toDouble(), customer.getLongitude().toDouble(), distance)
                if (_maxCorrectDistance == null || _maxCorrectDistance <= 0 || distance[0] <= _maxCorrectDistance)
                    GeolocationStatus.LocationCompatible
                else
                    GeolocationStatus.LocationIncompatible
            }
        }
        writeLog(location, definition, status)
        _isSuccesfull = status == GeolocationStatus.LocationCompatible
    }

    @Throws(Exception::class)
    private fun writeLog(location: Location?, definition: GeoloactionDefinition, status: GeolocationStatus) {
        val log = GeolocationLog()
        log.setLatitude(location?.latitude?.toFloat())
        log.setLongitude(location?.longitude?.toFloat())
        log.setEntityId(_entityId)
        log.setEntityElementId(_entityElementId)
        log.setDate(Date())
        log.setUserId(ApplicationContext.getInstance().getApplicationInfo().getUserId())
        log.setGeolocationTypeId(definition.getGeolocationType()?.getValue())
        // The accuracy is truncated to whole metres, so 12.9 is logged as 12.
        log.setRatio(if (location != null && location.hasAccuracy()) location.accuracy.toInt() else null)
        log.setGeolocationExecutionPointId(_geolocationExecutionPointId)
        log.setGeolocationStatus(status)
        log.persist()
    }

    /** Runs the completion handler on the main thread after the queued database writes. */
    private fun finish() {
        // complete() always runs on the main thread, wherever finish() was called. An exception
        // thrown by the handler is passed to ExceptionHandler and not rethrown.
        DBExecutor.getDatabaseWriteExecutor().execute {
            Handler(Looper.getMainLooper()).post {
                try {
                    _gpsJobComplete?.complete()
                } catch (ex: Exception) {
                    ExceptionHandler.handleException(ex)
                }
            }
        }
    }
}
