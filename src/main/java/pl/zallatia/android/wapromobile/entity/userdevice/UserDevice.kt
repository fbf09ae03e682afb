/*
 * Holds one user-device record as a persistable entity, keeping the hidden flag as a raw Int while
 * exposing it to callers as a Boolean.
 */
package pl.zallatia.android.wapromobile.entity.userdevice

import ZallaTia.Common.Entity.Entity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class UserDevice :
    BasePersistanceEntityElement {
    public var userDeviceId: Int? = null
    public var userId: Int? = null
    public var deviceId: String? = null
    public var prodName: String? = null
    public var modelName: String? = null
    public var active: String? = null
    public var replDate: String? = null

    private var _isHidden:Int? = null
    public var isHidden: Boolean
        get() = if (_isHidden != null && _isHidden as Int == 1) true else false
        /**
         * Keeps the Java-visible setter name as setIsHidden.
         */
        @JvmName("setIsHidden")
        set(value) {
            // Writes only 1 or 0, so once the property is set it can no longer hold null.
            _isHidden = if (value) 1 else 0
        }

    public constructor(entity: Entity?) : super(entity) {}

    public constructor(
        userDeviceId: Int?,
        userId: Int?,
        deviceId: String?,
        prodName: String?,
        modelName: String?,
        active: String?,
        replDate: String?,
        isHidden:Int?
    ) : this(UserDevice._entity) {
        // No identity is set here; only the shared entity descriptor is passed on, and the hidden
        // flag is stored raw.
        this.userDeviceId = userDeviceId
        this.userId = userId
        this.deviceId = deviceId
        this.prodName = prodName
        this.modelName = modelName
        this.active = active
        this.replDate = replDate
        this._isHidden = isHidden
    }

    companion object {
        private val _entity: Entity = Entity(EntityType.UserDevice.value)
    }
}
