/*
 * Links a user id to a customer id with an Int hidden flag, persisted through
 * BasePersistanceEntityElement and looked up with UserCustomerRepository. Both the three-value
 * constructor and find build the same two-key identity through identityOf. userId and customerId
 * are read-only after construction, and only isHided notifies listeners and marks the element
 * modified.
 */
package pl.zallatia.android.wapromobile.entity.customer

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.customer.UserCustomerRepository

class UserCustomer : BasePersistanceEntityElement {

    private var _userId: Int? = null
    private var _customerId: Int? = null
    private var _isHided: Int? = null

    val userId: Int?
        get() = _userId

    val customerId: Int?
        get() = _customerId

    var isHided: Int?
        @JvmName("getIsHided")
        get() = _isHided
        @JvmName("setIsHided")
        set(s) {
            _isHided = s
            onPropertyChange("IsHided", s)
            modified()
        }

    constructor(entity: Entity) : super(entity) {}

    constructor(entity: Entity, identity: EntityIdentity) : super(entity) {
        setIdentity(identity)
    }

    /**
     * Uses the Entity shared in the companion object.
     */
    constructor() : this(_entity)

    /**
     * The identity is keyed on UserId and CustomerId, as find matches on both.
     */
    constructor(userId: Int?, customerId: Int?, isHided: Int?) : this(_entity, identityOf(userId, customerId)) {
        _userId = userId
        _customerId = customerId
        _isHided = isHided
    }

    companion object {
        private val _entity = Entity(EntityType.UserCustomer.value)

        private fun identityOf(userId: Int?, customerId: Int?): EntityIdentity {
            val identity = EntityIdentity("UserId", userId)
            identity.addValue("CustomerId", customerId)
            return identity
        }

        @JvmStatic
        fun find(userId: Int, customerId: Int): UserCustomer? {
            val repository = UserCustomerRepository(null)
            // Returns null when nothing matches.
            return repository.find(identityOf(userId, customerId)) as UserCustomer?
        }
    }
}
