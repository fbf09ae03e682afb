/*
 * Persistable record of one location reading: its coordinates, the user and time, the entity
 * element it concerns, a type code, a ratio and the place in the app where it was taken. Most
 * setters assign the field and then report the change through onPropertyChange and modified from
 * the base element, so each edit reaches its change tracking. The temporary-log flag, the status
 * and the id stay outside that tracking. find loads a stored record by id through
 * GeolocationLogRepository.
 */
package pl.zallatia.android.wapromobile.entity.gps

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import java.util.Date
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.gps.GeolocationLogRepository

/**
 * All instances share the single companion Entity created from EntityType.GeolocationLog.
 */
class GeolocationLog : BasePersistanceEntityElement(_entity) {
    private var _geolocationLogId: Int? = null
    private var _longitude: Float? = null
    private var _latitude: Float? = null
    private var _entityElementId: Int? = null
    private var _entityId: Int? = null
    private var _date: Date? = null
    private var _userId: Int? = null
    private var _geolocationTypeId: Int? = null
    private var _ratio: Int? = null
    private var _isManually: Boolean = true
    private var _geolocationExecutionPointId: Int? = null
    private var _isTmpLog: Boolean = false
    private var _geolocationStatus: GeolocationStatus? = null

    fun getId(): Int? {
        return _geolocationLogId
    }

    /**
     * Assigns the id without reporting a change, so setting it alone does not mark the record
     * modified.
     */
    fun setId(value: Int?) {
        _geolocationLogId = value
    }

    fun getLongitude(): Float? {
        return _longitude
    }

    @Throws(Exception::class)
    fun setLongitude(value: Float?) {
        // The field is written first, so the getter already returns the new value while
        // onPropertyChange and modified run; if either of them throws, the field stays changed.
        _longitude = value
        onPropertyChange("Longitude", value)
        modified()
    }

    fun getLatitude(): Float? {
        return _latitude
    }

    @Throws(Exception::class)
    fun setLatitude(value: Float?) {
        _latitude = value
        onPropertyChange("Latitude", value)
        modified()
    }

    fun getEntityElementId(): Int? {
        return _entityElementId
    }

    @Throws(Exception::class)
    fun setEntityElementId(value: Int?) {
        _entityElementId = value
        onPropertyChange("EntityElementId", value)
        modified()
    }

    fun getEntityId(): Int? {
        return _entityId
    }

    @Throws(Exception::class)
    fun setEntityId(value: Int?) {
        _entityId = value
        // A log tied to an entity counts as not manual: setEntityId(7) makes isManually false, and
        // setEntityId(null) makes it true again.
        _isManually = _entityId == null
        onPropertyChange("EntityId", value)
        modified()
    }

    fun getDate(): Date? {
        return _date
    }

    @Throws(Exception::class)
    fun setDate(value: Date?) {
        _date = value
        onPropertyChange("Date", value)
        modified()
    }

    fun getUserId(): Int? {
        return _userId
    }

    @Throws(Exception::class)
    fun setUserId(value: Int?) {
        _userId = value
        onPropertyChange("UserId", value)
        modified()
    }

    fun getGeolocationTypeId(): Int? {
        return _geolocationTypeId
    }

    @Throws(Exception::class)
    fun setGeolocationTypeId(value: Int?) {
        _geolocationTypeId = value
        onPropertyChange("GeolocationTypeId", value)
        modified()
    }

    fun getRatio(): Int? {
        return _ratio
    }

    @Throws(Exception::class)
    fun setRatio(value: Int?) {
        _ratio = value
        onPropertyChange("Ratio", value)
        modified()
    }

    val isManually: Boolean
        get() = _isManually

    fun getGeolocationExecutionPointId(): Int? {
        return _geolocationExecutionPointId
    }

    @Throws(Exception::class)
    fun setGeolocationExecutionPointId(value: Int?) {
        _geolocationExecutionPointId = value
        onPropertyChange("GeolocationExecutionPointId", value)
        modified()
    }

    fun isTmpLog(): Boolean {
        return _isTmpLog
    }

    /**
     * Like setGeolocationStatus, this only assigns the field and is not reported as a property
     * change.
     */
    fun setIsTmpLog(isTmpLog: Boolean) {
        _isTmpLog = isTmpLog
    }

    fun getGeolocationStatus(): GeolocationStatus? {
        return _geolocationStatus
    }

    fun setGeolocationStatus(geolocationStatus: GeolocationStatus?) {
        _geolocationStatus = geolocationStatus
    }

    companion object {
        private val _entity: Entity = Entity(EntityType.GeolocationLog.value)

        @JvmStatic
        @Throws(Exception::class)
        fun find(id: Int): GeolocationLog? {
            // The nullable result comes straight from the repository, and a new repository is
            // created on every call.
            val identity: EntityIdentity = EntityIdentity("Id", id)
            val geloationLogRepository = GeolocationLogRepository(null)
            return geloationLogRepository.find(identity)
        }
    }
}
